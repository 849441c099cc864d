// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType: the typed key of one item stack data component.
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;

    DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
