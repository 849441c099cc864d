/*
 * Shows the client filters on a two-pane screen: filter names on the left and, on the right, one
 * widget per configuration parameter of the selected filter, with execute and cancel buttons along
 * the bottom. The filter list is copied once when the screen is built, and selectedIndex is its
 * only selection state. Each click that changes the selection rebuilds every widget through
 * buildPanes. render draws the parameter labels with the same start row and row spacing, so they
 * line up with those widgets. Parameter widgets write into the filter's config objects as they
 * change, and execute runs the filter by name.
 */
package com.rensavan.mcteunofficial;

import com.rensavan.mcteunofficial.filter.CfgParameter;
import com.rensavan.mcteunofficial.filter.EditFilterBase;
import com.rensavan.mcteunofficial.filter.FilterConfig;
import com.rensavan.mcteunofficial.filter.FilterManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class FilterSettingScreen extends Screen {

    /**
     * Width of each filter name button. With SETTING_W and PAD it places the right pane at 5 + 100
     * + 18 + 2*5 = 133.
     */
    private static final int LIST_W = 100;
    private static final int SETTING_W = 18;
    private static final int PAD = 5;
    /**
     * Vertical step per row; widgets are 17 high, which leaves a 1-pixel gap between rows.
     */
    private static final int ROW_H = 18;

    /**
     * Filled once in the constructor, so filters registered later are not listed until a new
     * screen is opened.
     */
    private final List<EditFilterBase> filters = new ArrayList<>();
    private final Screen parentScreen;
    /**
     * When non-null, clicking a filter name reports that name here and closes the screen. When
     * null, the click only selects the filter.
     */
    private final java.util.function.Consumer<String> selectionCallback;
    /**
     * Index into filters; it is read only when the list is non-empty.
     */
    private int selectedIndex = 0;

    /**
     * Boxes are added with addWidget, which handles input but does not draw them, so render draws
     * them from this list. The list is cleared on every rebuild so that old boxes are not drawn.
     */
    private final List<EditBox> paramBoxes = new ArrayList<>();

    public FilterSettingScreen() {
        this(null, null);
    }

    public FilterSettingScreen(Screen parentScreen,
                               java.util.function.Consumer<String> selectionCallback) {
        super(Component.translatable("screen.mcteunofficial.filter.title"));
        this.parentScreen = parentScreen;
        this.selectionCallback = selectionCallback;
        filters.addAll(FilterManager.INSTANCE.getClientFilters());
    }

    @Override
    protected void init() {
        // init runs on open and on resize, so the layout is rebuilt against the current width and
        // height.
        buildPanes();
    }

    private void buildPanes() {
        // Both widgets and paramBoxes must be cleared before re-adding; otherwise each rebuild
        // would stack duplicate widgets.
        clearWidgets();
        paramBoxes.clear();

        int listX = PAD;
        // Start row 23 must match py in render, or the labels drift from their widgets.
        int listY = 23;

        // Left pane: filter list with a settings button per row
        for (int i = 0; i < filters.size(); i++) {
            final int idx = i;
            final EditFilterBase f = filters.get(i);
            // The selected row is white and the rest are gray; the rebuild after a click is what
            // updates these colours.
            int color = i == selectedIndex ? 0xFFFFFF : 0xAAAAAA;
            addRenderableWidget(Button.builder(
                    Component.literal(f.getFilterName()).withColor(color),
                    b -> {
                        selectedIndex = idx;
                        if (selectionCallback != null) {
                            selectionCallback.accept(f.getFilterName());
                            // In picker mode, closing returns to the parent screen right after the
                            // callback receives the name.
                            onClose();
                        } else {
                            buildPanes();
                        }
                    }
            ).bounds(listX, listY + i * ROW_H, LIST_W, 17).build());
            addRenderableWidget(Button.builder(
                    Component.literal("*"),
                    b -> {
                        // The "*" button selects the filter without calling the callback, so
                        // settings can still be edited in picker mode.
                        selectedIndex = idx;
                        buildPanes();
                    }
            ).bounds(listX + LIST_W, listY + i * ROW_H, SETTING_W, 17).build());
        }

        // Right pane: settings + execute/cancel
        if (!filters.isEmpty()) {
            EditFilterBase sel = filters.get(selectedIndex);
            FilterConfig cfg = sel.getCfg();

            int rightX = PAD + LIST_W + SETTING_W + 2 * PAD;
            int lblW = 60;
            int boxX = rightX + lblW;
            // The box fills the rest of the width, but never less than 40. For example, width 320
            // gives boxX 193 and boxW 320 - 193 - 5 = 122.
            int boxW = Math.max(40, width - boxX - PAD);
            int py = listY;

            // render walks the same parameters map in the same way, so row i here pairs with label
            // i there.
            for (CfgParameter<?> param : cfg.parameters.values()) {
                if (param.type == CfgParameter.ParameterType.STRING_LIST) {
                    var sp = (CfgParameter.CfgParameterString) param;
                    // The index is kept in a one-element array so both arrow lambdas can share and
                    // change it. If the current value is not in the option list, cycling starts
                    // from option 0.
                    int[] idxHolder = {findOptionIndex(sp.list, sp.getValue())};
                    EditBox box = new EditBox(font, boxX, py, boxW, 17,
                            Component.literal(param.name));
                    box.setValue(sp.getValue());
                    // The box is read-only, so the value changes only through the arrow buttons.
                    box.setEditable(false);
                    paramBoxes.add(box);
                    addWidget(box);
                    addRenderableWidget(Button.builder(Component.literal("<"), b -> {
                        // Adding length before the modulo keeps the result non-negative. With 3
                        // options, stepping back from 0 gives (0 - 1 + 3) % 3 = 2.
                        idxHolder[0] = (idxHolder[0] - 1 + sp.list.length) % sp.list.length;
                        sp.setValue(sp.list[idxHolder[0]]);
                        box.setValue(sp.getValue());
                    }).bounds(boxX - 18, py, 17, 17).build());
                    addRenderableWidget(Button.builder(Component.literal(">"), b -> {
                        idxHolder[0] = (idxHolder[0] + 1) % sp.list.length;
                        sp.setValue(sp.list[idxHolder[0]]);
                        box.setValue(sp.getValue());
                    }).bounds(boxX + boxW + 1, py, 17, 17).build());
                } else if (param.type == CfgParameter.ParameterType.BOOLEAN) {
                    var bp = (CfgParameter.CfgParameterBoolean) param;
                    // The lambda needs the button it belongs to, which does not exist yet when the
                    // lambda is written, so it goes through this holder that is filled in after
                    // build().
                    Button[] btnHolder = new Button[1];
                    Button btn = Button.builder(
                            Component.literal(bp.getValue() ? "true" : "false"),
                            b -> {
                                // Toggles by passing the opposite value as text, then relabels the
                                // button to match.
                                bp.setValue(bp.getValue() ? "false" : "true");
                                btnHolder[0].setMessage(
                                        Component.literal(bp.getValue() ? "true" : "false"));
                            }
                    ).bounds(boxX, py, boxW, 17).build();
                    btnHolder[0] = btn;
                    addRenderableWidget(btn);
                } else {
                    EditBox box = new EditBox(font, boxX, py, boxW, 17,
                            Component.literal(param.name));
                    box.setValue(param.serialize());
                    // Every keystroke is passed straight to the parameter's setValue, so edits
                    // take effect without a save step.
                    box.setResponder(param::setValue);
                    paramBoxes.add(box);
                    addWidget(box);
                }
                // Each parameter takes exactly one row whatever its type, which keeps the rows
                // aligned with render's label loop.
                py += ROW_H;
            }

            // Execute / cancel at the bottom
            int btnY = height - PAD - ROW_H;
            // Splits the width into two buttons with three paddings. For example, width 320 gives
            // halfW (320 - 15) / 2 = 152, placing the buttons at x 5 and 162.
            int halfW = (width - 3 * PAD) / 2;
            // The name is captured at build time; this is safe because any change of selection
            // rebuilds the panes and this button with them.
            String selName = sel.getFilterName();
            addRenderableWidget(Button.builder(
                    Component.translatable("screen.mcteunofficial.filter.execute"),
                    b -> { FilterHandler.executeFilter(selName); onClose(); }
            ).bounds(PAD, btnY, halfW, 18).build());
            addRenderableWidget(Button.builder(
                    Component.translatable("gui.cancel"),
                    b -> onClose()
            ).bounds(2 * PAD + halfW, btnY, halfW, 18).build());
        }
    }

    /**
     * Returns 0 when val is not found, so an unknown value starts cycling from the first option.
     */
    private static int findOptionIndex(String[] opts, String val) {
        for (int i = 0; i < opts.length; i++) if (opts[i].equals(val)) return i;
        return 0;
    }

    @Override
    public void render(net.minecraft.client.gui.GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Translucent dark overlay; with renderBackground and renderBlurredBackground emptied
        // below, this is the only background drawn.
        g.fill(0, 0, width, height, 0x88000000);

        // Left pane label
        g.drawString(font,
                Component.translatable("screen.mcteunofficial.filter.filters"),
                PAD, PAD, 0xFFFFFF, true);

        // Divider between panes
        int sepX = PAD + LIST_W + SETTING_W + PAD;
        // The divider sits at x 128, in the 10-pixel gap between the "*" column (ending at 123)
        // and the right pane at 133.
        g.fill(sepX, PAD, sepX + 1, height - PAD, 0x88888888);

        // Labels in right pane
        if (!filters.isEmpty()) {
            EditFilterBase sel = filters.get(selectedIndex);
            FilterConfig cfg = sel.getCfg();
            int rightX = PAD + LIST_W + SETTING_W + 2 * PAD;
            int py = 23;
            for (CfgParameter<?> param : cfg.parameters.values()) {
                // The +5 offset places the text roughly centred in the 17-pixel widget row beside
                // it.
                g.drawString(font, param.name, rightX, py + 5, 0xCCCCCC, false);
                py += ROW_H;
            }
        }

        for (EditBox box : paramBoxes) {
            box.render(g, mouseX, mouseY, partialTick);
        }

        // Called last, so buttons are drawn over the labels and boxes.
        super.render(g, mouseX, mouseY, partialTick);
    }

    /**
     * The game keeps running while this screen is open.
     */
    @Override public boolean isPauseScreen() { return false; }

    @Override
    public void onClose() {
        // Returns to the screen that opened this one when there is one; otherwise the default
        // close applies.
        if (parentScreen != null) {
            minecraft.setScreen(parentScreen);
        } else {
            super.onClose();
        }
    }

    @Override
    public void renderBackground(net.minecraft.client.gui.GuiGraphics g, int mouseX, int mouseY, float partialTick) {}

    @Override
    protected void renderBlurredBackground(float partialTick) {}
}
