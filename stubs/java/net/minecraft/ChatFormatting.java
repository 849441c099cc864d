// Stand-in for Minecraft's net.minecraft.ChatFormatting: the chat colours the mod uses.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Only GRAY is defined here; Minecraft's enum has every chat colour and style.
     */
    GRAY
}
