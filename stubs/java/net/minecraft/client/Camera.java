// Stand-in for Minecraft's net.minecraft.client.Camera: the frame's camera, here only its position.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);

    public Vec3 getPosition() {
        return position;
    }

    /** Host side: places the camera (e.g. at the player's eyes) before a frame is rendered. */
    public void setPosition(Vec3 position) {
        this.position = position;
    }
}
