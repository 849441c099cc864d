/*
 * Exposes a static render entry point that takes a PoseStack but neither draws anything nor
 * changes the stack.
 */
package com.rensavan.mcteunofficial;

import com.mojang.blaze3d.vertex.PoseStack;

public class MiniatureRenderer {

    public static void render(PoseStack poseStack) {
        // Intentionally empty.
    }
}
