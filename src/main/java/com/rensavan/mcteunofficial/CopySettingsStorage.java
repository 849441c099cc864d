/*
 * Holds one process-wide slot of copy-dialog input: the two selection corners and the four field
 * texts exactly as typed. Each saveSettings call overwrites the whole slot. Readers use
 * isCurrentSelectionSameAsSaved to tell whether the texts belong to the current selection.
 * clearSettings resets everything to the same defaults as the initial values.
 */
package com.rensavan.mcteunofficial;

import net.minecraft.core.BlockPos;

public class CopySettingsStorage {
    private static BlockPos savedPos1 = null;
    private static BlockPos savedPos2 = null;
    private static String savedOffsetX = "0";
    private static String savedOffsetY = "0";
    private static String savedOffsetZ = "0";
    private static String savedCopyCount = "1";
    private static boolean hasValidSettings = false;

    /**
     * Null texts become the defaults; the slot counts as valid only when both corners are
     * non-null, but the texts are stored either way.
     */
    public static void saveSettings(BlockPos pos1, BlockPos pos2,
                                    String offsetX, String offsetY, String offsetZ, String copyCount) {
        savedPos1 = pos1;
        savedPos2 = pos2;
        savedOffsetX = offsetX != null ? offsetX : "0";
        savedOffsetY = offsetY != null ? offsetY : "0";
        savedOffsetZ = offsetZ != null ? offsetZ : "0";
        savedCopyCount = copyCount != null ? copyCount : "1";
        hasValidSettings = (pos1 != null && pos2 != null);
    }

    public static boolean hasValidSettings() {
        return hasValidSettings;
    }

    public static boolean isCurrentSelectionSameAsSaved(BlockPos pos1, BlockPos pos2) {
        if (!hasValidSettings) return false;
        if (pos1 == null || pos2 == null) return false;
        // BlockPos equality compares coordinates, so separately created positions with the same x,
        // y and z match.
        return pos1.equals(savedPos1) && pos2.equals(savedPos2);
    }

    public static String getSavedOffsetX() { return savedOffsetX; }
    public static String getSavedOffsetY() { return savedOffsetY; }
    public static String getSavedOffsetZ() { return savedOffsetZ; }
    public static String getSavedCopyCount() { return savedCopyCount; }

    public static void clearSettings() {
        savedPos1 = null;
        savedPos2 = null;
        savedOffsetX = "0";
        savedOffsetY = "0";
        savedOffsetZ = "0";
        savedCopyCount = "1";
        hasValidSettings = false;
    }
}
