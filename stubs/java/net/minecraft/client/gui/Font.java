// Stand-in for Minecraft's net.minecraft.client.gui.Font: the text renderer handed to draw calls (draws nothing).
package net.minecraft.client.gui;

public class Font {
}
