/*
 * Client-side editor screen that keeps two selection corners, lets the user edit them with number
 * fields and paired "<"/">" buttons, and sends fill, replace, filter, clone, rotate, mirror,
 * entity removal, miniature and schematic actions to static handlers using those corners. The
 * corners are read from and written back to the static pos1/pos2 on MCTEUnoffficialClient, so
 * edits made here remain after the screen closes. Text responders re-parse the corner fields on
 * every change and refresh the clone preview, and closing the screen clears the preview boxes. The
 * fill and replace slots are loaded by picking an item off the drawn hotbar and clicking a slot,
 * which swaps it with the item carried under the cursor.
 */
package com.rensavan.mcteunofficial;

import com.rensavan.mcteunofficial.filter.FilterManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

public class AdvancedEditorScreen extends Screen {
    private static final int FIELD_W = 40;
    private static final int HOTBAR_SLOT = 20;
    private static final int HOTBAR_WIDTH = 182;
    private static final int HOTBAR_HEIGHT = 22;
    private static final ResourceLocation HOTBAR_SPRITE = ResourceLocation.withDefaultNamespace("hud/hotbar");
    private static final ResourceLocation HOTBAR_SELECTION_SPRITE = ResourceLocation.withDefaultNamespace("hud/hotbar_selection");
    /**
     * Fields are registered with addWidget only, so they receive input but are not in the
     * renderable list; render must draw each one itself.
     */
    private EditBox startX, startY, startZ, endX, endY, endZ;
    private EditBox cloneX, cloneY, cloneZ, cloneRepeat, miniatureName;
    /**
     * The two slot stacks hold one-item copies taken from the hotbar, and carriedStack is the item
     * drawn at the cursor. ItemStack.EMPTY marks an empty slot.
     */
    private ItemStack fillSlotStack = ItemStack.EMPTY, replaceSlotStack = ItemStack.EMPTY, carriedStack = ItemStack.EMPTY;
    private Button filterButton;
    private Button scaleButton;
    private BlockPos pos1, pos2;
    private String selectedFilter = "Fill";
    private float miniatureScale;
    private int rowHeight;
    private int startRowY, endRowY, actionRowY, rightColumnX, miniatureRowY;

    /**
     * The corners are copied from the shared client state and may be null until the player has set
     * them.
     */
    public AdvancedEditorScreen() {
        super(Component.translatable("screen.mcteunofficial.editor.title"));
        this.pos1 = MCTEUnoffficialClient.pos1;
        this.pos2 = MCTEUnoffficialClient.pos2;
        miniatureScale = 1.0f;
    }

