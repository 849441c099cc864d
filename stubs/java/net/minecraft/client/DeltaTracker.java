// Stand-in for Minecraft's net.minecraft.client.DeltaTracker: the frame's partial tick, handed to HUD renderers (which
// only pass it along).
package net.minecraft.client;

public interface DeltaTracker {
    /**
     * This stub has no partial-tick getters, unlike Minecraft's DeltaTracker, so renderers can
     * only pass it along.
     */
    DeltaTracker ZERO = new DeltaTracker() {
    };
}
