/*
 * Edits two client settings, selection mode and selection reach. Both are held on the screen until
 * Done writes them to ModConfig. The mode button cycles through three modes, and the reach box can
 * be typed into or nudged by 5 with the arrow buttons, clamped to 0–100. Done saves and shows a
 * status line but keeps the screen open; Back returns to the parent without saving.
 */
package com.rensavan.mcteunofficial;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class MCTEUConfigScreen extends Screen {

    private final Screen parent;
    private EditBox reachField;

    /**
     * Local working copy of the mode (0, 1 or 2); it reaches ModConfig only when save runs.
     */
    private int selectionMode;
    private Button modeButton;
    private Component status = Component.empty();

    public MCTEUConfigScreen(Screen parent) {
        super(Component.translatable("screen.mcteunofficial.config.title"));
        this.parent = parent;
        this.selectionMode = ModConfig.getSelectionMode();
    }

    @Override
    protected void init() {
        int cx = width / 2;
        int y = 52;

        modeButton = Button.builder(modeLabel(), b -> {
            // Cycles 0, 1, 2, then back to 0. modeLabel treats any other value like 0.
            selectionMode = (selectionMode + 1) % 3;
            b.setMessage(modeLabel());
        }).bounds(cx - 90, y + 16, 180, 20).build();
        addRenderableWidget(modeButton);

        reachField = new EditBox(font, cx - 70, y + 64, 80, 18,
            Component.translatable("screen.mcteunofficial.config.selection_reach"));
        reachField.setValue(formatReach(ModConfig.getSelectionReach()));
        // Added with addWidget, which does not draw it, so render draws it explicitly.
        addWidget(reachField);

        addRenderableWidget(Button.builder(Component.literal("-"), b -> adjustReach(-5.0))
            .bounds(cx + 16, y + 64, 20, 18).build());
        addRenderableWidget(Button.builder(Component.literal("+"), b -> adjustReach(5.0))
            .bounds(cx + 42, y + 64, 20, 18).build());

        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> save())
            .bounds(cx - 70, height - 32, 60, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.back"), b -> onClose())
            .bounds(cx + 10, height - 32, 60, 20).build());
    }

    private Component modeLabel() {
        return switch (selectionMode) {
            case 1 -> Component.translatable("screen.mcteunofficial.config.selection_mode.mcte_reset");
            case 2 -> Component.translatable("screen.mcteunofficial.config.selection_mode.we_overwrite");
            default -> Component.translatable("screen.mcteunofficial.config.selection_mode.current");
        };
    }

    private void adjustReach(double delta) {
        try {
            double reach = Double.parseDouble(reachField.getValue());
            // Only the buttons clamp. For example, 98 + 5 becomes 100 and 3 - 5 becomes 0, while a
            // typed value is saved as entered.
            reachField.setValue(formatReach(Math.max(0.0, Math.min(100.0, reach + delta))));
        } catch (NumberFormatException ignored) {
            // Text that does not parse is reset to the stored reach instead of being adjusted.
            reachField.setValue(formatReach(ModConfig.getSelectionReach()));
        }
    }

    private String formatReach(double reach) {
        // Whole numbers are shown without a decimal part: 15.0 becomes "15", while 12.5 stays
        // "12.5".
        return reach == (int) reach ? String.valueOf((int) reach) : String.valueOf(reach);
    }

    private void save() {
        try {
            // The mode is written before the reach is parsed, so an invalid reach still saves the
            // mode and then reports the error.
            ModConfig.setSelectionMode(selectionMode);
            ModConfig.setSelectionReach(Double.parseDouble(reachField.getValue()));
            status = Component.translatable("screen.mcteunofficial.config.saved");
        } catch (NumberFormatException e) {
            status = Component.translatable("screen.mcteunofficial.config.invalid_reach");
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn first and the labels over them; the y values 56, 104 and 138 sit just
        // above and below the controls placed from y = 52 in init.
        super.render(graphics, mouseX, mouseY, partialTick);
        int cx = width / 2;
        graphics.drawCenteredString(font, title, cx, 24, 0xFFFFFFFF);
        graphics.drawCenteredString(font, Component.translatable("screen.mcteunofficial.config.selection_behavior"), cx, 56, 0xFFE0E0E0);
        graphics.drawCenteredString(font, Component.translatable("screen.mcteunofficial.config.selection_reach"), cx, 104, 0xFFE0E0E0);
        graphics.drawCenteredString(font, Component.translatable("screen.mcteunofficial.config.client_side_note"), cx, 138, 0xFFB8B8B8);
        // status stays empty until the first save, so nothing is shown before then.
        if (!status.getString().isEmpty()) graphics.drawCenteredString(font, status, cx, height - 54, 0xFFFFFF80);
        reachField.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // Always switches to the stored parent screen, including when Back is pressed after an
        // unsaved edit.
        minecraft.setScreen(parent);
    }
}
