/*
 * Fill filter: writes the given fillBlock to every loaded position in the box, whatever was there
 * before.
 */
package com.rensavan.mcteunofficial.filter.filters;

import com.rensavan.mcteunofficial.filter.EditFilterBase;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/** 範囲を手持ちのブロックで埋める。 */
public class EditFilterFill extends EditFilterBase {

    @Override
    public String getFilterName() {
        return "Fill";
    }

    @Override
    protected void apply(ServerLevel level, BlockPos pos1, BlockPos pos2, BlockState fillBlock) {
        iterate(pos1, pos2, (p1, p2, pos, index) -> {
            // fillBlock is placed exactly as given, properties included, so every position gets
            // the same state.
            setBlock(level, pos, fillBlock);
            return true;
        });
    }
}
