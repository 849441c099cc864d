// Stand-in for Minecraft's net.minecraft.world.phys.HitResult: what a ray hit (its type).
package net.minecraft.world.phys;

public abstract class HitResult {
    public abstract Type getType();

    public enum Type {
        /**
         * Minecraft also has ENTITY.
         */
        MISS, BLOCK
    }
}
