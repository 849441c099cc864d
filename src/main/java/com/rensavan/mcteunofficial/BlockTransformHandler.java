/*
 * Maps an axis index to a rotate or mirror code and applies that transform to the copied clipboard
 * through BlockCopyHandler.transformClipboard. If the transform reports false, the player is told
 * to copy a selection first.
 */
package com.rensavan.mcteunofficial;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

public class BlockTransformHandler {
    public static void executeRotate(BlockPos pos1, BlockPos pos2, int axis) {
        int typeCode;
        // 0, 1 and 2 select X, Y and Z; any other value falls back to rotating about Y.
        switch (axis) {
            case 0:
                typeCode = WorldEditNetwork.ROTATE_X;
                break;
            case 1:
                typeCode = WorldEditNetwork.ROTATE_Y;
                break;
            case 2:
                typeCode = WorldEditNetwork.ROTATE_Z;
                break;
            default:
                typeCode = WorldEditNetwork.ROTATE_Y;
                break;
        }

        // A false result is read as "nothing copied yet", and the message is sent only when a
        // player exists.
        if (!BlockCopyHandler.transformClipboard(typeCode)) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                ModLog.chat(mc.player, "Copy a selection first (C) to transform it.");
            }
        }
    }

    public static void executeMirror(BlockPos pos1, BlockPos pos2, int axis) {
        int typeCode;
        // Same axis mapping as rotation, except that any unknown value falls back to mirroring on
        // X.
        switch (axis) {
            case 0:
                typeCode = WorldEditNetwork.MIRROR_X;
                break;
            case 1:
                typeCode = WorldEditNetwork.MIRROR_Y;
                break;
            case 2:
                typeCode = WorldEditNetwork.MIRROR_Z;
                break;
            default:
                typeCode = WorldEditNetwork.MIRROR_X;
                break;
        }

        if (!BlockCopyHandler.transformClipboard(typeCode)) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                ModLog.chat(mc.player, "Copy a selection first (C) to transform it.");
            }
        }
    }

}