    @Override protected void init() {
        clearWidgets();
        // Sizes rows so about 13 of them fit in the height after 32px of margins, clamped to
        // 16..20. For example, height 240 gives 208/13 = 16, height 480 gives 34 clamped to 20,
        // and height 200 gives 12 raised to 16.
        rowHeight = Math.max(16, Math.min(20, (this.height - 20 - 12) / 13));
        startRowY = 10;
        // Each corner block is three rows plus a 10px gap. With rowHeight 20 the start rows sit at
        // y 10, the end rows at 80 and the action rows at 150.
        endRowY = startRowY + rowHeight * 3 + 10;
        actionRowY = endRowY + rowHeight * 3 + 10;
        // Keeps the right column 90px from the right edge but never left of x 100.
        rightColumnX = Math.max(100, this.width - 90);
        // Puts the miniature rows nine rows down, below the four clone fields, the clone button
        // row and the three rotate/mirror rows.
        miniatureRowY = startRowY + rowHeight * 9;

        // The start and end arrows step the stored corner by one block and then rewrite the
        // fields. They do not edit the field text directly.
        startX = coordinate(10, startRowY, value(pos1, 0), "Start X", () -> adjustStart(0, -1), () -> adjustStart(0, 1));
        startY = coordinate(10, startRowY + rowHeight, value(pos1, 1), "Start Y", () -> adjustStart(1, -1), () -> adjustStart(1, 1));
        startZ = coordinate(10, startRowY + rowHeight * 2, value(pos1, 2), "Start Z", () -> adjustStart(2, -1), () -> adjustStart(2, 1));
        endX = coordinate(10, endRowY, value(pos2, 0), "End X", () -> adjustEnd(0, -1), () -> adjustEnd(0, 1));
        endY = coordinate(10, endRowY + rowHeight, value(pos2, 1), "End Y", () -> adjustEnd(1, -1), () -> adjustEnd(1, 1));
        endZ = coordinate(10, endRowY + rowHeight * 2, value(pos2, 2), "End Z", () -> adjustEnd(2, -1), () -> adjustEnd(2, 1));

        // The clone offsets start at 0, the repeat count at 1, and their arrows step the field
        // text itself.
        cloneX = coordinate(rightColumnX, startRowY, "0", "Clone X", () -> adjustClone(cloneX, -1), () -> adjustClone(cloneX, 1));
        cloneY = coordinate(rightColumnX, startRowY + rowHeight, "0", "Clone Y", () -> adjustClone(cloneY, -1), () -> adjustClone(cloneY, 1));
        cloneZ = coordinate(rightColumnX, startRowY + rowHeight * 2, "0", "Clone Z", () -> adjustClone(cloneZ, -1), () -> adjustClone(cloneZ, 1));
        cloneRepeat = coordinate(rightColumnX, startRowY + rowHeight * 3, "1", "Repeat", () -> adjustRepeat(-1), () -> adjustRepeat(1));

        // Labels that begin with "screen." are treated as translation keys and all others as
        // literal text (see addButton).
        addButton(10, actionRowY, 60, rowHeight, "screen.mcteunofficial.editor.fill_execute", b -> executeFill());
        addButton(10, actionRowY + rowHeight, 60, rowHeight, "screen.mcteunofficial.editor.replace_execute", b -> executeReplace());
        // The reference is kept so the filter-selection callback can relabel this button with the
        // chosen name.
        filterButton = addButton(10, actionRowY + rowHeight * 2, 60, rowHeight, selectedFilter, b -> openFilterMenu());
        addButton(70, actionRowY + rowHeight * 2, 20, rowHeight, "Do", b -> executeSelectedFilter());
        addButton(10, actionRowY + rowHeight * 3, 80, rowHeight, "screen.mcteunofficial.editor.delete_entity", b -> executeDeleteEntity());
        int cloneActionY = startRowY + rowHeight * 4;
        int transformY = startRowY + rowHeight * 5;
        addButton(rightColumnX, cloneActionY, 80, rowHeight, "screen.mcteunofficial.editor.clone", b -> executeClone());
        // The three rotate and three mirror rows pass axis 0, 1 and 2, lining up with the green
        // X/Y/Z labels drawn beside them.
        addButton(rightColumnX, transformY, 40, rowHeight, "Rotate", b -> executeRotate(0));
        addButton(rightColumnX, transformY + rowHeight, 40, rowHeight, "Rotate", b -> executeRotate(1));
        addButton(rightColumnX, transformY + rowHeight * 2, 40, rowHeight, "Rotate", b -> executeRotate(2));
        addButton(rightColumnX + 40, transformY, 40, rowHeight, "Mirror", b -> executeMirror(0));
        addButton(rightColumnX + 40, transformY + rowHeight, 40, rowHeight, "Mirror", b -> executeMirror(1));
        addButton(rightColumnX + 40, transformY + rowHeight * 2, 40, rowHeight, "Mirror", b -> executeMirror(2));
        scaleButton = addButton(rightColumnX, miniatureRowY, 40, rowHeight, formatScale(miniatureScale), b -> cycleScale());
        addButton(rightColumnX + 40, miniatureRowY, 40, rowHeight, "Miniature", b -> executeMiniature());
        addButton(rightColumnX, miniatureRowY + rowHeight, 40, rowHeight, "Export", b -> executeExport());
        addButton(rightColumnX + 40, miniatureRowY + rowHeight, 40, rowHeight, "Import", b -> executeImport());
        addButton(rightColumnX, miniatureRowY + rowHeight * 2, 80, rowHeight, "Legacy", b -> executeExportLegacy());
        // The name box starts from the shared miniature settings and shows "Miniature" when no
        // name has been saved.
        miniatureName = new EditBox(font, rightColumnX, miniatureRowY + rowHeight * 3, 80, rowHeight, Component.translatable("screen.mcteunofficial.editor.name"));
        miniatureName.setValue(PlacedMiniatureManager.currentSettings.displayName == null ? "Miniature" : PlacedMiniatureManager.currentSettings.displayName);
        addWidget(miniatureName);
        // "Adv" opens the advanced fill screen only when both corners are set, and otherwise does
        // nothing.
        addButton(90, actionRowY, 20, rowHeight, "Adv", b -> { if (hasSelection()) minecraft.setScreen(new AdvancedFillScreen(pos1, pos2)); });
    }

