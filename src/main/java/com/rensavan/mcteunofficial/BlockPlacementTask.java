/*
 * Fills an inclusive box with one block from the client side, a few positions at a time across
 * client ticks. The start methods fill a static position list in x, then y, then z order, store
 * the block data and counters in static fields, and register onTick with the post-tick event once.
 * Every fifth tick, onTick takes up to ten positions from the front of the list and hands each to
 * placeBlockAt. placeBlockAt either clears the position to air and reports it to the server, or
 * takes one matching item from the inventory, sets the state locally and sends a use-item packet.
 * Because all state is static, only one job can run at a time; a tick that finds the list empty
 * ends the job.
 */
package com.rensavan.mcteunofficial;

import dev.architectury.event.events.client.ClientTickEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class BlockPlacementTask {
    /**
     * Blocks a second start while a job runs, and gates onTick, which stays registered after a job
     * ends.
     */
    private static boolean isRunning = false;
    /**
     * The tick handler is never unregistered, so this flag keeps later starts from registering it
     * a second time.
     */
    private static boolean listenerRegistered = false;
    /**
     * Positions are consumed from the front, so placement follows the loop order of the start
     * method.
     */
    private static List<BlockPos> remainingPositions = new ArrayList<>();
    private static BlockFillHandler.BlockData targetBlockData;
    /**
     * Comes from the caller rather than from the list size, and onTick divides by it, so it must
     * be positive while a job runs.
     */
    private static int totalBlocks = 0;
    private static int placedBlocks = 0;
    /**
     * Reset on each start so that the first batch lands on the fifth tick after the job begins.
     */
    private static int tickCounter = 0;
    
    /**
     * Both corners are inclusive; if a minimum exceeds its maximum the list stays empty and the
     * next tick ends the job with zero placed. For example, 0..1 on every axis gives 8 positions.
     */
    public static void startPlacementWithNBT(Minecraft mc, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, BlockFillHandler.BlockData blockData, int total) {
        if (isRunning) {
            ModLog.chat(mc, "既にブロック設置が実行中です");
            return;
        }
        
        // 設置する位置のリストを作成
        remainingPositions.clear();
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    remainingPositions.add(new BlockPos(x, y, z));
                }
            }
        }
        
        // All job state is written before isRunning is set, so onTick never sees a running job
        // with stale data.
        targetBlockData = blockData;
        totalBlocks = total;
        placedBlocks = 0;
        tickCounter = 0;
        isRunning = true;
        
        ModLog.chat(mc, String.format("ブロック設置を開始します: %s (%d個)", blockData.block.getName().getString(), totalBlocks));
        
        // ティックリスナーを登録
        if (!listenerRegistered) {
            // The flag is set before registering, so a repeat call cannot add a second listener.
            listenerRegistered = true;
            ClientTickEvent.CLIENT_POST.register(BlockPlacementTask::onTick);
        }
    }
    
    // NBTなしでブロックを設置
    public static void startPlacement(Minecraft mc, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, Block blockToPlace, int total) {
        // Null property and block-entity tags make placeBlockAt skip both of those steps.
        BlockFillHandler.BlockData blockData = new BlockFillHandler.BlockData(blockToPlace, null, null);
        startPlacementWithNBT(mc, minX, minY, minZ, maxX, maxY, maxZ, blockData, total);
    }
    
    private static void onTick(Minecraft mc) {
        // An empty list while still running means the last batch ran on an earlier tick, so
        // completion is reported one tick late.
        if (!isRunning || remainingPositions.isEmpty()) {
            if (isRunning) {
                finishPlacement(mc);
            }
            return;
        }
        
        tickCounter++;
        
        // 5tick毎に10個ずつ設置
        if (tickCounter % 5 == 0) {
            // Ten positions every five ticks averages two per tick, which is 40 per second at the
            // standard 20 ticks per second.
            int blocksPerBatch = Math.min(10, remainingPositions.size());
            // Progress in tenths before this batch. With total 95 and 10 placed, the step is 100 /
            // 95 = 1.
            int previousStep = (placedBlocks * 10) / totalBlocks;
            
            for (int i = 0; i < blocksPerBatch && !remainingPositions.isEmpty(); i++) {
                // A position is removed even if its placement fails, so failed positions are never
                // retried.
                BlockPos pos = remainingPositions.remove(0);
                // Only successful placements count, so the final count can fall below totalBlocks.
                if (placeBlockAt(mc, pos)) {
                    placedBlocks++;
                }
            }
            
            // 進捗表示（10%刻み）
            int progress = (placedBlocks * 100) / totalBlocks;
            // A message is shown only when the batch crosses into a new tenth. With total 95,
            // going from 10 to 20 placed gives step 1 and progress 21, and 2 > 1 shows "21%".
            if (progress / 10 > previousStep) {
                ModLog.overlay(mc, String.format("設置進捗: %d%% (%d/%d)", progress, placedBlocks, totalBlocks));
            }
        }
    }
    
    /**
     * Returns true only when this position was changed locally; false means it was skipped.
     */
    private static boolean placeBlockAt(Minecraft mc, BlockPos pos) {
        if (mc.level == null || mc.player == null) {
            return false;
        }
        
        try {
            Block targetBlock = targetBlockData.block;
            
            // Air needs no item. The position is cleared locally, and the server gets a one-entry
            // snapshot map through the undo-exec message.
            if (targetBlock == Blocks.AIR) {
                // エアブロックの場合は破壊のみ（サーバーにも同じ状態を送る）
                mc.level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                WorldEditNetwork.sendUndoExec(Map.of(pos, new UndoRedoHandler.BlockSnapshot(Blocks.AIR.defaultBlockState())));
                return true;
            }
            
            // アイテムが必要かチェック
            if (!consumeBlockFromInventory(mc, targetBlock)) {
                return false; // アイテムがない場合は設置しない
            }
            
            // ブロック状態を決定
            BlockState blockState = targetBlock.defaultBlockState();
            // Stored properties are laid over the default state; keys that don't match or won't
            // parse are ignored.
            if (targetBlockData.blockStateNbt != null && !targetBlockData.blockStateNbt.isEmpty()) {
                blockState = applyBlockStateProperties(blockState, targetBlockData.blockStateNbt);
            }
            
            // ブロックを設置
            mc.level.setBlock(pos, blockState, Block.UPDATE_ALL); // フラグ3: 更新通知とクライアントへの反映
            
            // ブロックエンティティのNBTデータがある場合は適用
            if (targetBlockData.blockEntityNbt != null && !targetBlockData.blockEntityNbt.isEmpty()) {
                // Runs after setBlock so that the block entity created by the new state exists to
                // receive the data.
                applyBlockEntityNBT(mc, pos, targetBlockData.blockEntityNbt);
            }
            
            // パケット送信
            sendBlockPlacementPacket(mc, pos);
            
            // Success reflects only the local change; the server's response is not checked.
            return true;
            
        } catch (Exception e) {
            // Any exception counts this position as failed and the batch moves on to the next one.
            System.err.println("ブロック設置エラー: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * ブロック状態プロパティを適用
     */
    private static BlockState applyBlockStateProperties(BlockState baseState, CompoundTag blockStateNbt) {
        // Each key is read as a string value. If an exception occurs, properties applied before it
        // are kept.
        BlockState result = baseState;
        try {
            for (String key : blockStateNbt.getAllKeys()) {
                String value = blockStateNbt.getString(key);
                result = setBlockProperty(result, key, value);
            }
        } catch (Exception e) {
            System.err.println("ブロック状態適用エラー: " + e.getMessage());
        }
        return result;
    }
    
    /**
     * 特定のプロパティを設定
     */
    private static <T extends Comparable<T>> BlockState setBlockProperty(BlockState state, String propertyName, String value) {
        // Matches by property name and uses the first match; a known name whose value won't parse
        // stops the search and leaves the state unchanged.
        for (Property<?> property : state.getProperties()) {
            if (property.getName().equals(propertyName)) {
                Optional<?> parsedValue = property.getValue(value);
                if (parsedValue.isPresent()) {
                    // The casts are needed because the property's value type is only known at
                    // runtime; the parsed value comes from the same property, so the types agree.
                    @SuppressWarnings("unchecked")
                    Property<T> typedProperty = (Property<T>) property;
                    @SuppressWarnings("unchecked")
                    T typedValue = (T) parsedValue.get();
                    return state.setValue(typedProperty, typedValue);
                }
                break;
            }
        }
        return state;
    }
    
    /**
     * BlockEntity のNBTデータを適用
     */
    private static void applyBlockEntityNBT(Minecraft mc, BlockPos pos, CompoundTag blockEntityNbt) {
        try {
            BlockEntity blockEntity = mc.level.getBlockEntity(pos);
            if (blockEntity != null) {
                // Copied so that the shared template is not altered by the coordinates written for
                // each position.
                CompoundTag nbtToApply = blockEntityNbt.copy();
                // The coordinates are overwritten with the target position so the loaded data
                // refers to this block, not to where it was captured.
                nbtToApply.putInt("x", pos.getX());
                nbtToApply.putInt("y", pos.getY());
                nbtToApply.putInt("z", pos.getZ());
                
                // Loading needs the level's registry access to decode registry-based data.
                blockEntity.loadWithComponents(nbtToApply, mc.level.registryAccess());
                blockEntity.setChanged();
            }
        } catch (Exception e) {
            System.err.println("BlockEntity NBT適用エラー: " + e.getMessage());
        }
    }
    
    private static void sendBlockPlacementPacket(Minecraft mc, BlockPos pos) {
        try {
            if (mc.getConnection() == null) return;
            
            // Simulates clicking the top face of the block below, at the centre of the target, so
            // the server places into the target position.
            BlockHitResult hitResult = new BlockHitResult(
                Vec3.atCenterOf(pos),
                Direction.UP,
                pos.below(),
                false
            );
            
            // Sent with sequence 0 from the main hand; send failures are ignored and the local
            // placement stays.
            mc.getConnection().send(new ServerboundUseItemOnPacket(InteractionHand.MAIN_HAND, hitResult, 0));
        } catch (Exception e) {
            // パケットエラーは静かに無視
        }
    }
    
    /**
     * Scans every slot in index order and takes one item from the first stack whose BlockItem
     * places exactly this block.
     */
    private static boolean consumeBlockFromInventory(Minecraft mc, Block block) {
        // メインインベントリから該当ブロックを検索して消費
        for (int i = 0; i < mc.player.getInventory().getContainerSize(); i++) {
            ItemStack stack = mc.player.getInventory().getItem(i);
            if (stack.getItem() instanceof BlockItem blockItem) {
                if (blockItem.getBlock() == block) {
                    stack.shrink(1);
                    if (stack.isEmpty()) {
                        // The slot is reset to EMPTY once shrinking leaves the stack with nothing
                        // in it.
                        mc.player.getInventory().setItem(i, ItemStack.EMPTY);
                    }
                    return true;
                }
            }
        }
        return false;
    }
    
    private static void finishPlacement(Minecraft mc) {
        isRunning = false;
        if (mc.player != null) {
            // Falls back to a generic name when no block data was ever set.
            String blockName = targetBlockData != null ? targetBlockData.block.getName().getString() : "ブロック";
            ModLog.chat(mc, String.format("ブロック設置完了: %s (%d個)", blockName, placedBlocks));
        }
    }
    
    public static boolean isRunning() {
        return isRunning;
    }
    
    /**
     * Returns null when idle, so callers can hide the status.
     */
    public static String getStatusText() {
        if (isRunning && totalBlocks > 0) {
            return String.format("設置中 %d/%d blocks", placedBlocks, totalBlocks);
        }
        return null;
    }
    
    /**
     * Clearing the list and the flag makes the next tick return early, and no completion message
     * is sent.
     */
    public static void cancel(Minecraft mc) {
        if (isRunning) {
            isRunning = false;
            remainingPositions.clear();
            if (mc.player != null) {
                ModLog.chat(mc, "ブロック設置をキャンセルしました");
            }
        }
    }
}
