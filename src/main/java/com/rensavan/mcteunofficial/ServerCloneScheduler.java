/*
 * Copies a box of blocks repeatedly along a fixed offset, spreading the work over server ticks.
 * enqueue reads the source box once into two parallel lists (relative position and captured
 * block), wraps them in a CloneTask and appends it to a per-server FIFO queue. After each server
 * tick, tickServer advances only the task at the head of that server's queue, placing up to a
 * fixed block budget. It removes the task when all copies are done or when its player or level is
 * gone. Each finished copy reports undo snapshots and syncs miniature data, and a server's queue
 * entry is dropped when it becomes empty or the server stops.
 */
package com.rensavan.mcteunofficial;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class ServerCloneScheduler {
    /**
     * Upper bound on blocks placed per tick for the head task; a 3000-block box needs three ticks
     * (1024, 1024, 952) per copy.
     */
    private static final int BLOCKS_PER_TICK = 1024;
    /**
     * Ticks between periodic progress messages while a copy is running.
     */
    private static final int STATUS_INTERVAL_TICKS = 10;
    private static final int MAX_COPY_COUNT = 1000;
    private static boolean registered = false;
    /**
     * Pending tasks per server, in submission order; only the head of each queue is worked on.
     */
    private static final Map<MinecraftServer, ArrayDeque<CloneTask>> TASKS = new HashMap<>();

    private ServerCloneScheduler() {
    }

    /**
     * The flag keeps a second call from attaching the tick and stop listeners again, which would
     * advance tasks twice per tick.
     */
    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        TickEvent.SERVER_POST.register(ServerCloneScheduler::tickServer);
        // Discards any unfinished tasks of a stopped server so the static map does not keep them.
        LifecycleEvent.SERVER_STOPPED.register(server -> TASKS.remove(server));
    }

    /**
     * Rejects counts outside 1..MAX_COPY_COUNT with a chat message. Otherwise it reads the whole
     * box now, so later copies reproduce the source as it was at enqueue time, even where an
     * earlier copy overlaps it.
     */
    public static void enqueue(ServerPlayer player, BlockPos srcPos1, BlockPos srcPos2, int offsetX, int offsetY,
        int offsetZ, int totalCopies) {
        if (totalCopies <= 0) {
            ModLog.chat(player, "コピー回数は1以上である必要があります");
            return;
        }
        if (totalCopies > MAX_COPY_COUNT) {
            ModLog.chat(player, "コピー回数は" + MAX_COPY_COUNT + "以下に制限されています");
            return;
        }

        ServerLevel level = player.serverLevel();
        // Normalises the two corners so either can be given first; corners (5,70,2) and (3,64,4)
        // give min (3,64,2) and max (5,70,4), a 3×7×3 box of 63 blocks.
        int minX = Math.min(srcPos1.getX(), srcPos2.getX());
        int minY = Math.min(srcPos1.getY(), srcPos2.getY());
        int minZ = Math.min(srcPos1.getZ(), srcPos2.getZ());
        int maxX = Math.max(srcPos1.getX(), srcPos2.getX());
        int maxY = Math.max(srcPos1.getY(), srcPos2.getY());
        int maxZ = Math.max(srcPos1.getZ(), srcPos2.getZ());

        // Both lists are filled in the same x, y, z order, so index i in one matches index i in
        // the other; CloneTask relies on that pairing through its block cursor.
        List<BlockPos> relativePositions = new ArrayList<>();
        List<SourceBlock> sourceBlocks = new ArrayList<>();
        MiniatureWorldData miniatureWorldData = MiniatureWorldData.get(level);
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    relativePositions.add(new BlockPos(x - minX, y - minY, z - minZ));
                    sourceBlocks.add(captureSourceBlock(level, miniatureWorldData, pos));
                }
            }
        }

        CloneTask task = new CloneTask(player.getUUID(), level, minX, minY, minZ, offsetX, offsetY, offsetZ,
            totalCopies, relativePositions, sourceBlocks);
        ArrayDeque<CloneTask> queue = TASKS.computeIfAbsent(player.server, ignored -> new ArrayDeque<>());
        queue.add(task);
        // A size of one means the new task is the head and starts on the next tick; otherwise the
        // player is told how many tasks are queued, this one included.
        if (queue.size() == 1) {
            // 最初のタスクが動く時点から設置中表示にする
            WorldEditNetwork.sendStatus(player, task.buildStatusMessage(), true);
        } else {
            WorldEditNetwork.sendStatus(player, "コピー処理をキューに追加しました (" + queue.size() + "件待ち)", true);
        }
    }

    /**
     * Dropping a task also removes the server's queue entry when it was the last one.
     */
    private static void tickServer(MinecraftServer server) {
        ArrayDeque<CloneTask> queue = TASKS.get(server);
        if (queue == null || queue.isEmpty()) {
            return;
        }

        CloneTask task = queue.peek();
        if (task == null) {
            return;
        }
        // A task whose player is no longer online is dropped without placing more blocks.
        ServerPlayer player = server.getPlayerList().getPlayer(task.playerId);
        if (player == null) {
            queue.poll();
            if (queue.isEmpty()) {
                TASKS.remove(server);
            }
            return;
        }

        ServerLevel level = task.level;
        if (level == null) {
            queue.poll();
            if (queue.isEmpty()) {
                TASKS.remove(server);
            }
            return;
        }

        // Runs the tick with the task's player as the current edit player, so code reached from
        // block placement can check that player's creative mode.
        ServerEditContext.runWithPlayer(player, () -> task.tick(player));
        // Clears the finishing player's status display, then shows the next task's status to its
        // player if that player is online.
        if (task.finished) {
            queue.poll();
            WorldEditNetwork.sendStatus(player, "", false);
            if (queue.isEmpty()) {
                TASKS.remove(server);
            } else {
                CloneTask next = queue.peek();
                ServerPlayer nextPlayer = next != null ? server.getPlayerList().getPlayer(next.playerId) : null;
                if (nextPlayer != null) {
                    WorldEditNetwork.sendStatus(nextPlayer, next.buildStatusMessage(), true);
                }
            }
        }
    }

    /**
     * Chunk coordinates come from an arithmetic shift, so x = -1 maps to chunk -1 and x = 17 to
     * chunk 1.
     */
    private static SourceBlock captureSourceBlock(ServerLevel level, MiniatureWorldData miniatureWorldData, BlockPos pos) {
        if (!level.hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) {
            // Requests the chunk so it gets loaded; if the position is still not loaded
            // afterwards, it is captured as air.
            level.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        }
        if (!level.isLoaded(pos)) {
            return new SourceBlock(Blocks.AIR.defaultBlockState(), null, null);
        }
        BlockState state = level.getBlockState(pos);
        CompoundTag blockEntityNbt = null;
        MiniatureData miniatureData = null;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity != null) {
            // Full metadata, including position, is saved; translateBlockEntityNbt later rewrites
            // those coordinates for each target.
            blockEntityNbt = blockEntity.saveWithFullMetadata(level.registryAccess());
            // Only the master miniature block carries the miniature's data; it is looked up in the
            // level's saved data first and then in the stored item data.
            if (blockEntity instanceof MiniatureGhostBlockEntity miniatureBlockEntity && miniatureBlockEntity.isMaster()) {
                String uuid = miniatureBlockEntity.getMiniatureUuid();
                miniatureData = miniatureWorldData.getMiniature(uuid);
                if (miniatureData == null) {
                    miniatureData = PlacedMiniatureManager.loadItemData(uuid);
                }
            }
        }
        return new SourceBlock(state, blockEntityNbt, miniatureData);
    }

    /**
     * Works on a copy so the captured source NBT stays unchanged across all copies.
     */
    private static CompoundTag translateBlockEntityNbt(CompoundTag sourceNbt, BlockPos sourcePos, BlockPos targetPos) {
        CompoundTag copy = sourceNbt.copy();
        copy.putInt("x", targetPos.getX());
        copy.putInt("y", targetPos.getY());
        copy.putInt("z", targetPos.getZ());

        // Presence of any miniature key is checked before the rewrites; when one is present,
        // entityUuid is removed from the copy.
        boolean miniatureNbt = copy.contains("miniatureUuid") || copy.contains("masterPos") || copy.contains("allPositions");
        if (copy.contains("masterPos")) {
            // masterPos and every entry of allPositions are packed longs moved by the same delta
            // as the block, so a multi-block miniature points at its copied members rather than
            // the source ones.
            copy.putLong("masterPos", translatePos(BlockPos.of(copy.getLong("masterPos")), sourcePos, targetPos).asLong());
        }
        if (copy.contains("allPositions")) {
            long[] sourcePositions = copy.getLongArray("allPositions");
            long[] targetPositions = new long[sourcePositions.length];
            for (int i = 0; i < sourcePositions.length; i++) {
                targetPositions[i] = translatePos(BlockPos.of(sourcePositions[i]), sourcePos, targetPos).asLong();
            }
            copy.putLongArray("allPositions", targetPositions);
        }

        if (miniatureNbt) {
            copy.remove("entityUuid");
        }
        return copy;
    }

    /**
     * Shifts pos by targetPos minus sourcePos; with source (3,64,2), target (8,64,2) and pos
     * (4,65,2) it returns (9,65,2).
     */
    private static BlockPos translatePos(BlockPos pos, BlockPos sourcePos, BlockPos targetPos) {
        return pos.offset(targetPos.getX() - sourcePos.getX(), targetPos.getY() - sourcePos.getY(), targetPos.getZ() - sourcePos.getZ());
    }

    /**
     * A block as read at enqueue time; NBT and miniature data are null when there is no block
     * entity or no master miniature.
     */
    private record SourceBlock(BlockState state, CompoundTag blockEntityNbt, MiniatureData miniatureData) {
    }

    /**
     * One queued clone job. copyIndex counts copies from 1, and blockCursor indexes both parallel
     * lists within the current copy.
     */
    private static final class CloneTask {
        private final UUID playerId;
        private final ServerLevel level;
        private final int originX;
        private final int originY;
        private final int originZ;
        private final int offsetX;
        private final int offsetY;
        private final int offsetZ;
        private final int totalCopies;
        private final List<BlockPos> relativePositions;
        private final List<SourceBlock> sourceBlocks;
        /**
         * Miniatures registered during the current copy, keyed by uuid so each is synced once at
         * the end of the copy.
         */
        private final Map<String, MiniatureData> miniatureDataToSync = new HashMap<>();
        private int copyIndex = 1;
        private int blockCursor = 0;
        private int placed = 0;
        private int skipped = 0;
        private int statusCooldown = 0;
        private boolean finished = false;
        /**
         * Undo snapshot of target states taken before the current copy, or null when the box
         * exceeds 50,000 blocks.
         */
        private Map<BlockPos, UndoRedoHandler.BlockSnapshot> before;

        private CloneTask(UUID playerId, ServerLevel level, int originX, int originY, int originZ, int offsetX, int offsetY,
            int offsetZ, int totalCopies, List<BlockPos> relativePositions, List<SourceBlock> sourceBlocks) {
            this.playerId = playerId;
            this.level = level;
            this.originX = originX;
            this.originY = originY;
            this.originZ = originZ;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.offsetZ = offsetZ;
            this.totalCopies = totalCopies;
            this.relativePositions = relativePositions;
            this.sourceBlocks = sourceBlocks;
        }

        /**
         * A cursor of zero marks the start of a copy, so the before-snapshot is taken once per
         * copy before any block is placed.
         */
        private void tick(ServerPlayer player) {
            if (finished) {
                return;
            }
            if (copyIndex > totalCopies) {
                finished = true;
                return;
            }

            if (blockCursor == 0) {
                startCopy();
            }

            int processed = 0;
            while (processed < BLOCKS_PER_TICK && blockCursor < relativePositions.size()) {
                placeNextBlock();
                blockCursor++;
                processed++;
            }

            // The cooldown counts ticks across copies, so progress is sent every tenth tick.
            statusCooldown++;
            if (statusCooldown >= STATUS_INTERVAL_TICKS && !finished) {
                statusCooldown = 0;
                WorldEditNetwork.sendStatus(player, buildStatusMessage(), true);
            }

            // Once the cursor passes the last index, the copy is reported and the task moves on to
            // the next copy or finishes.
            if (blockCursor >= relativePositions.size()) {
                finishCopy(player);
            }
        }

        private void startCopy() {
            placed = 0;
            skipped = 0;
            miniatureDataToSync.clear();
            // 範囲が大きすぎる場合はUndo用のスナップショットを取らない
            if (relativePositions.size() <= 50_000) {
                before = new HashMap<>();
                for (BlockPos rel : relativePositions) {
                    BlockPos dst = targetPos(rel);
                    ensureChunkLoaded(dst);
                    // Targets whose chunk could not be loaded are left out of the snapshot and are
                    // later counted as skipped.
                    if (level.isLoaded(dst)) {
                        before.put(dst, new UndoRedoHandler.BlockSnapshot(level.getBlockState(dst)));
                    }
                }
            } else {
                before = null;
            }
        }

        private void placeNextBlock() {
            BlockPos rel = relativePositions.get(blockCursor);
            BlockPos dst = targetPos(rel);
            ensureChunkLoaded(dst);

            // Unloaded targets are counted as skipped, and the cursor still advances past them.
            if (!level.isLoaded(dst)) {
                skipped++;
                return;
            }

            SourceBlock source = sourceBlocks.get(blockCursor);

            // Only the client-update flag is passed, so the neighbour-update flag is not set for
            // placed blocks.
            level.setBlock(dst, source.state(), Block.UPDATE_CLIENTS);
            // Order matters: setBlock creates the block entity that applyBlockEntity fills, and
            // registerCopiedMiniature reads the uuid from that filled entity.
            applyBlockEntity(dst, source);
            registerCopiedMiniature(dst, source);
            placed++;
        }

        private void applyBlockEntity(BlockPos dst, SourceBlock source) {
            CompoundTag sourceNbt = source.blockEntityNbt();
            if (sourceNbt == null || sourceNbt.isEmpty()) {
                return;
            }
            BlockEntity blockEntity = level.getBlockEntity(dst);
            // If the placed state has no block entity, the captured NBT is ignored.
            if (blockEntity == null) {
                return;
            }
            BlockPos rel = relativePositions.get(blockCursor);
            // Recomputes the source position from the origin, since only relative positions are
            // stored.
            BlockPos src = new BlockPos(originX + rel.getX(), originY + rel.getY(), originZ + rel.getZ());
            CompoundTag copy = translateBlockEntityNbt(sourceNbt, src, dst);
            blockEntity.loadWithComponents(copy, level.registryAccess());
            blockEntity.setChanged();
            // Old and new state are the same; the call pushes the loaded block entity data to
            // clients.
            level.sendBlockUpdated(dst, source.state(), source.state(), Block.UPDATE_CLIENTS);
        }

        private void registerCopiedMiniature(BlockPos dst, SourceBlock source) {
            MiniatureData miniatureData = source.miniatureData();
            if (miniatureData == null) {
                return;
            }
            BlockEntity dstBlockEntity = level.getBlockEntity(dst);
            if (dstBlockEntity instanceof MiniatureGhostBlockEntity miniatureBlockEntity) {
                // Non-master parts of a miniature are placed but not registered.
                if (!miniatureBlockEntity.isMaster()) {
                    return;
                }
                String uuid = miniatureBlockEntity.getMiniatureUuid();
                if (uuid == null || uuid.isEmpty()) {
                    return;
                }
                // Registers the miniature at the copy's position in the level's saved data.
                MiniatureWorldData.get(level).addPlaced(uuid, dst, miniatureData);
                miniatureDataToSync.put(uuid, miniatureData);
            }
        }

        private void finishCopy(ServerPlayer player) {
            Map<BlockPos, UndoRedoHandler.BlockSnapshot> after = null;
            // The after-snapshot is taken only when a before-snapshot exists, and it covers only
            // loaded targets.
            if (before != null) {
                after = new HashMap<>();
                for (BlockPos rel : relativePositions) {
                    BlockPos dst = targetPos(rel);
                    if (level.isLoaded(dst)) {
                        after.put(dst, new UndoRedoHandler.BlockSnapshot(level.getBlockState(dst)));
                    }
                }
            }

            // Each copy is sent as its own result, e.g. "Clone 2/5 (設置:60 スキップ:3)".
            String opName = String.format("Clone %d/%d (設置:%d スキップ:%d)", copyIndex, totalCopies, placed, skipped);
            WorldEditNetwork.sendResult(player, opName, before, after);

            // ミニチュアデータをレベル内のプレイヤーに同期
            if (!miniatureDataToSync.isEmpty()) {
                for (var entry : miniatureDataToSync.entrySet()) {
                    MiniatureNetwork.syncDataToLevelPlayers(level, entry.getKey(), entry.getValue());
                }
            }

            // Resetting the cursor to zero makes the next tick call startCopy for the next copy.
            copyIndex++;
            blockCursor = 0;
            before = null;
            if (copyIndex > totalCopies) {
                finished = true;
                return;
            }
            // Otherwise the player sees the next copy's progress at once.
            WorldEditNetwork.sendStatus(player, buildStatusMessage(), true);
        }

        private BlockPos targetPos(BlockPos rel) {
            // Copy n sits n offsets from the source: origin (10,64,10), offset (5,0,0), copy 2 and
            // rel (1,0,0) give (21,64,10).
            int baseX = originX + offsetX * copyIndex;
            int baseY = originY + offsetY * copyIndex;
            int baseZ = originZ + offsetZ * copyIndex;
            return new BlockPos(baseX + rel.getX(), baseY + rel.getY(), baseZ + rel.getZ());
        }

        private void ensureChunkLoaded(BlockPos dst) {
            int chunkX = dst.getX() >> 4;
            int chunkZ = dst.getZ() >> 4;
            if (!level.hasChunk(chunkX, chunkZ)) {
                level.getChunk(chunkX, chunkZ);
            }
        }

        private String buildStatusMessage() {
            int totalBlocks = relativePositions.size();
            // Clamped so the shown count never exceeds the box size.
            int currentBlock = Math.min(blockCursor, totalBlocks);
            return String.format("設置中 %d/%d (%d/%d blocks)", copyIndex, totalCopies, currentBlock, totalBlocks);
        }
    }
}