    /**
     * Lays out an 80px-wide control: a 20px "<" at x, a 40px field at x+20 and a 20px ">" at x+60.
     * The responder is attached after setValue so the initial text does not fire it; during init,
     * later fields such as startY do not exist yet, and syncSelection would reach them.
     */
    private EditBox coordinate(int x, int y, String initial, String hint, Runnable minus, Runnable plus) {
        addRenderableWidget(Button.builder(Component.literal("<"), b -> minus.run()).bounds(x, y, 20, rowHeight).build());
        EditBox field = new EditBox(font, x + 20, y, FIELD_W, rowHeight, Component.literal(hint));
        field.setValue(initial);
        field.setResponder(s -> { syncSelection(); updateClonePreview(); });
        addWidget(field);
        addRenderableWidget(Button.builder(Component.literal(">"), b -> plus.run()).bounds(x + 60, y, 20, rowHeight).build());
        return field;
    }

    private Button addButton(int x, int y, int width, int height, String label, Button.OnPress action) {
        Button button = Button.builder(label.startsWith("screen.") ? Component.translatable(label) : Component.literal(label), action).bounds(x, y, width, height).build();
        addRenderableWidget(button);
        return button;
    }

    /**
     * Axis 0 is X, 1 is Y, and any other value is Z. A null corner shows as "0".
     */
    private static String value(BlockPos pos, int axis) {
        if (pos == null) return "0";
        return String.valueOf(axis == 0 ? pos.getX() : axis == 1 ? pos.getY() : pos.getZ());
    }

    /**
     * Empty, partial ("-") or out-of-range text returns the fallback instead of throwing.
     */
    private int number(EditBox field, int fallback) {
        try { return Integer.parseInt(field.getValue()); } catch (NumberFormatException ignored) { return fallback; }
    }

    /**
     * A missing start corner is treated as the origin, so pressing ">" on X with no selection
     * makes the corner (1,0,0). The shared copy is updated before the fields are rewritten.
     */
    private void adjustStart(int axis, int delta) {
        BlockPos p = pos1 == null ? new BlockPos(0, 0, 0) : pos1;
        int[] c = {p.getX(), p.getY(), p.getZ()};
        c[axis] += delta;
        pos1 = new BlockPos(c[0], c[1], c[2]);
        MCTEUnoffficialClient.pos1 = pos1;
        updateSelectionFields();
    }

    private void adjustEnd(int axis, int delta) {
        BlockPos p = pos2 == null ? new BlockPos(0, 0, 0) : pos2;
        int[] c = {p.getX(), p.getY(), p.getZ()};
        c[axis] += delta;
        pos2 = new BlockPos(c[0], c[1], c[2]);
        MCTEUnoffficialClient.pos2 = pos2;
        updateSelectionFields();
    }

