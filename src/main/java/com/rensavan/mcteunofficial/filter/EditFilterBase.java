/*
 * Base class for the server-side edit filters. A filter receives its FilterConfig through init,
 * and subclasses that take parameters register them there. edit runs the subclass's apply on the
 * box between two corners and returns captureBox of the same box as the after-state. iterate,
 * setBlock, min and max are the shared helpers that subclasses use to walk the box and write
 * blocks.
 */
package com.rensavan.mcteunofficial.filter;

import com.rensavan.mcteunofficial.UndoRedoHandler;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 編集フィルターの基底クラス。
 *
 * FilterManager がリフレクションで引数なしコンストラクタから生成し、
 * init() でパラメータを FilterConfig に登録してから edit() を呼ぶ。
 */
public abstract class EditFilterBase {

    /**
     * Null until init is called, so apply must not use getCfg before that.
     */
    private FilterConfig cfg;

    /** 設定を保持する。パラメータを持つフィルターはオーバーライドして追加する。 */
    public void init(FilterConfig cfg) {
        this.cfg = cfg;
    }

    public FilterConfig getCfg() {
        return cfg;
    }

    /** FilterManager に登録されている名前 */
    public abstract String getFilterName();

    /** 範囲内の全ブロックの状態を取得する（Undo の before / after 用）。 */
    public Map<BlockPos, UndoRedoHandler.BlockSnapshot> captureBox(ServerLevel level, BlockPos pos1, BlockPos pos2) {
        Map<BlockPos, UndoRedoHandler.BlockSnapshot> map = new HashMap<>();
        // Every position in the box is recorded, air included, keyed by its absolute position.
        iterate(pos1, pos2, (p1, p2, pos, index) -> {
            map.put(pos, new UndoRedoHandler.BlockSnapshot(level.getBlockState(pos)));
            return true;
        });
        return map;
    }

    /** フィルターを実行し、実行後の範囲の状態を返す（Undo の after）。 */
    public Map<BlockPos, UndoRedoHandler.BlockSnapshot> edit(ServerLevel level, BlockPos pos1, BlockPos pos2, BlockState fillBlock) {
        // apply must finish before the capture so that the returned map shows the result; a filter
        // that changes no blocks returns the box as it already was.
        apply(level, pos1, pos2, fillBlock);
        return captureBox(level, pos1, pos2);
    }

    /** 各フィルターの処理本体 */
    protected abstract void apply(ServerLevel level, BlockPos pos1, BlockPos pos2, BlockState fillBlock);

    // ---- ヘルパー ----

    /**
     * 範囲内の全座標を X → Y → Z の順に巡回する。
     * iterator が false を返したところで巡回を終える。
     */
    protected static void iterate(BlockPos pos1, BlockPos pos2, FilterBlockIterator iterator) {
        BlockPos min = min(pos1, pos2);
        BlockPos max = max(pos1, pos2);
        // index counts visited positions from 0 in loop order, with Z changing fastest: in a 2×1×2
        // box it is 0 at (0,0,0), 1 at (0,0,1), 2 at (1,0,0) and 3 at (1,0,1).
        int index = 0;
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    // The iterator receives the caller's unsorted pos1 and pos2, not min and max.
                    if (!iterator.test(pos1, pos2, new BlockPos(x, y, z), index++)) return;
                }
            }
        }
    }

    /** ロード済みの座標のみ置き換える。 */
    protected static void setBlock(ServerLevel level, BlockPos pos, BlockState state) {
        // Unloaded positions are skipped silently; UPDATE_CLIENTS sends the change to clients
        // without the neighbour-update flag.
        if (level.isLoaded(pos)) level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }

    protected static BlockPos min(BlockPos a, BlockPos b) {
        return new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()));
    }

    protected static BlockPos max(BlockPos a, BlockPos b) {
        return new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
    }
}
