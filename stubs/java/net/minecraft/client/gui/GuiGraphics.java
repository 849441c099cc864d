// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: records each string drawn (formatting codes removed);
// fills, sprites and items are accepted without drawing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final List<String> drawnStrings = new ArrayList<>();

    /** Host side: the strings drawn so far, in order. */
    public List<String> drawnStrings() {
        return drawnStrings;
    }

    private void record(String text) {
        if (text != null) drawnStrings.add(text.replaceAll("§.", ""));
    }

    /**
     * Draws nothing and returns void, unlike Minecraft, whose drawString renders the text and
     * returns an int position.
     */
    public void drawString(Font font, String text, int x, int y, int color) {
        record(text);
    }

    public void drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        record(text);
    }

    public void drawString(Font font, Component text, int x, int y, int color) {
        record(text.getString());
    }

    public void drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        record(text.getString());
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        record(text);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        record(text.getString());
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
    }

    public void renderItem(ItemStack stack, int x, int y) {
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
    }
}
