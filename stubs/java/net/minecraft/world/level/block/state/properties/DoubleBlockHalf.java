// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.DoubleBlockHalf: the half of a two-block-tall
// plant ("lower" first, so that it is the plant's default state).
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;

public enum DoubleBlockHalf {
    LOWER, UPPER;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT);
    }
}
