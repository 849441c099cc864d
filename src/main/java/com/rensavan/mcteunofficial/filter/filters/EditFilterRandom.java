/*
 * Random filter: each position in the box independently receives fillBlock with the configured
 * percent chance.
 */
package com.rensavan.mcteunofficial.filter.filters;

import com.rensavan.mcteunofficial.filter.EditFilterBase;
import com.rensavan.mcteunofficial.filter.FilterConfig;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/** 各座標を Probability (%) の確率で手持ちのブロックにする。 */
public class EditFilterRandom extends EditFilterBase {

    @Override
    public void init(FilterConfig cfg) {
        super.init(cfg);
        // Probability defaults to 50 and is limited to 0..100.
        cfg.addInt("Probability", 50, 0, 100);
    }

    @Override
    public String getFilterName() {
        return "Random";
    }

    @Override
    protected void apply(ServerLevel level, BlockPos pos1, BlockPos pos2, BlockState fillBlock) {
        int probability = getCfg().getInt("Probability");
        // The Random is unseeded, so each run scatters blocks differently.
        Random random = new Random();
        iterate(pos1, pos2, (p1, p2, pos, index) -> {
            // nextInt(100) returns 0..99, so 0 never places a block and 100 always does; at 30,
            // about 30 in 100 positions are filled.
            if (random.nextInt(100) < probability) setBlock(level, pos, fillBlock);
            return true;
        });
    }
}
