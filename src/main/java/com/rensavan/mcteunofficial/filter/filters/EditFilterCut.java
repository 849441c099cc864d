/*
 * Cut filter: copies the box to the server clipboard, then replaces every loaded position in it
 * with air.
 */
package com.rensavan.mcteunofficial.filter.filters;

import com.rensavan.mcteunofficial.filter.EditFilterBase;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** コピーしてから範囲を空気にする。 */
public class EditFilterCut extends EditFilterBase {

    @Override
    public String getFilterName() {
        return "Cut";
    }

    @Override
    protected void apply(ServerLevel level, BlockPos pos1, BlockPos pos2, BlockState fillBlock) {
        // The copy must come first; clearing first would put only air on the clipboard.
        EditFilterCopy.copyToClipboard(level, pos1, pos2);
        BlockState air = Blocks.AIR.defaultBlockState();
        iterate(pos1, pos2, (p1, p2, pos, index) -> {
            setBlock(level, pos, air);
            return true;
        });
    }
}