    /**
     * Unparseable text counts as 0. setValue also fires the responder, which refreshes the preview
     * once before the explicit call here.
     */
    private void adjustClone(EditBox field, int delta) {
        field.setValue(String.valueOf(number(field, 0) + delta));
        updateClonePreview();
    }

    private void adjustRepeat(int delta) {
        // Keeps the repeat count in 0..64, using 1 as the base when the text is unparseable. For
        // example, "abc" with +1 gives 2, and "64" with +1 stays 64.
        int repeat = Math.max(0, Math.min(64, number(cloneRepeat, 1) + delta));
        cloneRepeat.setValue(String.valueOf(repeat));
        updateClonePreview();
    }

    /**
     * Each corner is replaced only when all three of its fields parse, so a half-typed value
     * leaves that corner as it was. The two corners update independently.
     */
    private void syncSelection() {
        try { pos1 = new BlockPos(Integer.parseInt(startX.getValue()), Integer.parseInt(startY.getValue()), Integer.parseInt(startZ.getValue())); MCTEUnoffficialClient.pos1 = pos1; } catch (NumberFormatException ignored) {}
        try { pos2 = new BlockPos(Integer.parseInt(endX.getValue()), Integer.parseInt(endY.getValue()), Integer.parseInt(endZ.getValue())); MCTEUnoffficialClient.pos2 = pos2; } catch (NumberFormatException ignored) {}
    }

    private void updateSelectionFields() {
        BlockPos start = pos1, end = pos2; // setValue の responder が pos1 / pos2 を書き戻すため先に読む
        // Each setValue triggers a sync that mixes new and old axes (after startX is set, startY
        // is still old). The last setValue of each trio leaves the corner whole again.
        if (start != null) { startX.setValue(value(start, 0)); startY.setValue(value(start, 1)); startZ.setValue(value(start, 2)); }
        if (end != null) { endX.setValue(value(end, 0)); endY.setValue(value(end, 1)); endZ.setValue(value(end, 2)); }
    }

    private boolean hasSelection() { return pos1 != null && pos2 != null; }

    /**
     * The fill slot stack takes priority; the main-hand variant is used only when that slot is
     * empty.
     */
    private void executeFill() {
        if (!hasSelection()) return;
        if (!fillSlotStack.isEmpty()) BlockFillHandler.executeFillWithStack(pos1, pos2, fillSlotStack);
        else BlockFillHandler.executeFillWithMainHand(pos1, pos2);
    }

    private void executeReplace() {
        if (!hasSelection()) return;
        // The slot stacks are used only when both slots are filled. If either one is empty, the
        // main-hand/off-hand handler variant runs instead.
        if (!fillSlotStack.isEmpty() && !replaceSlotStack.isEmpty()) BlockReplaceHandler.executeReplaceWithStacks(pos1, pos2, fillSlotStack, replaceSlotStack);
        else BlockReplaceHandler.executeReplaceMainToOff(pos1, pos2);
    }

    private void openFilterMenu() {
        FilterManager.INSTANCE.initClientFilters();
        // The chosen filter name is stored and shown on the filter button, and this screen is
        // passed as the parent.
        minecraft.setScreen(new FilterSettingScreen(this, name -> { selectedFilter = name; if (filterButton != null) filterButton.setMessage(Component.literal(name)); }));
    }

    private void executeSelectedFilter() {
        if (!hasSelection()) return;
        FilterManager.INSTANCE.initClientFilters();
        // "Fill" is the default name and runs the slot-aware fill above. Any other name goes to
        // FilterHandler, which is given only the name.
        if ("Fill".equals(selectedFilter)) executeFill();
        else FilterHandler.executeFilter(selectedFilter);
    }

    private void executeDeleteEntity() { if (hasSelection()) EntityDeleteHandler.deleteEntitiesInArea(pos1, pos2); }

