/*
 * Entity-removal filter: builds a box covering every block of the selection and discards each
 * non-player entity inside it. edit's block snapshots hold no entities, so these removals do not
 * appear in them.
 */
package com.rensavan.mcteunofficial.filter.filters;

import com.rensavan.mcteunofficial.filter.EditFilterBase;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** 範囲内のプレイヤー以外のエンティティを削除する（ブロックは変更しない）。 */
public class EditFilterDeleteEntity extends EditFilterBase {

    @Override
    public String getFilterName() {
        return "DeleteEntity";
    }

    @Override
    protected void apply(ServerLevel level, BlockPos pos1, BlockPos pos2, BlockState fillBlock) {
        // Min and max are needed because the AABB runs from the low corner to one past the high
        // corner on each axis.
        BlockPos min = min(pos1, pos2);
        BlockPos max = max(pos1, pos2);
        // ブロック範囲全体を覆う AABB
        AABB box = new AABB(min.getX(), min.getY(), min.getZ(),
                max.getX() + 1.0, max.getY() + 1.0, max.getZ() + 1.0);
        // Passing null as the excluded entity excludes no one; the predicate alone keeps players
        // out.
        for (Entity e : level.getEntities((Entity) null, box, e -> !(e instanceof Player))) {
            e.discard();
        }
    }
}
