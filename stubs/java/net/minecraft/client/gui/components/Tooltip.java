// Stand-in for Minecraft's net.minecraft.client.gui.components.Tooltip: a widget's hover text.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private Tooltip() {
    }

    /** The host shows no hover text, so the message is not kept. */
    public static Tooltip create(Component message) {
        return new Tooltip();
    }
}
