// Stand-in for Minecraft's net.minecraft.world.level.Explosion: a blast that removes the blocks within its radius,
// each through the block's onExplosionHit.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class Explosion {
    private final Level level;
    private final double x, y, z;
    private final float radius;

    public Explosion(Level level, double x, double y, double z, float radius) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
    }

    /** Every block whose centre lies within the radius, read again when its turn comes (a chained blast may have
     *  removed it already); blast-proof blocks stay. */
    public void explode() {
        List<BlockPos> hit = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        BlockPos center = BlockPos.containing(x, y, z);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    double ox = pos.getX() + 0.5 - x, oy = pos.getY() + 0.5 - y, oz = pos.getZ() + 0.5 - z;
                    if (ox * ox + oy * oy + oz * oz <= radius * radius) hit.add(pos);
                }
            }
        }
        for (BlockPos pos : hit) {
            if (!level.isLoaded(pos)) continue;
            BlockState state = level.getBlockState(pos);
            if (state.isAir() || state.getBlock().getExplosionResistance() >= 1200.0f) continue; // obsidian, bedrock hold
            // Drops are thrown away here; Minecraft spawns them as item entities.
            state.onExplosionHit(level, pos, this, (stack, dropPos) -> {
            });
        }
    }
}
