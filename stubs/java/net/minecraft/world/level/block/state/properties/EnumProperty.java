// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.EnumProperty: a property over the
// constants of an enum, each named by its toString.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

public final class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    private EnumProperty(String name, Class<T> type) {
        super(name);
        this.values = List.of(type.getEnumConstants());
    }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> type) {
        return new EnumProperty<>(name, type);
    }

    @Override
    public Collection<T> getPossibleValues() {
        return values;
    }

    @Override
    public String getName(T value) {
        // Each value is named by its toString in this stub. Minecraft's EnumProperty needs a
        // StringRepresentable enum and names each value by its getSerializedName.
        return value.toString();
    }

    @Override
    public Optional<T> getValue(String value) {
        return values.stream().filter(v -> v.toString().equals(value)).findFirst();
    }
}
