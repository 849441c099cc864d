// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootParams: the context of a loot roll (block drops).
package net.minecraft.world.level.storage.loot;

public class LootParams {
    /** What getDrops receives (the mod's override only names it). */
    public static class Builder {
    }
}
