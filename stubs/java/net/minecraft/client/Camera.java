// Stand-in for Minecraft's net.minecraft.client.Camera: the frame's camera, here only its position.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private final Vec3 position;

    /** Host side: a camera at that point (the player's eye). */
    public Camera(Vec3 position) {
        this.position = position;
    }

    public Vec3 getPosition() {
        return position;
    }
}