    private void executeClone() {
        if (!hasSelection()) return;
        // The repeat count is clamped again here because typed text can fall outside 0..64.
        BlockCopyHandler.executeCopy(pos1, pos2, number(cloneX, 0), number(cloneY, 0), number(cloneZ, 0), Math.max(0, Math.min(64, number(cloneRepeat, 1))));
    }

    private void executeRotate(int axis) { if (hasSelection()) BlockTransformHandler.executeRotate(pos1, pos2, axis); }
    private void executeMirror(int axis) { if (hasSelection()) BlockTransformHandler.executeMirror(pos1, pos2, axis); }

    private void cycleScale() {
        // Halves the scale on each press: 1, 0.5, ... down to 1/64. The next press would reach
        // 1/128, so it wraps to 64 and continues 32, 16, and so on. The new value is saved to the
        // shared settings at once.
        miniatureScale *= 0.5f;
        if (miniatureScale < 1.0f / 64.0f) miniatureScale = 64.0f;
        PlacedMiniatureManager.currentSettings.scale = miniatureScale;
        scaleButton.setMessage(Component.literal(formatScale(miniatureScale)));
    }

    /**
     * Whole values print without a decimal point, so 64 shows as "64" and 0.5 shows as "0.5".
     */
    private static String formatScale(float value) { return value == (int)value ? Integer.toString((int)value) : Float.toString(value); }
    private String miniatureName() { return miniatureName != null && !miniatureName.getValue().isBlank() ? miniatureName.getValue() : "Miniature"; }

    private void executeMiniature() {
        if (!hasSelection()) return;
        // The scale and name are saved to the shared settings; init reads the saved name back the
        // next time the screen opens.
        PlacedMiniatureManager.currentSettings.scale = miniatureScale;
        PlacedMiniatureManager.currentSettings.displayName = miniatureName();
        MiniatureHandler.createMiniature(pos1, pos2, miniatureName());
    }

    private void executeExport() { if (hasSelection()) SchematicHandler.exportSchematic(pos1, pos2); }
    private void executeExportLegacy() { if (hasSelection()) SchematicHandler.exportSchematicLegacy(pos1, pos2); }
    private void executeImport() { SchematicHandler.importSchematic(); }
    /**
     * The preview gets the raw field text and is cleared whenever either corner is missing.
     */
    private void updateClonePreview() { if (hasSelection()) CopyPreviewRenderer.updateFromUI(pos1, pos2, cloneX.getValue(), cloneY.getValue(), cloneZ.getValue(), cloneRepeat.getValue()); else CopyPreviewRenderer.clearPreviewBoxes(); }

    private void drawLabels(GuiGraphics g) {
        g.drawString(this.font, "Start", 37, startRowY - 10, 0xFFFF0000, true);
        g.drawString(this.font, "End", 40, endRowY - 10, 0xFF5555FF, true);
        g.drawString(this.font, "Clone", rightColumnX + 26, startRowY - 10, 0xFFFFFF55, true);
        String[] axes = {"X", "Y", "Z"};
        for (int i = 0; i < 3; i++) {
            g.drawString(this.font, axes[i], 5, startRowY + 5 + i * rowHeight, 0xFFFF5555, true);
            g.drawString(this.font, axes[i], 5, endRowY + 5 + i * rowHeight, 0xFF5555FF, true);
        }
        String[] cloneAxes = {"X", "Y", "Z", "R"};
        for (int i = 0; i < 4; i++) g.drawString(this.font, cloneAxes[i], rightColumnX - 5, startRowY + 5 + i * rowHeight, 0xFFFFFF55, true);
        for (int i = 0; i < 3; i++) g.drawString(this.font, axes[i], rightColumnX - 5, startRowY + rowHeight * 5 + 5 + i * rowHeight, 0xFF55FF55, true);
        if (hasSelection()) {
            // Shows inclusive block counts per axis. For example, corners at x 3 and x 7 give
            // "X:5".
            g.drawString(this.font, "X:" + (Math.abs(pos1.getX() - pos2.getX()) + 1), 102, 0, 0xFFFFFFFF);
            g.drawString(this.font, "Y:" + (Math.abs(pos1.getY() - pos2.getY()) + 1), 102, 10, 0xFFFFFFFF);
            g.drawString(this.font, "Z:" + (Math.abs(pos1.getZ() - pos2.getZ()) + 1), 102, 20, 0xFFFFFFFF);
        }
    }

