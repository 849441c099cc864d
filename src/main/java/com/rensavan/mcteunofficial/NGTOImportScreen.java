/*
 * Shows a right-side panel where the user picks the integer origin for placing a loaded NGTObject,
 * and keeps a world preview box in step with the three coordinate fields. init lays out the rows
 * from the screen size, fills the fields with the player's block position, and draws the first
 * preview. Every field edit, arrow click and reset button ends in updateImportPreview, which sets
 * the CopyPreviewRenderer preview or clears it. doPlace passes the parsed position to
 * SchematicHandler.placeNGTO and then closes the screen, and onClose clears the preview so it does
 * not stay in the world.
 */
package com.rensavan.mcteunofficial;

import com.rensavan.mcteunofficial.ngto.NGTObject;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * NGTOインポート画面。
 * 右側パネルで配置座標を指定し、プレビューを表示してから配置する。
 */
public class NGTOImportScreen extends Screen {

    private final NGTObject ngto;
    private final String filename;

    private EditBox importXField;
    private EditBox importYField;
    private EditBox importZField;

    private int rowH;
    private int sY;
    private int rLblX, rCtrlX, fieldW;
    private int rBgStart;
    private int panelH;

    public NGTOImportScreen(NGTObject ngto, String filename) {
        super(Component.literal("NGTOインポート"));
        this.ngto     = ngto;
        this.filename = filename;
    }

    @Override
    protected void init() {
        final int BTN = 18, GAP = 2, EDGE = 5, LBL = 10;
        // Row height is (height-10)/14 clamped to 18..22. For example, height 300 gives 290/14=20,
        // and height 200 gives 13, which is raised to 18.
        rowH = Math.max(18, Math.min(22, (height - 10) / 14));
        // Top offset is height/14 clamped to 14..24. For example, height 300 gives 21. Row 0 shows
        // the filename, row 1 the size, rows 2-4 the X/Y/Z fields, and rows 5-6 the buttons.
        sY = Math.max(14, Math.min(24, height / 14));

        int panelW = Math.min(120, (width - 20) / 2);
        // The field takes whatever width the panel has left after the edges, the label column, the
        // two arrow buttons and the gaps, with a minimum of 24. For example, width 400 gives
        // panelW=120 and fieldW=120-10-10-18-18-4=60.
        fieldW = Math.max(24, panelW - EDGE * 2 - LBL - BTN - BTN - GAP * 2);
        int rPanelX = width - panelW;
        rLblX   = rPanelX + EDGE;
        rCtrlX  = rPanelX + EDGE + LBL;
        rBgStart = rPanelX;

        // importXYZを3行(ROW毎)に配置
        var mc = Minecraft.getInstance();
        // Falls back to the world origin when there is no player, so the fields always start with
        // integers.
        BlockPos def = mc.player != null ? mc.player.blockPosition() : BlockPos.ZERO;
        // The arrow lambdas read the field when they are clicked, not when they are created, so
        // they see the value assigned here.
        importXField = addCoordRow(rCtrlX, fieldW, sY + 2*rowH, "Import X", String.valueOf(def.getX()),
                () -> adjustField(importXField, -1), () -> adjustField(importXField, 1));
        importYField = addCoordRow(rCtrlX, fieldW, sY + 3*rowH, "Import Y", String.valueOf(def.getY()),
                () -> adjustField(importYField, -1), () -> adjustField(importYField, 1));
        importZField = addCoordRow(rCtrlX, fieldW, sY + 4*rowH, "Import Z", String.valueOf(def.getZ()),
                () -> adjustField(importZField, -1), () -> adjustField(importZField, 1));

        // import操作ボタン（PLR位置・pos1 / 配置する・キャンセル）
        int rowW = BTN + GAP + fieldW + GAP + BTN;
        // Both button rows span the width of a coordinate row and split it into two halves. For
        // example, fieldW 60 gives rowW 100, a left button of 49 and a right button of
        // 100-49-2=49.
        int halfW = (rowW - GAP) / 2;
        addRenderableWidget(Button.builder(Component.literal("PLR位置"), b -> resetToPlayerPos())
                .bounds(rCtrlX, sY + 5*rowH, halfW, rowH - 1).build());
        addRenderableWidget(Button.builder(Component.literal("pos1"), b -> resetToPos1())
                .bounds(rCtrlX + halfW + GAP, sY + 5*rowH, rowW - halfW - GAP, rowH - 1).build());
        addRenderableWidget(Button.builder(Component.literal("配置する"), b -> doPlace())
                .bounds(rCtrlX, sY + 6*rowH, halfW, rowH - 1).build());
        addRenderableWidget(Button.builder(Component.literal("キャンセル"), b -> onClose())
                .bounds(rCtrlX + halfW + GAP, sY + 6*rowH, rowW - halfW - GAP, rowH - 1).build());

        // パネル背景の縦幅
        panelH = sY + 7 * rowH;
        // Needed here because addCoordRow sets each initial value before attaching the responder,
        // so the first preview is not triggered any other way.
        updateImportPreview();
    }

