/*
 * Lets the player pick one of four fill modes for the region between two block positions and
 * passes the choice to AdvancedFillHandler. init lays out the mode buttons, a density box, a seed
 * box and a back button around the screen centre. render draws the title, the selection and the
 * labels, and then draws the two boxes itself. Each mode button reads the values it needs, calls
 * the handler only when both positions are set, and then closes the screen.
 */
package com.rensavan.mcteunofficial;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public class AdvancedFillScreen extends Screen {
    /**
     * Selection corners given at construction; either may be null, in which case the selection
     * line is hidden and no fill is requested.
     */
    private final BlockPos pos1;
    private final BlockPos pos2;

    private Button randomFillButton;
    private Button noiseFillButton;
    private Button patternFillButton;
    private Button holeFillButton;
    private Button backButton;

    private EditBox densityField;
    private EditBox seedField;

    public AdvancedFillScreen(BlockPos pos1, BlockPos pos2) {
        super(Component.translatable("screen.mcteunofficial.advanced_fill.title"));
        this.pos1 = pos1;
        this.pos2 = pos2;
    }

    @Override
    protected void init() {
        // Layout is relative to the centre: mode buttons every 30 pixels from centerY-60 to
        // centerY+30, then density at +70, seed at +100 and back at +130.
        int centerX = this.width / 2;
        int centerY = this.height / 2;

        // ランダム充填ボタン
        randomFillButton = Button.builder(
            Component.translatable("screen.mcteunofficial.advanced_fill.random"),
            button -> executeRandomFill()
        ).bounds(centerX - 100, centerY - 60, 200, 20).build();
        this.addRenderableWidget(randomFillButton);

        // ノイズ充填ボタン
        noiseFillButton = Button.builder(
            Component.translatable("screen.mcteunofficial.advanced_fill.noise"),
            button -> executeNoiseFill()
        ).bounds(centerX - 100, centerY - 30, 200, 20).build();
        this.addRenderableWidget(noiseFillButton);

        // パターン充填ボタン
        patternFillButton = Button.builder(
            Component.translatable("screen.mcteunofficial.advanced_fill.pattern"),
            button -> executePatternFill()
        ).bounds(centerX - 100, centerY, 200, 20).build();
        this.addRenderableWidget(patternFillButton);

        // 穴充填ボタン
        holeFillButton = Button.builder(
            Component.translatable("screen.mcteunofficial.advanced_fill.hole"),
            button -> executeHoleFill()
        ).bounds(centerX - 100, centerY + 30, 200, 20).build();
        this.addRenderableWidget(holeFillButton);

        // 密度入力フィールド（ランダム・ノイズ充填用）
        densityField = new EditBox(this.font, centerX - 50, centerY + 70, 100, 20,
            Component.translatable("screen.mcteunofficial.advanced_fill.density"));
        // Default density; random and noise fills parse this box as an int, while pattern and hole
        // fills ignore it.
        densityField.setValue("50");
        densityField.setTooltip(Tooltip.create(
            Component.translatable("screen.mcteunofficial.advanced_fill.density.tooltip")
        ));
        // Added with addWidget rather than addRenderableWidget, so it takes input but is not drawn
        // by super.render; render draws it explicitly.
        this.addWidget(densityField);

        // シード入力フィールド
        seedField = new EditBox(this.font, centerX - 50, centerY + 100, 100, 20,
            Component.translatable("screen.mcteunofficial.advanced_fill.seed"));
        // The default seed is the current time in milliseconds modulo 10000, so a value from 0 to
        // 9999 that changes each time the screen is built.
        seedField.setValue(String.valueOf(System.currentTimeMillis() % 10000));
        seedField.setTooltip(Tooltip.create(
            Component.translatable("screen.mcteunofficial.advanced_fill.seed.tooltip")
        ));
        this.addWidget(seedField);

        // 戻るボタン
        backButton = Button.builder(
            Component.translatable("gui.back"),
            button -> this.onClose()
        ).bounds(centerX - 30, centerY + 130, 60, 20).build();
        this.addRenderableWidget(backButton);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Draws the registered buttons first; the text and edit boxes drawn afterwards end up on
        // top.
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        int centerX = this.width / 2;
        int centerY = this.height / 2;

        // タイトル
        guiGraphics.drawCenteredString(this.font, this.title, centerX, centerY - 100, 0xFFFFFF);

        // 選択範囲情報
        if (pos1 != null && pos2 != null) {
            Component selectionInfo = Component.translatable("screen.mcteunofficial.advanced_fill.selection",
                formatBlockPos(pos1), formatBlockPos(pos2));
            guiGraphics.drawCenteredString(this.font, selectionInfo, centerX, centerY - 85, 0xCCCCCC);
        }

        // ラベル
        guiGraphics.drawString(this.font, Component.translatable("screen.mcteunofficial.advanced_fill.density.label"),
            centerX - 100, centerY + 75, 0xFFFFFF, true);
        guiGraphics.drawString(this.font, Component.translatable("screen.mcteunofficial.advanced_fill.seed.label"),
            centerX - 100, centerY + 105, 0xFFFFFF, true);

        // テキストフィールドを描画
        densityField.render(guiGraphics, mouseX, mouseY, partialTick);
        seedField.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    private void executeRandomFill() {
        // Both boxes are parsed before anything is sent; if either holds non-numeric text, such as
        // an empty density, the exception is swallowed and the screen stays open so the value can
        // be corrected. Density is not range-checked here.
        try {
            int density = Integer.parseInt(densityField.getValue());
            long seed = Long.parseLong(seedField.getValue());

            // With a missing corner nothing is sent, but the screen still closes.
            if (pos1 != null && pos2 != null) {
                AdvancedFillHandler.executeRandomFill(pos1, pos2, density, seed);
            }

            this.onClose();
        } catch (NumberFormatException e) {
            // 無効な数値の場合は何もしない
        }
    }

    private void executeNoiseFill() {
        try {
            int density = Integer.parseInt(densityField.getValue());
            long seed = Long.parseLong(seedField.getValue());

            if (pos1 != null && pos2 != null) {
                AdvancedFillHandler.executeNoiseFill(pos1, pos2, density, seed);
            }

            this.onClose();
        } catch (NumberFormatException e) {
            // 無効な数値の場合は何もしない
        }
    }

    /**
     * Pattern fill takes no density or seed, so it cannot fail on bad input and always closes the
     * screen.
     */
    private void executePatternFill() {
        if (pos1 != null && pos2 != null) {
            AdvancedFillHandler.executePatternFill(pos1, pos2);
        }
        this.onClose();
    }

    private void executeHoleFill() {
        if (pos1 != null && pos2 != null) {
            AdvancedFillHandler.executeHoleFill(pos1, pos2);
        }
        this.onClose();
    }

    /**
     * Renders a position as "[x, y, z]", e.g. [10, 64, -3], for the selection line.
     */
    private String formatBlockPos(BlockPos pos) {
        return String.format("[%d, %d, %d]", pos.getX(), pos.getY(), pos.getZ());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