    /**
     * Darkens a side panel on each edge, one third of the width capped at 100px. When a panel is
     * wider than 30px, a second translucent layer is drawn over its innermost 30px.
     */
    private void drawOldBackground(GuiGraphics g) {
        int edge = Math.min(100, this.width / 3);
        g.fill(0, 0, edge, this.height, 0xC0101010);
        g.fill(this.width - edge, 0, this.width, this.height, 0xC0101010);
        if (edge > 30) {
            g.fill(edge - 30, 0, edge, this.height, 0x70101010);
            g.fill(this.width - edge, 0, this.width - edge + 30, this.height, 0x70101010);
        }
    }

    /**
     * Draws the 182x22 hotbar sprite centred at the bottom and the 24x23 selection frame, which
     * starts 92px left of centre and one pixel higher. Items are drawn 20px apart, starting 88px
     * left of centre.
     */
    private void drawHotbar(GuiGraphics g) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        int centerX = this.width / 2;
        int backgroundX = centerX - HOTBAR_WIDTH / 2;
        int backgroundY = this.height - HOTBAR_HEIGHT;
        g.blitSprite(HOTBAR_SPRITE, backgroundX, backgroundY, HOTBAR_WIDTH, HOTBAR_HEIGHT);
        int selected = mc.player.getInventory().selected;
        g.blitSprite(HOTBAR_SELECTION_SPRITE, centerX - 92 + selected * HOTBAR_SLOT, backgroundY - 1, 24, 23);
        for (int i = 0; i < 9; i++) {
            ItemStack stack = mc.player.getInventory().getItem(i);
            if (stack.isEmpty()) continue;
            int itemX = centerX - 88 + i * HOTBAR_SLOT;
            int itemY = this.height - 19;
            g.renderItem(stack, itemX, itemY);
            g.renderItemDecorations(this.font, stack, itemX, itemY);
        }
    }

    /**
     * Draws a 20px-wide slot that is rowHeight tall, with the item centred vertically. With
     * rowHeight 20 the item sits 2px below the top; at 16 it sits flush.
     */
    private void drawEditorSlot(GuiGraphics g, int x, int y, ItemStack stack) {
        g.fill(x, y, x + HOTBAR_SLOT, y + rowHeight, 0xFF202020);
        g.fill(x + 1, y + 1, x + HOTBAR_SLOT - 1, y + rowHeight - 1, 0xFF606060);
        if (!stack.isEmpty()) {
            int itemY = y + Math.max(0, (rowHeight - 16) / 2);
            g.renderItem(stack, x + 2, itemY);
            g.renderItemDecorations(this.font, stack, x + 2, itemY);
        }
    }

    /**
     * Order matters: background, labels, slots and fields come first, then buttons through
     * super.render, then the hotbar, and last the carried item. It is offset by 8 so its 16px icon
     * is centred on the cursor.
     */
    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        drawOldBackground(g);
        drawLabels(g);
        drawEditorSlot(g, 70, actionRowY, fillSlotStack);
        drawEditorSlot(g, 70, actionRowY + rowHeight, replaceSlotStack);
        startX.render(g, mouseX, mouseY, partialTick); startY.render(g, mouseX, mouseY, partialTick); startZ.render(g, mouseX, mouseY, partialTick);
        endX.render(g, mouseX, mouseY, partialTick); endY.render(g, mouseX, mouseY, partialTick); endZ.render(g, mouseX, mouseY, partialTick);
        cloneX.render(g, mouseX, mouseY, partialTick); cloneY.render(g, mouseX, mouseY, partialTick); cloneZ.render(g, mouseX, mouseY, partialTick); cloneRepeat.render(g, mouseX, mouseY, partialTick); miniatureName.render(g, mouseX, mouseY, partialTick);
        super.render(g, mouseX, mouseY, partialTick);
        drawHotbar(g);
        if (!carriedStack.isEmpty()) {
            g.renderItem(carriedStack, mouseX - 8, mouseY - 8);
            g.renderItemDecorations(this.font, carriedStack, mouseX - 8, mouseY - 8);
        }
    }

    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The fill slot covers x 70..90 on the first action row, and the replace slot covers the
        // row below it.
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && mouseX >= 70 && mouseX < 90 && mouseY >= actionRowY && mouseY < actionRowY + rowHeight) { swapEditorSlot(true); return true; }
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && mouseX >= 70 && mouseX < 90 && mouseY >= actionRowY + rowHeight && mouseY < actionRowY + rowHeight * 2) { swapEditorSlot(false); return true; }
        // The hotbar hit area is 180px wide, starting 90px left of centre. The slot index is the
        // offset divided by 20, so a click 45px in picks slot 2, and every in-range click maps to
        // 0..8.
        int x0 = this.width / 2 - 90, y0 = this.height - HOTBAR_HEIGHT;
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && mouseY >= y0 && mouseY < this.height && mouseX >= x0 && mouseX < x0 + 180 && minecraft != null && minecraft.player != null) {
            int slot = (int)((mouseX - x0) / HOTBAR_SLOT);
            ItemStack stack = minecraft.player.getInventory().getItem(slot);
            // Only a one-item copy is carried and the inventory is left unchanged. Clicking an
            // empty hotbar slot clears the carried item.
            carriedStack = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
            return true;
        }
        // Right-clicking a slot that holds a block opens a block-state menu whose callback
        // replaces that slot's stack.
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT && mouseX >= 70 && mouseX < 90 && mouseY >= actionRowY && mouseY < actionRowY + rowHeight && BlockStateItemHelper.isBlockStack(fillSlotStack)) { minecraft.setScreen(new BlockStateMenuScreen(this, fillSlotStack, s -> fillSlotStack = s)); return true; }
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT && mouseX >= 70 && mouseX < 90 && mouseY >= actionRowY + rowHeight && mouseY < actionRowY + rowHeight * 2 && BlockStateItemHelper.isBlockStack(replaceSlotStack)) { minecraft.setScreen(new BlockStateMenuScreen(this, replaceSlotStack, s -> replaceSlotStack = s)); return true; }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * With nothing carried, the slot's item is picked up and the slot is emptied. Otherwise the
     * carried item goes into the slot and the old content, which may be empty, becomes the carried
     * item.
     */
    private void swapEditorSlot(boolean fill) {
        ItemStack current = fill ? fillSlotStack : replaceSlotStack;
        if (carriedStack.isEmpty()) {
            carriedStack = current;
            if (fill) fillSlotStack = ItemStack.EMPTY; else replaceSlotStack = ItemStack.EMPTY;
        } else {
            if (fill) fillSlotStack = carriedStack; else replaceSlotStack = carriedStack;
            carriedStack = current;
        }
    }

    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter commits the typed corners and is consumed, so it is not passed on to the base
        // screen.
        if (keyCode == GLFW.GLFW_KEY_ENTER) { syncSelection(); return true; }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
    @Override public void onClose() { CopyPreviewRenderer.clearPreviewBoxes(); super.onClose(); }
    /**
     * Returning false keeps the game running while the editor is open.
     */
    @Override public boolean isPauseScreen() { return false; }

    /**
     * The default background and blur are suppressed so the world stays visible; drawOldBackground
     * supplies the only shading.
     */
    @Override public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}
    @Override protected void renderBlurredBackground(float partialTick) {}
}
