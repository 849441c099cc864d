// Part of the stand-in host: the open screen as the user sees and works it - its title, numbered widgets and the
// strings it draws; pressing a widget, typing into an edit box, clicking at a point.
package host;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;

import java.util.List;

import static host.HostRunner.mc;

final class Screens {
    private Screens() {
    }

    static void print() {
        Screen screen = mc.screen;
        if (screen == null) {
            System.out.println("No screen open");
            return;
        }
        System.out.println("Screen: " + screen.getTitle().getString() + " (" + screen.getClass().getSimpleName() + ")");
        List<AbstractWidget> widgets = screen.children();
        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget w = widgets.get(i);
            String text = w instanceof EditBox box ? "edit \"" + box.getValue() + "\""
                    : (w instanceof Button ? "button " : w.getClass().getSimpleName() + " ") + "\"" + w.getMessage().getString() + "\"";
            System.out.println("  [" + i + "] " + text + (w.active ? "" : " (inactive)") + (w.visible ? "" : " (hidden)"));
        }
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, -1, -1, 0f);
        for (String s : graphics.drawnStrings()) System.out.println("  | " + s);
    }

    static AbstractWidget widget(int n) {
        if (mc.screen == null || n < 0 || n >= mc.screen.children().size()) {
            System.out.println("No widget " + n);
            return null;
        }
        return mc.screen.children().get(n);
    }

    /** A left click at the widget's centre. */
    static void press(int n) {
        AbstractWidget w = widget(n);
        if (w != null) click(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0);
    }

    /** Focuses the edit box, erases its text with backspace and types the new text one character at a time. */
    static void type(int n, String text) {
        AbstractWidget w = widget(n);
        if (!(w instanceof EditBox box)) {
            if (w != null) System.out.println("Widget " + n + " is not an edit box");
            return;
        }
        Screen screen = mc.screen;
        screen.setFocused(box);
        for (int i = box.getValue().length(); i > 0; i--) screen.keyPressed(259, 0, 0);
        for (char c : text.toCharArray()) screen.charTyped(c, 0);
    }

    static void click(double x, double y, int button) {
        if (mc.screen != null) mc.screen.mouseClicked(x, y, button);
    }
}
