/*
 * Fills the selected region with the block held in the player's main hand, triggered by a key
 * bound to B or by direct calls. register binds the key and drains its clicks on each client tick.
 * handleFillAction checks the Pos1 and Pos2 stored in MCTEUnoffficialClient and hands off to
 * executeFillWithStack, which turns the stack into a block id and a property string and sends a
 * fill request. The remaining methods name blocks and read a block's state and block-entity data
 * from a level.
 */
package com.rensavan.mcteunofficial;

import com.mojang.blaze3d.platform.InputConstants;

import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.registry.client.keymappings.KeyMappingRegistry;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;

public class BlockFillHandler {

    private static KeyMapping fillKeyBinding;

    /**
     * Must run once during client setup before the key can do anything; each call creates and
     * registers another mapping.
     */
    public static void register() {
        fillKeyBinding = new KeyMapping(
            "key.mcteunofficial.fill",
            InputConstants.KEY_B,
            "category.mcteunofficial"
        );

        KeyMappingRegistry.register(fillKeyBinding);

        ClientTickEvent.CLIENT_POST.register(client -> {
            // Clicks are drained in a loop so several presses within one tick each trigger a fill;
            // presses made while a screen is open are still consumed, so they do not fire after it
            // closes.
            while (fillKeyBinding.consumeClick()) {
                if (client.screen != null) {
                    continue; // ignore the key while a screen is open
                }
                handleFillAction(client);
            }
        });
    }

    private static void handleFillAction(Minecraft client) {
        if (client.player == null) {
            return;
        }

        BlockPos pos1 = MCTEUnoffficialClient.pos1;
        BlockPos pos2 = MCTEUnoffficialClient.pos2;

        if (pos1 == null) {
            ModLog.chat(client, "Please select Pos1 first.");
            return;
        }

        if (pos2 == null) {
            ModLog.chat(client, "Please select Pos2 first.");
            return;
        }

        executeFillWithStack(pos1, pos2, client.player.getMainHandItem());
    }

    /**
     * Fills the selection stored in MCTEUnoffficialClient through handleFillAction; pos1 and pos2
     * are not read here.
     */
    public static void executeFillWithMainHand(BlockPos pos1, BlockPos pos2) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            handleFillAction(client);
        }
    }

    public static void executeFillWithHeldItem(BlockPos pos1, BlockPos pos2) {
        executeFillWithMainHand(pos1, pos2);
    }

    public static void executeFillWithStack(BlockPos pos1, BlockPos pos2, ItemStack stack) {
        if (pos1 == null || pos2 == null) {
            return;
        }

        // Any stack that is not a block, including an empty hand, fills with air and no
        // properties, which clears the region.
        String blockId = "minecraft:air";
        String props = "";

        if (BlockStateItemHelper.isBlockStack(stack)) {
            blockId = BlockStateItemHelper.blockId(stack);
            props = BlockStateItemHelper.propsString(stack);
        }

        WorldEditNetwork.sendFill(pos1, pos2, blockId, props);
    }

    public static String getBlockId(Block block) {
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(block);
        // Falls back to air when the registry returns no key.
        return key != null ? key.toString() : "minecraft:air";
    }

    public static String getBlockName(Block targetBlock) {
        if (targetBlock == Blocks.AIR) {
            return "air";
        }
        String id = getBlockId(targetBlock);
        // Strips only the vanilla namespace: minecraft:stone becomes stone, while a modded id
        // keeps its namespace.
        if (id.startsWith("minecraft:")) {
            return id.substring("minecraft:".length());
        }
        return id;
    }

    /**
     * 指定位置のブロック状態とBlockEntityをワールドから取得する。
     */
    public static BlockData getBlockDataFromWorld(Level level, BlockPos pos) {
        // Without a level the result is air with no state or block-entity data.
        if (level == null) {
            return new BlockData(Blocks.AIR, null, null);
        }

        Block block = level.getBlockState(pos).getBlock();

        CompoundTag blockStateNbt = new CompoundTag();
        // Each block-state property is stored as a string tag, e.g. facing -> north.
        level.getBlockState(pos).getValues().forEach((property, value) -> {
            blockStateNbt.putString(property.getName(), value.toString());
        });

        CompoundTag blockEntityNbt = null;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity != null) {
            try {
                // A block entity that fails to save is logged and leaves blockEntityNbt null
                // instead of aborting the read.
                blockEntityNbt = blockEntity.saveWithoutMetadata(level.registryAccess());
            } catch (Exception e) {
                System.err.println("BlockEntity save error: " + e.getMessage());
            }
        }

        // A block with no state properties gets null rather than an empty tag, so callers test for
        // null.
        return new BlockData(block, blockStateNbt.isEmpty() ? null : blockStateNbt, blockEntityNbt);
    }

    /**
     * ブロックデータを保持するクラス（TileEntity対応）
     */
    public static class BlockData {
        /**
         * Either NBT field may be null, meaning no state properties or no block entity.
         */
        public final Block block;
        public final CompoundTag blockStateNbt;
        public final CompoundTag blockEntityNbt;

        public BlockData(Block block, CompoundTag blockStateNbt, CompoundTag blockEntityNbt) {
            this.block = block;
            this.blockStateNbt = blockStateNbt;
            this.blockEntityNbt = blockEntityNbt;
        }
    }
}
