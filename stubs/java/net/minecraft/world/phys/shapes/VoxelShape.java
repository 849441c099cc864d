// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape: a block's shape (only returned from getShape here).
package net.minecraft.world.phys.shapes;

public final class VoxelShape {
    VoxelShape() {
    }
}
