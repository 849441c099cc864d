// Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem: the current shader and matrices, no GL.
package com.mojang.blaze3d.systems;

import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

public final class RenderSystem {
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static ShaderInstance shader;

    private RenderSystem() {
    }

    /** There is one thread here (the game thread renders), so the call runs at once. */
    public static void recordRenderCall(Runnable call) {
        call.run();
    }

    /** Set by RenderType.setupRenderState. */
    public static void setShader(ShaderInstance instance) {
        shader = instance;
    }

    public static ShaderInstance getShader() {
        return shader;
    }

    /**
     * This matrix is always identity and never changes, unlike the game's, which follows the
     * camera.
     */
    public static Matrix4f getModelViewMatrix() {
        return MODEL_VIEW;
    }

    public static Matrix4f getProjectionMatrix() {
        return PROJECTION;
    }
}
