// Stand-in for Minecraft's net.minecraft.client.KeyMapping: a named key binding counting its presses.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private int clickCount;

    /**
     * The key code and category are ignored in this stub; Minecraft keeps both.
     */
    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
    }

    /** Host side: one press of the bound key. */
    public void click() {
        clickCount++;
    }

    /** True once for each press not consumed yet. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public String getName() {
        return name;
    }
}
