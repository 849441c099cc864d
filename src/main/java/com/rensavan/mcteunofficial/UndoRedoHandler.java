/*
 * Keeps a client-side undo/redo history of block edits in two static lists, each with the newest
 * entry at its head. recordAction pushes a before/after snapshot pair, clears redo and trims the
 * undo list to 100 entries. Undo moves the top entry to the redo list and sends its before states
 * to the server; redo moves it back and sends its after states. captureSpecificBlocks builds the
 * snapshot maps from block states read at the given positions. The history is static, so every
 * caller shares one pair of lists.
 */
package com.rensavan.mcteunofficial;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class UndoRedoHandler {
    private static final int MAX_HISTORY_SIZE = 100;
    /**
     * Head is the most recent action; the tail is the oldest and is dropped first.
     */
    private static final LinkedList<HistoryEntry> undoStack = new LinkedList<>();
    private static final LinkedList<HistoryEntry> redoStack = new LinkedList<>();

    public static class BlockSnapshot {
        public final BlockState blockState;

        public BlockSnapshot(BlockState blockState) {
            this.blockState = blockState;
        }
    }

    private static class HistoryEntry {
        public final String actionName;
        public final Map<BlockPos, BlockSnapshot> beforeBlocks;
        public final Map<BlockPos, BlockSnapshot> afterBlocks;

        public HistoryEntry(String actionName, Map<BlockPos, BlockSnapshot> beforeBlocks, Map<BlockPos, BlockSnapshot> afterBlocks) {
            this.actionName = actionName;
            this.beforeBlocks = beforeBlocks;
            this.afterBlocks = afterBlocks;
        }
    }

    /**
     * 操作の記録（操作実行前にbeforeBlocks、実行後にafterBlocksを渡す）
     */
    public static void recordAction(String actionName, Map<BlockPos, BlockSnapshot> beforeBlocks, Map<BlockPos, BlockSnapshot> afterBlocks) {
        HistoryEntry entry = new HistoryEntry(actionName, beforeBlocks, afterBlocks);
        undoStack.addFirst(entry);
        // A new action makes the redo history invalid.
        redoStack.clear();
        while (undoStack.size() > MAX_HISTORY_SIZE) {
            undoStack.removeLast();
        }
    }

    /**
     * Undo実行（サーバーに逆操作を送信）
     */
    public static void executeUndo(Player player) {
        if (player == null) return;
        if (undoStack.isEmpty()) {
            ModLog.chat(player, "Undoできる操作がありません");
            return;
        }
        // The entry moves to the redo list before the before states are sent back to the server to
        // restore them.
        HistoryEntry entry = undoStack.removeFirst();
        redoStack.addFirst(entry);
        WorldEditNetwork.sendUndoExec(entry.beforeBlocks);
        ModLog.chat(player, String.format("Undo: %s", entry.actionName));
    }

    /**
     * Redo実行（サーバーにRedo操作を送信）
     */
    public static void executeRedo(Player player) {
        if (player == null) return;
        if (redoStack.isEmpty()) {
            ModLog.chat(player, "Redoできる操作がありません");
            return;
        }
        HistoryEntry entry = redoStack.removeFirst();
        undoStack.addFirst(entry);
        // Reapplies the recorded after states of the action being redone.
        WorldEditNetwork.sendUndoExec(entry.afterBlocks);
        ModLog.chat(player, String.format("Redo: %s", entry.actionName));
    }

    /**
     * 指定した座標群のブロック情報をスナップショットとして取得（position付き）
     */
    public static Map<BlockPos, BlockSnapshot> captureSpecificBlocks(Level level, List<BlockPos> positions) {
        Map<BlockPos, BlockSnapshot> snapshots = new HashMap<>();
        // A null level yields an empty map; a position listed twice gives a single entry.
        if (level == null) return snapshots;
        for (BlockPos pos : positions) {
            BlockState state = level.getBlockState(pos);
            snapshots.put(pos, new BlockSnapshot(state));
        }
        return snapshots;
    }

    /**
     * 履歴のクリア
     */
    public static void clearHistory(Player player) {
        undoStack.clear();
        redoStack.clear();
        // The history is cleared either way; the chat message is sent only when a player is given.
        if (player != null) {
            ModLog.chat(player, "Undo/Redo履歴をクリアしました");
        }
    }

    public static void clearHistory() {
        clearHistory(null);
    }

    public static String getHistoryInfo() {
        return String.format("Undo: %d, Redo: %d", undoStack.size(), redoStack.size());
    }
}
