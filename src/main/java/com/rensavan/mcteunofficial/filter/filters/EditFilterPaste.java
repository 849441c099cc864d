/*
 * Paste filter: places each clipboard entry at the box's minimum corner plus its relative key, and
 * skips entries that land outside the box. Because of the skip, captureBox of the same box covers
 * every block written.
 */
package com.rensavan.mcteunofficial.filter.filters;

import com.rensavan.mcteunofficial.filter.EditFilterBase;
import com.rensavan.mcteunofficial.filter.FilterManager;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * サーバー側クリップボードを範囲の最小角を基準に貼り付ける。
 * 範囲外になる座標はスキップする（Undo のスナップショットが全変更を含むように）。
 */
public class EditFilterPaste extends EditFilterBase {

    @Override
    public String getFilterName() {
        return "Paste";
    }

    @Override
    protected void apply(ServerLevel level, BlockPos pos1, BlockPos pos2, BlockState fillBlock) {
        BlockPos min = min(pos1, pos2);
        BlockPos max = max(pos1, pos2);
        for (Map.Entry<BlockPos, BlockState> e : FilterManager.INSTANCE.getServerClipboard().entrySet()) {
            BlockPos rel = e.getKey();
            // e.g. box (10,64,10)..(11,64,11) and key (2,0,0) give (12,64,10), which is beyond max
            // x 11 and is skipped.
            BlockPos pos = min.offset(rel.getX(), rel.getY(), rel.getZ());
            if (pos.getX() > max.getX() || pos.getY() > max.getY() || pos.getZ() > max.getZ()) continue;
            // Negative keys would land below min and are skipped in the same way.
            if (pos.getX() < min.getX() || pos.getY() < min.getY() || pos.getZ() < min.getZ()) continue;
            setBlock(level, pos, e.getValue());
        }
    }
}
