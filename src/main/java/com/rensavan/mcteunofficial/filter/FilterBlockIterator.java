package com.rensavan.mcteunofficial.filter;

import net.minecraft.core.BlockPos;

/**
 * Predicate over one block of the box spanned by pos1 and pos2.
 */
@FunctionalInterface
public interface FilterBlockIterator {
    /**
     * @param pos1       選択範囲の一方の角
     * @param pos2       選択範囲のもう一方の角
     * @param blockPos   現在のブロック座標
     * @param blockIndex ブロックの番号
     */
    boolean test(BlockPos pos1, BlockPos pos2, BlockPos blockPos, int blockIndex);
}
