/*
 * Sends advanced fill requests (random, noise, pattern or hole) for a two-corner region, using the
 * block held in the player's main hand. Each method returns without sending when there is no
 * player, and all of them send through WorldEditNetwork.sendAdvFill. The pattern and hole variants
 * pass a density of 0 and a seed of 0.
 */
package com.rensavan.mcteunofficial;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public class AdvancedFillHandler {
    public static void executeRandomFill(BlockPos pos1, BlockPos pos2, int density, long seed) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        String[] bd = getHeldBlockData(mc);
        WorldEditNetwork.sendAdvFill(pos1, pos2, bd[0], bd[1], WorldEditNetwork.TYPE_RANDOM, density, seed);
    }

    public static void executeNoiseFill(BlockPos pos1, BlockPos pos2, int density, long seed) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        String[] bd = getHeldBlockData(mc);
        WorldEditNetwork.sendAdvFill(pos1, pos2, bd[0], bd[1], WorldEditNetwork.TYPE_NOISE, density, seed);
    }

    public static void executePatternFill(BlockPos pos1, BlockPos pos2) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        String[] bd = getHeldBlockData(mc);
        WorldEditNetwork.sendAdvFill(pos1, pos2, bd[0], bd[1], WorldEditNetwork.TYPE_PATTERN, 0, 0L);
    }

    public static void executeHoleFill(BlockPos pos1, BlockPos pos2) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        String[] bd = getHeldBlockData(mc);
        WorldEditNetwork.sendAdvFill(pos1, pos2, bd[0], bd[1], WorldEditNetwork.TYPE_HOLE, 0, 0L);
    }

    /**
     * Returns the block id and an empty second entry. A main-hand item that is not a block is sent
     * as "minecraft:air".
     */
    private static String[] getHeldBlockData(Minecraft mc) {
        ItemStack held = mc.player.getMainHandItem();
        if (held.getItem() instanceof BlockItem bi) {
            return new String[]{blockId(bi.getBlock()), ""};
        }
        return new String[]{"minecraft:air", ""};
    }

    /**
     * Looks up the block's registry id and uses "minecraft:air" when no key is found.
     */
    static String blockId(Block block) {
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(block);
        return key != null ? key.toString() : "minecraft:air";
    }
}
