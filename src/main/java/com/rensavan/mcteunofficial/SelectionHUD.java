/*
 * Draws a few lines of text at the top left of the HUD every frame. While the editor item is in
 * either hand and AdvancedEditorScreen is not open, it shows the two selection corners, the box
 * size and the clipboard block count. Pos2 falls back to a live preview of the looked-at block. A
 * status line is drawn whether or not the editor is held. Each line drawn moves y down by 12
 * pixels, so only lines that are actually shown take up space.
 */
package com.rensavan.mcteunofficial;

import dev.architectury.event.events.client.ClientGuiEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

public class SelectionHUD {

    public static void register() {
        ClientGuiEvent.RENDER_HUD.register((guiGraphics, deltaTracker) -> {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.player == null || minecraft.level == null) return;

            boolean holdingEditor =
                minecraft.player.getMainHandItem().is(ModItems.EDITOR_ITEM.get()) ||
                minecraft.player.getOffhandItem().is(ModItems.EDITOR_ITEM.get());
            // The selection lines are hidden while AdvancedEditorScreen is open, but the status
            // line still draws.
            boolean showSelectionInfo = !(minecraft.screen instanceof AdvancedEditorScreen);

            // The corners are read once into locals so the whole frame uses the same values.
            BlockPos localPos1 = MCTEUnoffficialClient.pos1;
            BlockPos localPos2 = MCTEUnoffficialClient.pos2;
            String statusText = getStatusText();

            int y = 10;
            if (showSelectionInfo && holdingEditor && localPos1 != null) {
                guiGraphics.drawString(minecraft.font, "Pos1: " + formatBlockPos(localPos1), 10, y, 0xFFFFFF, true);
                y += 12;
                BlockPos effectivePos2 = localPos2;
                // With no second corner, the block the editor is aimed at serves as a light-blue
                // preview corner; otherwise the line reads "Not selected".
                if (localPos2 == null) {
                    BlockPos preview = MCTEUnoffficialClient.getEditorLookingAtBlock(minecraft);
                    if (preview != null) {
                        effectivePos2 = preview;
                        guiGraphics.drawString(minecraft.font, "Pos2: " + formatBlockPos(effectivePos2) + " (Preview)", 10, y, 0x88DDFF, true);
                    } else {
                        guiGraphics.drawString(minecraft.font, "Pos2: Not selected", 10, y, 0xAAAAAA, true);
                    }
                } else if (localPos2 != null) {
                    guiGraphics.drawString(minecraft.font, "Pos2: " + formatBlockPos(localPos2), 10, y, 0xFFFFFF, true);
                }
                // Exactly one Pos2 line is drawn in every branch above, so y always advances here.
                y += 12;
                if (effectivePos2 != null) {
                    // Sizes are inclusive. For pos1 (0,64,0) and pos2 (2,64,-1), dx=3, dy=1 and
                    // dz=2, count is 6, and the printed text is "Size: 3x2x1 (6 blocks)".
                    int dx = Math.abs(effectivePos2.getX() - localPos1.getX()) + 1;
                    int dy = Math.abs(effectivePos2.getY() - localPos1.getY()) + 1;
                    int dz = Math.abs(effectivePos2.getZ() - localPos1.getZ()) + 1;
                    int count = dx * dy * dz;
                    String sizeInfo = String.format("Size: %dx%dx%d (%d blocks)", dx, dz, dy, count);
                    // A size based on the preview corner uses the preview colour; a size from a
                    // confirmed corner is yellow.
                    int sizeColor = (localPos2 == null) ? 0x88DDFF : 0xFFFF55;
                    guiGraphics.drawString(minecraft.font, sizeInfo, 10, y, sizeColor, true);
                    y += 12;
                }
                // クリップボード状態
                if (BlockCopyHandler.hasCopiedData()) {
                    String clipInfo = "Clipboard: " + BlockCopyHandler.getCopiedBlockCount() + " blocks";
                    guiGraphics.drawString(minecraft.font, clipInfo, 10, y, 0x55FFAA, true);
                    y += 12;
                }
            } else if (showSelectionInfo && holdingEditor) {
                guiGraphics.drawString(minecraft.font, "No selection", 10, y, 0xAAAAAA, true);
                y += 12;
            }

            // ステータス行
            if (statusText != null && !statusText.isEmpty()) {
                guiGraphics.drawString(minecraft.font, "Status: " + statusText, 10, y, 0x55FF88, true);
            }
        });
    }

    /**
     * The first non-empty source wins: the multi-block task, then the single-block task, then the
     * server status.
     */
    private static String getStatusText() {
        String multiStatus = MultiBlockPlacementTask.getStatusText();
        if (multiStatus != null && !multiStatus.isEmpty()) return multiStatus;
        String singleStatus = BlockPlacementTask.getStatusText();
        if (singleStatus != null && !singleStatus.isEmpty()) return singleStatus;
        return EditorStatusTracker.getServerStatus();
    }

    private static String formatBlockPos(BlockPos blockPos) {
        return String.format("[%d, %d, %d]", blockPos.getX(), blockPos.getY(), blockPos.getZ());
    }
}
