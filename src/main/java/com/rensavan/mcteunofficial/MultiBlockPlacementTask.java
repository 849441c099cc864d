/*
 * Places a list of blocks on the client a few at a time, one copy per run, by queueing
 * position/block pairs and draining them from a client tick listener. startPlacementWithNBT fills
 * the shared static queue and counters and registers the listener on first use. onTick then places
 * a batch every fifth tick until the queue is empty and reports the result. Each non-air block is
 * taken from the player's inventory, set in the client world with its saved state and block entity
 * data, and mirrored to the server as a use-item packet. Only one run can be active at a time.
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

public class MultiBlockPlacementTask {

    /**
     * True from a successful start until the tick after the queue empties; it blocks new starts
     * and gates onTick.
     */
    private static boolean isRunning = false;
    /**
     * The tick listener is never unregistered, so this flag keeps later runs from adding a second
     * copy of it.
     */
    private static boolean listenerRegistered = false;

    private static List<PlacementData> remainingPlacements;
    private static int totalBlocks;
    /**
     * Counts only successful placements; entries that fail are still removed from the queue and
     * are not retried.
     */
    private static int placedBlocks;
    private static int tickCounter;

    /**
     * copyIndex and totalCopies are only echoed in messages and status text.
     */
    private static int copyIndex;
    private static int totalCopies;

    private static class PlacementData {
        public final BlockPos pos;
        public final BlockFillHandler.BlockData blockData;

        public PlacementData(BlockPos pos, BlockFillHandler.BlockData blockData) {
            this.pos = pos;
            this.blockData = blockData;
        }
    }

    /**
     * positions and blockDataList are paired by index, so blockDataList needs at least as many
     * entries as positions; a shorter list throws before the run is marked as running. An empty
     * list still starts a run, which ends with 0 placed on the next tick.
     */
    public static void startPlacementWithNBT(Minecraft minecraft, List<BlockPos> positions, List<BlockFillHandler.BlockData> blockDataList, int copyIdx, int totalCopiesCnt) {
        if (isRunning) {
            // Messages pass the client object, from which ModLog reads its public player field.
            ModLog.chat(minecraft, "既にブロック設置が実行中です");
            return;
        }

        remainingPlacements = new ArrayList<>();

        for (int i = 0; i < positions.size(); i++) {
            remainingPlacements.add(new PlacementData(positions.get(i), blockDataList.get(i)));
        }

        totalBlocks = positions.size();
        placedBlocks = 0;
        tickCounter = 0;
        copyIndex = copyIdx;
        totalCopies = totalCopiesCnt;
        isRunning = true;

        ModLog.chat(minecraft, String.format("コピー設置 %d/%d を開始します (%d個)", copyIdx, totalCopiesCnt, totalBlocks));

        if (!listenerRegistered) {
            listenerRegistered = true;
            ClientTickEvent.CLIENT_POST.register(MultiBlockPlacementTask::onTick);
        }
    }

    private static void onTick(Minecraft minecraft) {
        // An empty queue while running means the last batch went out on an earlier tick, so the
        // run finishes here, one tick after its final placement.
        if (!isRunning || remainingPlacements.isEmpty()) {
            if (isRunning) {
                finishPlacement(minecraft);
            }
            return;
        }

        tickCounter++;
        // Example: with 25 queued blocks, ticks 5, 10 and 15 place 10, 10 and 5, and the following
        // tick finishes the run.
        if (tickCounter % 5 == 0) { // 0.25秒間隔
            int blocksPerBatch = Math.min(10, remainingPlacements.size());
            for (int i = 0; i < blocksPerBatch && !remainingPlacements.isEmpty(); i++) {
                // Entries are taken from the front, so blocks are placed in list order.
                PlacementData placement = remainingPlacements.remove(0);
                if (placeBlockAt(minecraft, placement)) {
                    placedBlocks++;
                }
            }
        }
    }

    private static boolean placeBlockAt(Minecraft minecraft, PlacementData placement) {
        if (minecraft.level == null || minecraft.player == null) {
            return false;
        }

        try {
            // Air entries clear the position without using inventory and report it through
            // WorldEditNetwork.sendUndoExec with an air snapshot instead of a use-item packet.
            if (placement.blockData.block == Blocks.AIR) {
                minecraft.level.setBlockAndUpdate(placement.pos, Blocks.AIR.defaultBlockState());
                WorldEditNetwork.sendUndoExec(Map.of(placement.pos, new UndoRedoHandler.BlockSnapshot(Blocks.AIR.defaultBlockState())));
                return true;
            }

            // If the inventory has no matching block, the entry is skipped and not counted.
            if (!consumeBlockFromInventory(minecraft, placement.blockData)) {
                return false;
            }

            BlockState blockState = placement.blockData.block.defaultBlockState();

            if (placement.blockData.blockStateNbt != null && !placement.blockData.blockStateNbt.isEmpty()) {
                blockState = applyBlockStateProperties(blockState, placement.blockData.blockStateNbt);
            }

            // This changes the client world only; the packet sent below is what reaches the
            // server.
            minecraft.level.setBlock(placement.pos, blockState, Block.UPDATE_ALL);

            if (placement.blockData.blockEntityNbt != null && !placement.blockData.blockEntityNbt.isEmpty()) {
                applyBlockEntityNBT(minecraft, placement.pos, placement.blockData.blockEntityNbt);
            }

            sendBlockPlacementPacket(minecraft, placement.pos);

            return true;
        } catch (Exception e) {
            System.err.println("MultiBlock設置エラー: " + e.getMessage());
            return false;
        }
    }

    /**
     * Treats each NBT key as a property name and its string as the value; for example facing=north
     * sets the facing property, while keys that match no property or values that fail to parse
     * leave the state unchanged.
     */
    private static BlockState applyBlockStateProperties(BlockState blockState, CompoundTag stateNbt) {
        for (String propertyName : stateNbt.getAllKeys()) {
            String valueString = stateNbt.getString(propertyName);
            blockState = setBlockProperty(blockState, propertyName, valueString);
        }
        return blockState;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T extends Comparable<T>> BlockState setBlockProperty(BlockState blockState, String propertyName, String valueString) {
        for (Property<?> property : blockState.getProperties()) {
            if (property.getName().equals(propertyName)) {
                Property<T> typedProperty = (Property<T>) property;
                Optional<T> value = typedProperty.getValue(valueString);
                if (value.isPresent()) {
                    return blockState.setValue(typedProperty, value.get());
                }
                break;
            }
        }
        return blockState;
    }

    private static void applyBlockEntityNBT(Minecraft minecraft, BlockPos pos, CompoundTag blockEntityNbt) {
        try {
            BlockEntity blockEntity = minecraft.level.getBlockEntity(pos);
            if (blockEntity != null) {
                // The tag is copied so the caller's data stays unchanged, and x, y and z are
                // overwritten with this position so the loaded data matches where the block now
                // stands.
                CompoundTag combinedNbt = blockEntityNbt.copy();
                combinedNbt.putInt("x", pos.getX());
                combinedNbt.putInt("y", pos.getY());
                combinedNbt.putInt("z", pos.getZ());

                blockEntity.loadWithComponents(combinedNbt, minecraft.level.registryAccess());
                blockEntity.setChanged();
            }
        } catch (Exception e) {
            System.err.println("BlockEntity適用エラー: " + e.getMessage());
        }
    }

    private static void sendBlockPlacementPacket(Minecraft minecraft, BlockPos pos) {
        try {
            if (minecraft.getConnection() == null) return;

            // 下のブロックの上面を右クリックした扱いでサーバへ送る
            BlockHitResult hit = new BlockHitResult(
                    Vec3.atCenterOf(pos),
                    Direction.UP,
                    pos.below(),
                    false);
            // The packet names the main hand, so what the server places depends on the item held
            // there, not on the block set locally.
            minecraft.getConnection().send(new ServerboundUseItemOnPacket(
                    InteractionHand.MAIN_HAND, hit, 0));
        } catch (Exception e) {
            // 送信エラーは無視
        }
    }

    /**
     * Scans slots from 0 upward and takes one item from the first stack whose block item matches;
     * only the client-side inventory is changed.
     */
    private static boolean consumeBlockFromInventory(Minecraft minecraft, BlockFillHandler.BlockData blockData) {
        for (int i = 0; i < minecraft.player.getInventory().getContainerSize(); i++) {
            ItemStack stack = minecraft.player.getInventory().getItem(i);
            if (stack.getItem() instanceof BlockItem blockItem) {
                if (blockItem.getBlock() == blockData.block) {
                    stack.shrink(1);
                    if (stack.isEmpty()) {
                        minecraft.player.getInventory().setItem(i, ItemStack.EMPTY);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Leaves the queue and counters as they are, so getStatusText returns null only because
     * isRunning is now false.
     */
    private static void finishPlacement(Minecraft minecraft) {
        isRunning = false;

        if (minecraft.player != null) {
            ModLog.chat(minecraft, String.format("コピー設置 %d/%d 完了: %d個", copyIndex, totalCopies, placedBlocks));
        }
    }

    public static boolean isRunning() {
        return isRunning;
    }

    /**
     * Returns null when no run is active or the current run has no blocks; otherwise it reports,
     * for example, copy 1 of 2 with 3 of 25 blocks placed.
     */
    public static String getStatusText() {
        if (!isRunning || totalBlocks <= 0) {
            return null;
        }
        return String.format("設置中 %d/%d (%d/%d blocks)", copyIndex, totalCopies, placedBlocks, totalBlocks);
    }
}
