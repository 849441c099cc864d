// Stand-in for Minecraft's net.minecraft.network.chat.Component: chat text (literal or translated) with its resolved string.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text: literal text or the translation with its arguments. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
