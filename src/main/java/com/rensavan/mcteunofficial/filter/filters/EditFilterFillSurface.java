/*
 * Surface-fill filter: for each (x, z) column of the box it scans down from the top layer to the
 * first non-air block. It writes fillBlock there and into up to Depth-1 blocks below it, never
 * going below the box's bottom.
 */
package com.rensavan.mcteunofficial.filter.filters;

import com.rensavan.mcteunofficial.filter.EditFilterBase;
import com.rensavan.mcteunofficial.filter.FilterConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/** 各列 (x, z) の範囲内で一番上の空気でないブロックから Depth 段下までを手持ちのブロックにする。 */
public class EditFilterFillSurface extends EditFilterBase {

    @Override
    public void init(FilterConfig cfg) {
        super.init(cfg);
        // Depth defaults to 1 and is limited to 1..64.
        cfg.addInt("Depth", 1, 1, 64);
    }

    @Override
    public String getFilterName() {
        return "FillSurface";
    }

    @Override
    protected void apply(ServerLevel level, BlockPos pos1, BlockPos pos2, BlockState fillBlock) {
        int depth = getCfg().getInt("Depth");
        BlockPos min = min(pos1, pos2);
        BlockPos max = max(pos1, pos2);
        // 上面 (y = max) の一層を巡回して列を選ぶ
        iterate(new BlockPos(min.getX(), max.getY(), min.getZ()), max, (p1, p2, top, index) -> {
            int y = max.getY();
            while (y >= min.getY() && level.getBlockState(new BlockPos(top.getX(), y, top.getZ())).isAir()) y--;
            // e.g. box y 60..70, first solid block at 65 and Depth 3: blocks 65, 64 and 63 are
            // replaced.
            for (int d = 0; d < depth && y - d >= min.getY(); d++) {
                setBlock(level, new BlockPos(top.getX(), y - d, top.getZ()), fillBlock);
            }
            return true;
        });
    }
}
