// Stand-in for Minecraft's net.minecraft.ChatFormatting: the chat colours the mod uses, with their RGB values.
package net.minecraft;

public enum ChatFormatting {
    GRAY(0xAAAAAA);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    /** The RGB colour, or null for a non-colour format. */
    public Integer getColor() {
        return color;
    }
}
