// Stand-in for Minecraft's net.minecraft.client.DeltaTracker: the frame's partial tick, handed to HUD renderers.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = runsNormally -> 0f;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
