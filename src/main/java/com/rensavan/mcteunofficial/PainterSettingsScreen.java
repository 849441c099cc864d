/*
 * Lets the player edit a painter item's settings: the fill block, the rewrite block, the fill and
 * rewrite toggles, the draw mode and the brush size. The constructor reads the toggle values from
 * the item stack, and init builds the widgets with the block ids and size also taken from the
 * stack. Nothing is written until Done runs save. Save validates the input, stores the settings on
 * the local stack, sends them to the server through PainterNetwork and closes the screen.
 * Validation errors go into status, which render draws.
 */
package com.rensavan.mcteunofficial;

import com.rensavan.mcteunofficial.filter.FilterManager;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public final class PainterSettingsScreen extends Screen {
    /**
     * The stack whose settings are edited; save writes to it directly, and hand tells the server
     * which hand holds it.
     */
    private final ItemStack painter;
    private final InteractionHand hand;

    private EditBox fillBlock;
    private EditBox rewriteBlock;
    private EditBox size;
    /**
     * The screen's working copy of the item settings, changed only by the toggle buttons. Cancel
     * closes without writing them, so they are then discarded.
     */
    private boolean fill;
    private boolean rewrite;
    private int drawMode;
    private Button fillToggle;
    private Button rewriteToggle;
    private Button drawModeToggle;
    /**
     * The message shown above the Done and Cancel buttons; an empty component means no message is
     * drawn.
     */
    private Component status = Component.empty();

    public PainterSettingsScreen(ItemStack painter, InteractionHand hand) {
        super(Component.translatable("screen.mcteunofficial.painter.title"));
        this.painter = painter;
        this.hand = hand;
        // Read once here rather than in init, so values toggled before init runs again are kept.
        this.fill = PainterItem.isFillEnabled(painter);
        this.rewrite = PainterItem.isRewriteEnabled(painter);
        this.drawMode = PainterItem.getDrawMode(painter);
    }

    @Override
    protected void init() {
        // Anchors a 200-pixel-wide column at the screen centre. y is clamped to at least 24 so the
        // title drawn at y - 8 stays on screen: a height of 150 gives 75 - 90 = -15, which becomes
        // 24.
        int x = this.width / 2 - 100;
        int y = Math.max(24, this.height / 2 - 90);
        this.fillBlock = new EditBox(this.font, x, y + 20, 145, 20, Component.translatable("screen.mcteunofficial.painter.fill_block"));
        this.fillBlock.setValue(PainterItem.getFillBlock(this.painter));
        this.addRenderableWidget(this.fillBlock);
        // Fills the box beside it with the offhand block's id, or sets an error status.
        this.addRenderableWidget(Button.builder(Component.translatable("screen.mcteunofficial.painter.from_offhand"), b -> copyOffhand(this.fillBlock))
                .bounds(x + 150, y + 20, 50, 20)
                .build());

        this.rewriteBlock = new EditBox(this.font, x, y + 60, 145, 20, Component.translatable("screen.mcteunofficial.painter.rewrite_block"));
        this.rewriteBlock.setValue(PainterItem.getRewriteBlock(this.painter));
        this.addRenderableWidget(this.rewriteBlock);
        this.addRenderableWidget(Button.builder(Component.translatable("screen.mcteunofficial.painter.from_offhand"), b -> copyOffhand(this.rewriteBlock))
                .bounds(x + 150, y + 60, 50, 20)
                .build());

        // Each toggle flips its field and rebuilds its own label, because the label text is
        // computed once when the button is built.
        this.fillToggle = this.addRenderableWidget(Button.builder(this.fillLabel(), b -> {
            this.fill = !this.fill;
            b.setMessage(this.fillLabel());
        }).bounds(x, y + 88, 96, 20).build());
        this.rewriteToggle = this.addRenderableWidget(Button.builder(this.rewriteLabel(), b -> {
            this.rewrite = !this.rewrite;
            b.setMessage(this.rewriteLabel());
        }).bounds(x + 104, y + 88, 96, 20).build());
        this.drawModeToggle = this.addRenderableWidget(Button.builder(this.drawModeLabel(), b -> {
            // Cycles 0 to 1 and back to 0; drawModeLabel shows the surface text for 0 and the air
            // text for any other value.
            this.drawMode = (this.drawMode + 1) % 2;
            b.setMessage(this.drawModeLabel());
        }).bounds(x, y + 112, 130, 20).build());

        this.size = new EditBox(this.font, x + 138, y + 112, 62, 20, Component.translatable("screen.mcteunofficial.painter.size"));
        this.size.setValue(Integer.toString(PainterItem.getSize(this.painter)));
        this.addRenderableWidget(this.size);

        // Done closes the screen only when save succeeds; on invalid input it stays open and shows
        // the error.
        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> this.save())
                .bounds(this.width / 2 - 102, this.height - 30, 100, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> this.onClose())
                .bounds(this.width / 2 + 2, this.height - 30, 100, 20)
                .build());
    }

    private Component fillLabel() {
        return Component.translatable("screen.mcteunofficial.painter.fill", this.onOff(this.fill));
    }

    private Component rewriteLabel() {
        return Component.translatable("screen.mcteunofficial.painter.rewrite", this.onOff(this.rewrite));
    }

    private Component drawModeLabel() {
        return Component.translatable(this.drawMode == 0
                ? "screen.mcteunofficial.painter.draw_surface"
                : "screen.mcteunofficial.painter.draw_air");
    }

    private Component onOff(boolean value) {
        return Component.translatable(value ? "options.on" : "options.off");
    }

    /**
     * Does nothing when there is no client or player, for example while the world is not loaded. A
     * valid stack also clears any earlier error message.
     */
    private void copyOffhand(EditBox target) {
        if (this.minecraft == null || this.minecraft.player == null) {
            return;
        }
        ItemStack offhand = this.minecraft.player.getOffhandItem();
        if (BlockStateItemHelper.isBlockStack(offhand)) {
            target.setValue(BlockStateItemHelper.blockId(offhand));
            this.status = Component.empty();
        } else {
            this.status = Component.translatable("screen.mcteunofficial.painter.offhand_invalid");
        }
    }

    /**
     * Checks all input before anything is written, so an invalid block or size leaves both the
     * item and the server unchanged.
     */
    private void save() {
        String fillId = this.fillBlock.getValue().trim();
        String rewriteId = this.rewriteBlock.getValue().trim();
        // Both ids must deserialize to a block state; a null result for either one rejects the
        // save.
        if (FilterManager.deserializeBlockState(fillId, "") == null
                || FilterManager.deserializeBlockState(rewriteId, "") == null) {
            this.status = Component.translatable("screen.mcteunofficial.painter.invalid_block");
            return;
        }
        int brushSize;
        try {
            // Clamps the size into 1..32, so "50" becomes 32 and "0" or "-3" becomes 1. The text
            // is not trimmed, so "abc" or " 5" throws and is reported as an invalid size.
            brushSize = Math.max(1, Math.min(32, Integer.parseInt(this.size.getValue())));
        } catch (NumberFormatException exception) {
            this.status = Component.translatable("screen.mcteunofficial.painter.invalid_size");
            return;
        }

        // At least one of fill or rewrite must stay on, so turning both off saves with fill
        // enabled.
        if (!this.fill && !this.rewrite) {
            this.fill = true;
        }

        // The local stack is updated as well as the server, so the client sees the new values
        // before the server sends the stack back.
        PainterItem.setClientSettings(this.painter, fillId, rewriteId, this.fill, this.rewrite, this.drawMode, brushSize);
        PainterNetwork.sendUpdate(this.hand, fillId, rewriteId, this.fill, this.rewrite, this.drawMode, brushSize);
        if (this.minecraft != null) {
            this.minecraft.setScreen(null);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Recomputes the same anchor as init, so these labels line up with the widgets.
        int x = this.width / 2 - 100;
        int y = Math.max(24, this.height / 2 - 90);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, y - 8, 0xFFFFFFFF);
        graphics.drawString(this.font, Component.translatable("screen.mcteunofficial.painter.fill_block"), x, y + 8, 0xFFE0E0E0);
        graphics.drawString(this.font, Component.translatable("screen.mcteunofficial.painter.rewrite_block"), x, y + 48, 0xFFE0E0E0);
        graphics.drawString(this.font, Component.translatable("screen.mcteunofficial.painter.size"), x + 140, y + 101, 0xFFE0E0E0);
        // Only a non-empty status is drawn, in light red.
        if (!this.status.getString().isEmpty()) {
            graphics.drawCenteredString(this.font, this.status, this.width / 2, this.height - 48, 0xFFFF8080);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
