// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox: a one-line text field with a value, a max
// length (32 by default), an editable flag and a responder told each new value. Typing goes at the end.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        onValueChange();
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            onValueChange();
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    private void onValueChange() {
        if (responder != null) responder.accept(value);
    }

    private boolean canConsumeInput() {
        return visible && isFocused() && editable;
    }

    /** A typed character is added at the end while the box is focused and editable. */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Unlike Minecraft, this stub accepts the section sign ('§').
        if (!canConsumeInput() || codePoint < ' ' || codePoint == 127 || value.length() >= maxLength) return false;
        value = value + codePoint;
        onValueChange();
        return true;
    }

    /** Backspace removes the last character while the box is focused and editable. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only Backspace (259) is handled here. Minecraft's box also handles arrows, Delete,
        // Home/End and copy/paste.
        if (!canConsumeInput() || keyCode != 259) return false;
        if (!value.isEmpty()) {
            value = value.substring(0, value.length() - 1);
            onValueChange();
        }
        return true;
    }
}
