// Stand-in for Minecraft's net.minecraft.core.RegistryAccess: access to the game's registries (here the built-in ones).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The one registry access of the stand-in game (levels and the client connection hand this out). */
    RegistryAccess BUILT_IN = new RegistryAccess() {
    };
}
