/*
 * An overlay screen for editing the block-state properties stored on an item stack. It keeps its
 * own copy of the stack. Each property button steps that property to its next value, writes it
 * back through withProperty, passes a copy to onChanged and rebuilds the widgets so the labels
 * update. render draws the parent dimmed beneath a panel that shows the block id and the property
 * names next to their buttons.
 */
package com.rensavan.mcteunofficial;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockStateMenuScreen extends Screen {
    private final Screen parent;
    /**
     * Called after every click with the updated stack, not only when the screen closes.
     */
    private final Consumer<ItemStack> onChanged;
    private ItemStack stack;

    public BlockStateMenuScreen(Screen parent, ItemStack stack, Consumer<ItemStack> onChanged) {
        super(Component.literal("Block State"));
        this.parent = parent;
        // Copied so that edits stay local until they are passed to onChanged.
        this.stack = stack.copy();
        this.onChanged = onChanged;
    }

    @Override
    protected void init() {
        // Must match render: the first button's top is 32 + 30 = 62, and render draws the first
        // name at 24 + 40 + 5 = 69, inside that button's height of 18.
        int panelW = 260;
        int x = Math.max(8, (width - panelW) / 2);
        int y = 32;
        int row = 22;

        BlockState state = BlockStateItemHelper.stateOf(stack);
        // Lists every property of the block, including ones that are not stored on the stack,
        // which show their default values.
        List<Property<?>> properties = new ArrayList<>(state.getBlock().getStateDefinition().getProperties());
        for (int i = 0; i < properties.size(); i++) {
            Property<?> property = properties.get(i);
            int by = y + 30 + i * row;
            addRenderableWidget(Button.builder(valueText(state, property), button -> cycleProperty(property))
                .bounds(x + 112, by, panelW - 120, 18)
                .build());
        }

        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose())
            .bounds(x + panelW - 70, height - 28, 60, 18)
            .build());
    }

    /**
     * Raw types are used because the property's value type is unknown here. With four values and
     * the current one at index 3, (3 + 1) % 4 = 0 wraps to the first value.
     */
    private void cycleProperty(Property property) {
        BlockState state = BlockStateItemHelper.stateOf(stack);
        Comparable current = state.getValue(property);
        List<Comparable> values = new ArrayList<>(property.getPossibleValues());
        int nextIndex = (values.indexOf(current) + 1) % values.size();
        stack = BlockStateItemHelper.withProperty(stack, property, values.get(nextIndex));
        onChanged.accept(stack.copy());
        // Rebuilding runs init again, so the buttons are recreated with labels read from the new
        // stack.
        rebuildWidgets();
    }

    private static Component valueText(BlockState state, Property property) {
        var value = state.getValue(property);
        // property.getName(value) gives the value's serialized name, for example "north" rather
        // than the enum constant.
        return Component.literal(property.getName() + " = " + property.getName(value));
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The parent gets mouse coordinates of -1 so it shows no hover effects behind the overlay.
        parent.render(guiGraphics, -1, -1, partialTick);
        guiGraphics.fill(0, 0, width, height, 0x88000000);
        int panelW = 260;
        // The panel is 74 pixels plus 22 per property, capped at the screen height minus 30.
        int panelH = Math.min(height - 30, 74 + BlockStateItemHelper.stateOf(stack).getBlock().getStateDefinition().getProperties().size() * 22);
        int x = Math.max(8, (width - panelW) / 2);
        int y = 24;
        guiGraphics.fill(x, y, x + panelW, y + panelH, 0xEE101010);
        guiGraphics.drawString(font, BlockStateItemHelper.blockId(stack), x + 10, y + 10, 0xFFFFFF, false);

        int rowY = y + 40;
        for (Property<?> property : BlockStateItemHelper.stateOf(stack).getBlock().getStateDefinition().getProperties()) {
            guiGraphics.drawString(font, property.getName(), x + 10, rowY + 5, 0xD8D8D8, false);
            rowY += 22;
        }
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // Closing goes back to the parent screen instead of leaving the game's GUI.
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
