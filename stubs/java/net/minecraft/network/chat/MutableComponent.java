// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: literal or translated text (styles are accepted, not kept).
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String literal;   // literal text, or null for a translation
    private final String key;
    private final Object[] args;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /** Colours are not shown: the host prints plain text. */
    public MutableComponent withStyle(ChatFormatting format) {
        return this;
    }

    public MutableComponent withColor(int rgb) {
        return this;
    }

    @Override
    public String getString() {
        return literal != null ? literal : translate();
    }

    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    /** The translation with %s / %d / %1$s replaced by the arguments and %% by %; the bare pattern if they don't fit. */
    private String translate() {
        String pattern = Language.getInstance().getOrDefault(key);
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        int end = 0;
        while (m.find()) {
            sb.append(pattern, end, m.start());
            end = m.end();
            String type = m.group(2);
            if (type.equals("%") && m.group(1) == null) {
                sb.append('%');
                continue;
            }
            // %d is accepted here; the game accepts only %s and %%, and shows the bare pattern for
            // %d.
            if (!type.equals("s") && !type.equals("d")) {
                return pattern;
            }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index < 0 || index >= args.length) {
                return pattern;
            }
            sb.append(args[index] instanceof Component c ? c.getString() : String.valueOf(args[index]));
        }
        return sb.append(pattern.substring(end)).toString();
    }

    @Override
    public String toString() {
        return literal != null ? "literal{" + literal + "}"
                : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
