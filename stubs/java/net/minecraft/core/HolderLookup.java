// Stand-in for Minecraft's net.minecraft.core.HolderLookup: only its Provider type, which the game passes to NBT save/load.
package net.minecraft.core;

public interface HolderLookup {
    /** What the game hands to save/load code for registry lookups; the mod only passes it along. */
    interface Provider {
    }
}
