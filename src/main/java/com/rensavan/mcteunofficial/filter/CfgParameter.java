/*
 * Holds one named, typed filter setting whose value is read from and written back as text. Each
 * subclass parses a string in setValue and applies its own rule: integers and floats are clamped
 * into their min/max range, booleans follow Boolean.parseBoolean, and strings are stored trimmed.
 * serialize writes value.toString(), which the matching setValue can parse back.
 */
package com.rensavan.mcteunofficial.filter;

public abstract class CfgParameter<T> {

    public enum ParameterType {
        /**
         * STRING_LIST marks a string parameter built with a list of choices; STRING has none.
         */
        INTEGER, FLOAT, BOOLEAN, STRING, STRING_LIST
    }

    public final String name;
    protected T value;
    public final ParameterType type;

    protected CfgParameter(String name, T value, ParameterType type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public T getValue() { return value; }

    public abstract void setValue(String serialized);

    /**
     * Example: a float 0.5 is written as "0.5", which CfgParameterFloat.setValue reads back
     * unchanged.
     */
    public String serialize() {
        return value.toString();
    }

    // ---- 型別クラス ----

    public static class CfgParameterInt extends CfgParameter<Integer> {
        public final int min, max;

        public CfgParameterInt(String name, int value, int min, int max) {
            super(name, value, ParameterType.INTEGER);
            this.min = min;
            this.max = max;
        }

        @Override
        public void setValue(String s) {
            try {
                int v = Integer.parseInt(s.trim());
                // Clamps into [min, max]; with min 0 and max 10, "15" stores 10 and "-3" stores 0.
                this.value = Math.max(min, Math.min(max, v));
            } catch (NumberFormatException ignored) {}
        }
    }

    public static class CfgParameterFloat extends CfgParameter<Float> {
        public final float min, max;

        public CfgParameterFloat(String name, float value, float min, float max) {
            super(name, value, ParameterType.FLOAT);
            this.min = min;
            this.max = max;
        }

        @Override
        public void setValue(String s) {
            try {
                float v = Float.parseFloat(s.trim());
                this.value = Math.max(min, Math.min(max, v));
            } catch (NumberFormatException ignored) {}
        }
    }

    public static class CfgParameterBoolean extends CfgParameter<Boolean> {
        public CfgParameterBoolean(String name, boolean value) {
            super(name, value, ParameterType.BOOLEAN);
        }

        @Override
        public void setValue(String s) {
            // Any text other than "true" in any letter case, such as "yes" or "1", sets false.
            this.value = Boolean.parseBoolean(s.trim());
        }
    }

    public static class CfgParameterString extends CfgParameter<String> {
        public final String[] list;

        public CfgParameterString(String name, String value, String... list) {
            // An empty varargs list makes a free STRING; one or more choices make it a
            // STRING_LIST.
            super(name, value, list.length > 0 ? ParameterType.STRING_LIST : ParameterType.STRING);
            this.list = list;
        }

        @Override
        public void setValue(String s) {
            this.value = s.trim();
        }
    }
}
