// Stand-in for Minecraft's net.minecraft.locale.Language: en_us translations of the loaded mods (assets/<mod id>/lang/en_us.json,
// mod ids read from each fabric.mod.json on the classpath) plus the vanilla keys the mod uses.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class Language {
    private static Language instance;

    private final Map<String, String> table = new HashMap<>();

    /**
     * Only these five vanilla keys exist, so getOrDefault gives back any other vanilla key
     * unchanged, and only en_us is read whatever language is chosen.
     */
    private Language() {
        table.put("gui.done", "Done");
        table.put("gui.back", "Back");
        table.put("gui.cancel", "Cancel");
        table.put("options.on", "ON");
        table.put("options.off", "OFF");
        ClassLoader loader = Language.class.getClassLoader();
        try {
            Enumeration<URL> mods = loader.getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                String modId = readJson(mods.nextElement()).get("id").getAsString();
                Enumeration<URL> langs = loader.getResources("assets/" + modId + "/lang/en_us.json");
                while (langs.hasMoreElements()) {
                    for (Map.Entry<String, JsonElement> e : readJson(langs.nextElement()).entrySet()) {
                        table.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject readJson(URL url) throws IOException {
        try (InputStream in = url.openStream(); Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
        }
        return instance;
    }

    /** The translation of key, or key itself when there is none. */
    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return table.containsKey(key);
    }
}
