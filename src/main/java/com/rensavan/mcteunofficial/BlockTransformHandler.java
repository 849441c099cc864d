package com.rensavan.mcteunofficial;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

public class BlockTransformHandler {
    public static void executeRotate(BlockPos pos1, BlockPos pos2, int axis) {
        int typeCode;
        switch (axis) {
            case 0:
                typeCode = 0;
                break;
            case 1:
                typeCode = 1;
                break;
            case 2:
                typeCode = 2;
                break;
            default:
                typeCode = 1;
                break;
        }

        if (!BlockCopyHandler.transformClipboard(typeCode)) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                ModLog.chat(mc.player, "Copy a selection first (C) to transform it.");
            }
        }
    }

    public static void executeMirror(BlockPos pos1, BlockPos pos2, int axis) {
        int typeCode;
        switch (axis) {
            case 0:
                typeCode = 3;
                break;
            case 1:
                typeCode = 4;
                break;
            case 2:
                typeCode = 5;
                break;
            default:
                typeCode = 3;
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