    private EditBox addCoordRow(int ctrlX, int fw, int y, String label,
                                String initVal, Runnable onPrev, Runnable onNext) {
        addRenderableWidget(Button.builder(Component.literal("<"), b -> onPrev.run())
                .bounds(ctrlX, y, 18, 18).build());
        // The arrow and field widths here (18, 20, 2) are fixed, and they match BTN and GAP in
        // init.
        EditBox field = new EditBox(font, ctrlX + 20, y, fw, 18, Component.literal(label));
        // The value is set before the responder is attached. Otherwise the responder would call
        // updateImportPreview while the later fields are still null.
        field.setValue(initVal);
        field.setResponder(t -> updateImportPreview());
        // The field is added with addWidget, not addRenderableWidget, so render draws it itself.
        addWidget(field);
        addRenderableWidget(Button.builder(Component.literal(">"), b -> onNext.run())
                .bounds(ctrlX + 20 + fw + 2, y, 18, 18).build());
        return field;
    }

    private void adjustField(EditBox field, int delta) {
        try {
            int v = Integer.parseInt(field.getValue());
            field.setValue(String.valueOf(v + delta));
        } catch (NumberFormatException ignored) {
            // Text that is not an integer is reset to "0", not to 0 plus the delta.
            field.setValue("0");
        }
        updateImportPreview();
    }

    private void resetToPlayerPos() {
        var mc = Minecraft.getInstance();
        // Without a player nothing changes and no message is shown.
        if (mc.player == null) return;
        BlockPos pos = mc.player.blockPosition();
        importXField.setValue(String.valueOf(pos.getX()));
        importYField.setValue(String.valueOf(pos.getY()));
        importZField.setValue(String.valueOf(pos.getZ()));
        updateImportPreview();
    }

    private void resetToPos1() {
        BlockPos p1 = MCTEUnoffficialClient.pos1;
        // With no pos1 set, the fields stay as they are and a chat message explains why.
        if (p1 == null) {
            ModLog.chat(Minecraft.getInstance(), "pos1が設定されていません");
            return;
        }
        importXField.setValue(String.valueOf(p1.getX()));
        importYField.setValue(String.valueOf(p1.getY()));
        importZField.setValue(String.valueOf(p1.getZ()));
        updateImportPreview();
    }

    private void doPlace() {
        // A field that does not parse shows a chat message and leaves the screen open, so the user
        // can correct it.
        try {
            int x = Integer.parseInt(importXField.getValue().trim());
            int y = Integer.parseInt(importYField.getValue().trim());
            int z = Integer.parseInt(importZField.getValue().trim());

            SchematicHandler.placeNGTO(ngto, new BlockPos(x, y, z));
            onClose();
        } catch (NumberFormatException e) {
            ModLog.chat(Minecraft.getInstance(), "座標は整数で入力してください");
        }
    }

    private void updateImportPreview() {
        try {
            int x = Integer.parseInt(importXField.getValue().trim());
            int y = Integer.parseInt(importYField.getValue().trim());
            int z = Integer.parseInt(importZField.getValue().trim());
            BlockPos min = new BlockPos(x, y, z);
            // The box is inclusive. For example, a 3x2x4 object at (10,64,5) gives max (12,65,8).
            BlockPos max = new BlockPos(x + ngto.xSize - 1, y + ngto.ySize - 1, z + ngto.zSize - 1);
            CopyPreviewRenderer.setNGTOImportPreview(min, max, ngto);
        } catch (NumberFormatException e) {
            // Any field that does not parse removes the preview rather than keeping a stale one.
            CopyPreviewRenderer.clearNGTOImportPreview();
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // パネル背景
        g.fill(rBgStart, 0, width, panelH, 0x80000000);
        String[] axes = {"X", "Y", "Z"};
        // Names longer than 18 characters become their first 15 characters plus "...", so they are
        // 18 characters at most.
        String fn = filename.length() > 18 ? filename.substring(0, 15) + "..." : filename;
        g.drawString(font, fn, rLblX, sY + 2, 0x55FFFF, true);
        g.drawString(font, String.format("%dx%dx%d (%dblk)", ngto.xSize, ngto.ySize, ngto.zSize, ngto.getTotalBlocks()), rLblX, sY + rowH + 2, 0xAAAAAA, false);
        for (int ai = 0; ai < 3; ai++) {
            // Axis labels sit in the label column, 5 pixels down so they line up with the field
            // rows.
            g.drawString(font, axes[ai], rLblX, sY + (2+ai)*rowH + 5, 0x55FFFF, true);
        }
        importXField.render(g, mouseX, mouseY, partialTick);
        importYField.render(g, mouseX, mouseY, partialTick);
        importZField.render(g, mouseX, mouseY, partialTick);

        // Called last so the buttons draw on top of the panel fill.
        super.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        CopyPreviewRenderer.clearNGTOImportPreview();
        super.onClose();
    }

    /**
     * No pause, and the dim and blur background is disabled, so the world and the preview box stay
     * visible behind the panel.
     */
    @Override public boolean isPauseScreen() { return false; }
    @Override public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}
    @Override protected void renderBlurredBackground(float partialTick) {}
}
