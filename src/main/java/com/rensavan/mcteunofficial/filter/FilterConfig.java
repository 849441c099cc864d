/*
 * Collects a filter's named parameters and moves them to and from "key=value" text lines. A filter
 * registers its parameters through the add helpers. load or loadFromFile then overwrites values
 * only for keys already present, and export or saveToFile writes them out in registration order.
 * The typed getters fall back to a zero-like default when a name is missing or bound to another
 * type.
 */
package com.rensavan.mcteunofficial.filter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FilterConfig {

    /**
     * Insertion order is kept, so export lists parameters in the order they were added; adding a
     * name twice replaces the earlier entry in its original slot.
     */
    public final LinkedHashMap<String, CfgParameter<?>> parameters = new LinkedHashMap<>();

    // ---- 登録用ヘルパー ----

    public void addInt(String name, int value, int min, int max) {
        parameters.put(name, new CfgParameter.CfgParameterInt(name, value, min, max));
    }

    public void addFloat(String name, float value, float min, float max) {
        parameters.put(name, new CfgParameter.CfgParameterFloat(name, value, min, max));
    }

    public void addBoolean(String name, boolean value) {
        parameters.put(name, new CfgParameter.CfgParameterBoolean(name, value));
    }

    public void addString(String name, String value, String... list) {
        parameters.put(name, new CfgParameter.CfgParameterString(name, value, list));
    }

    // ---- 型付き getter ----

    public int getInt(String name) {
        CfgParameter<?> p = parameters.get(name);
        // A missing name or a parameter of another type yields 0 rather than an exception; the
        // other getters likewise give 0f, false and "".
        return p instanceof CfgParameter.CfgParameterInt ip ? ip.getValue() : 0;
    }

    public float getFloat(String name) {
        CfgParameter<?> p = parameters.get(name);
        return p instanceof CfgParameter.CfgParameterFloat fp ? fp.getValue() : 0f;
    }

    public boolean getBoolean(String name) {
        CfgParameter<?> p = parameters.get(name);
        return p instanceof CfgParameter.CfgParameterBoolean bp ? bp.getValue() : false;
    }

    public String getString(String name) {
        CfgParameter<?> p = parameters.get(name);
        return p instanceof CfgParameter.CfgParameterString sp ? sp.getValue() : "";
    }

    // ---- シリアライズ / デシリアライズ ----

    /** "key=value" 形式の配列として全パラメータを返す。 */
    public String[] export() {
        List<String> lines = new ArrayList<>();
        for (CfgParameter<?> p : parameters.values()) {
            lines.add(p.name + "=" + p.serialize());
        }
        return lines.toArray(new String[0]);
    }

    /** "key=value" 形式のリストからパラメータを読み込む。 */
    public void load(List<String> lines) {
        for (String line : lines) {
            // Splits at the first '=', so "text=a=b" gives key "text" and value "a=b".
            int idx = line.indexOf('=');
            // Lines without '=' are skipped.
            if (idx < 0) continue;
            String key = line.substring(0, idx).trim();
            String val = line.substring(idx + 1).trim();
            CfgParameter<?> p = parameters.get(key);
            // Keys the filter never registered are ignored, so stale or unknown entries cannot add
            // parameters.
            if (p != null) p.setValue(val);
        }
    }

    public void saveToFile(Path file) {
        try {
            Files.createDirectories(file.getParent());
            // Lines are joined with "\n" to match what readAllLines splits on in loadFromFile.
            Files.writeString(file, String.join("\n", export()));
        } catch (IOException e) {
            // Failures are only printed; the caller is not told and the in-memory values stay as
            // they were.
            System.err.println("[MCTEUnofficial] filter config save failed: " + e.getMessage());
        }
    }

    public void loadFromFile(Path file) {
        try {
            // With no file yet, the defaults from the filter's init stay in effect.
            if (Files.exists(file)) {
                List<String> lines = Files.readAllLines(file);
                load(lines);
            }
        } catch (IOException e) {
            System.err.println("[MCTEUnofficial] filter config load failed: " + e.getMessage());
        }
    }
}
