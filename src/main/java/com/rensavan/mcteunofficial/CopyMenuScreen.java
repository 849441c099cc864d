/*
 * Shows a non-pausing dialog where the player enters an X/Y/Z offset and a repeat count for
 * copying the current selection. The selection corners are captured once, when the screen is
 * built. Every field edit refreshes the preview in CopyPreviewRenderer and writes the raw text
 * into CopySettingsStorage, and init reads that text back when the same corners are selected
 * again. Executing validates the numbers and hands them to BlockCopyHandler, then clears the
 * preview and the stored settings before closing.
 */
package com.rensavan.mcteunofficial;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public class CopyMenuScreen extends Screen {

    private EditBox offsetXField;
    private EditBox offsetYField;
    private EditBox offsetZField;
    private EditBox copyCountField;
    private Button executeButton;
    private Button cancelButton;
    private Button clearPreviewButton;

    /**
     * Copied from MCTEUnoffficialClient in the constructor and not read again, so a selection
     * change while the screen is open does not show here; either may be null.
     */
    private BlockPos pos1;
    private BlockPos pos2;

    public CopyMenuScreen() {
        super(Component.literal("Copy Selection"));

        // MCTEUnoffficialClientから直接選択位置を取得
        this.pos1 = MCTEUnoffficialClient.pos1;
        this.pos2 = MCTEUnoffficialClient.pos2;
    }

    @Override
    protected void init() {
        // init can run again, for example on window resize, and all widgets are rebuilt around the
        // center; because each edit was already saved, the restore below brings typed values back.
        int centerX = this.width / 2;
        int centerY = this.height / 2;

        // オフセット入力フィールド
        this.offsetXField = new EditBox(this.font, centerX - 75, centerY - 60, 50, 20,
                Component.literal("Offset X"));
        this.offsetYField = new EditBox(this.font, centerX - 15, centerY - 60, 50, 20,
                Component.literal("Offset Y"));
        this.offsetZField = new EditBox(this.font, centerX + 45, centerY - 60, 50, 20,
                Component.literal("Offset Z"));

        // コピー回数入力フィールド
        this.copyCountField = new EditBox(this.font, centerX - 50, centerY - 20, 100, 20,
                Component.literal("Copy Count"));

        // 保存された設定があり、選択範囲が同じなら復元
        if (CopySettingsStorage.hasValidSettings() &&
                CopySettingsStorage.isCurrentSelectionSameAsSaved(pos1, pos2)) {
            // Restores only when the saved corners equal the current ones coordinate by
            // coordinate; any other selection gets 0, 0, 0 and a count of 1.
            this.offsetXField.setValue(CopySettingsStorage.getSavedOffsetX());
            this.offsetYField.setValue(CopySettingsStorage.getSavedOffsetY());
            this.offsetZField.setValue(CopySettingsStorage.getSavedOffsetZ());
            this.copyCountField.setValue(CopySettingsStorage.getSavedCopyCount());
        } else {
            // デフォルト値
            this.offsetXField.setValue("0");
            this.offsetYField.setValue("0");
            this.offsetZField.setValue("0");
            this.copyCountField.setValue("1");
        }

        // Ten characters still allow values beyond int range, such as 9999999999, which
        // executeCopy rejects by NumberFormatException; five allow up to 99999, which the 1000
        // limit rejects.
        this.offsetXField.setMaxLength(10);
        this.offsetYField.setMaxLength(10);
        this.offsetZField.setMaxLength(10);
        this.copyCountField.setMaxLength(5); // 最大文字数制限

        // Responders are attached only after the initial setValue calls, so filling the fields
        // saves nothing; the single updatePreview at the end of init shows the first preview.
        this.offsetXField.setResponder(this::onTextChanged);
        this.offsetYField.setResponder(this::onTextChanged);
        this.offsetZField.setResponder(this::onTextChanged);
        this.copyCountField.setResponder(this::onTextChanged);

        // addWidget registers the boxes for input and focus but not for drawing, which is why
        // render paints them itself.
        this.addWidget(this.offsetXField);
        this.addWidget(this.offsetYField);
        this.addWidget(this.offsetZField);
        this.addWidget(this.copyCountField);

        // 実行ボタン
        this.executeButton = Button.builder(Component.literal("実行"), button -> {
                    executeCopy();
                }).bounds(centerX - 80, centerY + 20, 50, 20)
                .build();
        this.addRenderableWidget(this.executeButton);

        // キャンセルボタン
        this.cancelButton = Button.builder(Component.literal("閉じる"), button -> {
                    this.onClose();
                }).bounds(centerX - 20, centerY + 20, 50, 20)
                .build();
        this.addRenderableWidget(this.cancelButton);

        // プレビュークリアボタン
        this.clearPreviewButton = Button.builder(Component.literal("プレビュー消去"), button -> {
                    // Clears preview and storage together, so a later onClose finds no valid
                    // settings and does not write the fields back.
                    CopyPreviewRenderer.clearPreviewBoxes();
                    CopySettingsStorage.clearSettings();
                    if (minecraft.player != null) {
                        minecraft.player.sendSystemMessage(Component.literal("コピープレビューをクリアしました"));
                    }
                }).bounds(centerX + 40, centerY + 20, 80, 20)
                .build();
        this.addRenderableWidget(this.clearPreviewButton);

        this.setInitialFocus(offsetXField);

        // 初期プレビュー更新
        updatePreview();
    }

    /**
     * Runs on every change in any of the four fields, keystroke by keystroke, and passes the raw
     * text on unparsed, even when it is empty or non-numeric.
     */
    private void onTextChanged(String newText) {
        updatePreview();
        saveCurrentSettings();
    }

    private void saveCurrentSettings() {
        CopySettingsStorage.saveSettings(
                pos1, pos2,
                offsetXField.getValue(),
                offsetYField.getValue(),
                offsetZField.getValue(),
                copyCountField.getValue()
        );
    }

    private void updatePreview() {
        // プレビュー更新
        CopyPreviewRenderer.updateFromUI(
                pos1, pos2,
                offsetXField.getValue(),
                offsetYField.getValue(),
                offsetZField.getValue(),
                copyCountField.getValue()
        );
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the registered renderable widgets, the three buttons, before the text
        // and edit boxes painted below.
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        int centerX = this.width / 2;
        int centerY = this.height / 2;

        // タイトル
        guiGraphics.drawCenteredString(this.font, this.title, centerX, centerY - 100, 0xFFFFFF);

        // 選択範囲情報
        if (pos1 != null && pos2 != null) {
            String selectionInfo = String.format("選択範囲: %s -> %s",
                    formatBlockPos(pos1), formatBlockPos(pos2));
            guiGraphics.drawCenteredString(this.font, selectionInfo, centerX, centerY - 85, 0xCCCCCC);

            // サイズ情報
            int width = Math.abs(pos2.getX() - pos1.getX()) + 1;
            int height = Math.abs(pos2.getY() - pos1.getY()) + 1;
            int depth = Math.abs(pos2.getZ() - pos1.getZ()) + 1;
            int totalBlocks = width * height * depth;
            String sizeInfo = String.format("サイズ: %dx%dx%d (%dブロック)",
                    width, depth, height, totalBlocks);
            guiGraphics.drawCenteredString(this.font, sizeInfo, centerX, centerY - 75, 0xCCCCCC);
        }

        // ラベル
        guiGraphics.drawString(this.font, "オフセット:", centerX - 75, centerY -75, 0xFFFFFF, true);
        guiGraphics.drawString(this.font, "X:", centerX - 75, centerY - 47, 0xFFFFFF, true);
        guiGraphics.drawString(this.font, "Y:", centerX - 15, centerY - 47, 0xFFFFFF, true);
        guiGraphics.drawString(this.font, "Z:", centerX + 45, centerY - 47, 0xFFFFFF, true);
        guiGraphics.drawString(this.font, "コピー回数:", centerX - 50, centerY - 35, 0xFFFFFF, true);

        // プレビュー状態表示
        boolean hasPreview = CopyPreviewRenderer.hasActivePreview();
        String previewStatus = hasPreview ? "プレビュー: 表示中" : "プレビュー: なし";
        int previewColor = hasPreview ? 0x00FF00 : 0x888888;
        guiGraphics.drawCenteredString(this.font, previewStatus, centerX, centerY + 50, previewColor);

        // 設定保存状態表示
        if (CopySettingsStorage.hasValidSettings()) {
            guiGraphics.drawCenteredString(this.font, "設定保存済み", centerX, centerY + 60, 0x00AAFF);
        }

        // 入力フィールド描画
        offsetXField.render(guiGraphics, mouseX, mouseY, partialTick);
        offsetYField.render(guiGraphics, mouseX, mouseY, partialTick);
        offsetZField.render(guiGraphics, mouseX, mouseY, partialTick);
        copyCountField.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    private void executeCopy() {
        try {
            // All four fields are parsed before any check; an empty field, a lone minus sign or a
            // value outside int range goes to the catch block without copying.
            int offsetX = Integer.parseInt(offsetXField.getValue());
            int offsetY = Integer.parseInt(offsetYField.getValue());
            int offsetZ = Integer.parseInt(offsetZField.getValue());
            // Accepted counts are 1 through 1000 inclusive; 0 and 1001 are both refused with a
            // chat message, and the screen stays open.
            int copyCount = Integer.parseInt(copyCountField.getValue());

            // バリデーション
            if (copyCount <= 0) {
                if (minecraft.player != null) {
                    minecraft.player.sendSystemMessage(Component.literal("コピー回数は1以上である必要があります"));
                }
                return;
            }

            if (copyCount > 1000) {
                if (minecraft.player != null) {
                    minecraft.player.sendSystemMessage(Component.literal("コピー回数は1000回以下に制限されています"));
                }
                return;
            }

            // コピー実行
            BlockCopyHandler.executeCopy(pos1, pos2, offsetX, offsetY, offsetZ, copyCount);

            // プレビューをクリア（コピー実行後はプレビューを削除）
            CopyPreviewRenderer.clearPreviewBoxes();

            // 設定をクリア
            CopySettingsStorage.clearSettings();

            // Storage was just cleared, so reopening the screen on the same selection starts from
            // the defaults.
            onClose();

        } catch (NumberFormatException e) {
            if (minecraft.player != null) {
                minecraft.player.sendSystemMessage(Component.literal("数値を正しく入力してください"));
            }
        }
    }

    private String formatBlockPos(BlockPos pos) {
        return String.format("[%d, %d, %d]", pos.getX(), pos.getY(), pos.getZ());
    }

    @Override
    public boolean isPauseScreen() {
        return false; // ゲームを一時停止しない
    }

    /**
     * Also reached from the close button and from executeCopy; while settings are still valid, the
     * current fields and this screen's captured corners overwrite them.
     */
    @Override
    public void onClose() {
        // 画面を閉じる前に設定を保存（実行やプレビュー消去でクリアされた設定は戻さない）
        if (CopySettingsStorage.hasValidSettings()) saveCurrentSettings();
        super.onClose();
    }
}
