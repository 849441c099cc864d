/*
 * Sends a region replace request to the server. The two stacks are checked, each is turned into a
 * block id and a properties string, and these are passed with the corners to
 * WorldEditNetwork.sendReplace.
 */
package com.rensavan.mcteunofficial;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

public class BlockReplaceHandler {
    public static void executeReplaceMainToOff(BlockPos pos1, BlockPos pos2) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return;
        }
        // The main-hand item is the block being replaced and the offhand item is its replacement.
        executeReplaceWithStacks(pos1, pos2, minecraft.player.getMainHandItem(), minecraft.player.getOffhandItem());
    }

    public static void executeReplaceWithStacks(BlockPos pos1, BlockPos pos2, ItemStack fromStack, ItemStack toStack) {
        // Missing corners end the request without any message.
        if (pos1 == null || pos2 == null) {
            return;
        }
        // Both stacks must resolve to a non-air block, so an empty hand or a non-block item stops
        // the request with a chat message.
        if (!BlockStateItemHelper.isBlockStack(fromStack) || !BlockStateItemHelper.isBlockStack(toStack)) {
            ModLog.chat(Minecraft.getInstance(), "Replace requires a source block and a target block.");
            return;
        }

        String fromBlock = BlockStateItemHelper.blockId(fromStack);
        String fromState = BlockStateItemHelper.propsString(fromStack);
        String toBlock = BlockStateItemHelper.blockId(toStack);
        String toState = BlockStateItemHelper.propsString(toStack);

        WorldEditNetwork.sendReplace(pos1, pos2, fromBlock, fromState, toBlock, toState);
    }
}
