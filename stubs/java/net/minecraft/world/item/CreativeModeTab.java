// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab: a creative inventory tab (only named by its key here).
package net.minecraft.world.item;

public class CreativeModeTab {
}
