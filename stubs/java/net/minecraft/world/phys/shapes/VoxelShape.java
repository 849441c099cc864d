// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape: a block's shape, here one box in block coordinates.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    private final AABB bounds;

    VoxelShape(AABB bounds) {
        this.bounds = bounds;
    }

    public AABB bounds() {
        return bounds;
    }
}
