/*
 * Copy filter: apply reads every block state in the box into a map keyed by offset from the box's
 * minimum corner and hands that map to FilterManager's server clipboard. The world is left
 * unchanged, so edit's after-state equals its before-state.
 */
package com.rensavan.mcteunofficial.filter.filters;

import com.rensavan.mcteunofficial.filter.EditFilterBase;
import com.rensavan.mcteunofficial.filter.FilterManager;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/** 範囲のブロックをサーバー側クリップボードへコピーする（ブロックは変更しない）。 */
public class EditFilterCopy extends EditFilterBase {

    @Override
    public String getFilterName() {
        return "Copy";
    }

    @Override
    protected void apply(ServerLevel level, BlockPos pos1, BlockPos pos2, BlockState fillBlock) {
        copyToClipboard(level, pos1, pos2);
    }

    /** 範囲の最小角からの相対座標をキーにしてクリップボードへ保存する。 */
    static void copyToClipboard(ServerLevel level, BlockPos pos1, BlockPos pos2) {
        BlockPos min = min(pos1, pos2);
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        iterate(pos1, pos2, (p1, p2, pos, index) -> {
            // Keys are relative: with min (10,64,10), the block at (12,65,10) is stored under
            // (2,1,0), so Paste can place it from the minimum corner of another box.
            blocks.put(new BlockPos(pos.getX() - min.getX(), pos.getY() - min.getY(), pos.getZ() - min.getZ()),
                    level.getBlockState(pos));
            return true;
        });
        FilterManager.INSTANCE.setServerClipboard(blocks);
    }
}
