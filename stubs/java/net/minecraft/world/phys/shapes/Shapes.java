// Stand-in for Minecraft's net.minecraft.world.phys.shapes.Shapes: the common block shapes.
package net.minecraft.world.phys.shapes;

public final class Shapes {
    private static final VoxelShape BLOCK = new VoxelShape();

    private Shapes() {
    }

    /** The full cube. */
    public static VoxelShape block() {
        return BLOCK;
    }
}
