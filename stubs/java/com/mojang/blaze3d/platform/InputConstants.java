// Stand-in for Minecraft's com.mojang.blaze3d.platform.InputConstants: the GLFW key codes the mod names.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_B = 66;

    private InputConstants() {
    }
}
