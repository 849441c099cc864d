/*
 * Delete filter: sets every loaded position in the box to air and leaves the clipboard alone.
 */
package com.rensavan.mcteunofficial.filter.filters;

import com.rensavan.mcteunofficial.filter.EditFilterBase;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** 範囲を空気にする。 */
public class EditFilterDelete extends EditFilterBase {

    @Override
    public String getFilterName() {
        return "Delete";
    }

    @Override
    protected void apply(ServerLevel level, BlockPos pos1, BlockPos pos2, BlockState fillBlock) {
        // The air state is fetched once and reused for every position; setBlock leaves unloaded
        // positions as they were.
        BlockState air = Blocks.AIR.defaultBlockState();
        iterate(pos1, pos2, (p1, p2, pos, index) -> {
            setBlock(level, pos, air);
            return true;
        });
    }
}
