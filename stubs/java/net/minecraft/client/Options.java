// Stand-in for Minecraft's net.minecraft.client.Options: the client options the mod reads.
package net.minecraft.client;

public class Options {
    /** Render distance in chunks; 12 is the game's default. */
    public int renderDistance = 12;

    public int getEffectiveRenderDistance() {
        // This stub ignores the server's view distance, unlike Minecraft, which caps the value by
        // it.
        return renderDistance;
    }
}
