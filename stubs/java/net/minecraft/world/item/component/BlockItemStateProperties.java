// Stand-in for Minecraft's net.minecraft.world.item.component.BlockItemStateProperties: block-state property names -> values carried by a block item stack.
package net.minecraft.world.item.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public record BlockItemStateProperties(Map<String, String> properties) {
    public static final BlockItemStateProperties EMPTY = new BlockItemStateProperties(Map.of());

    /** A copy with property set to value (stored by the value's name). */
    public <T extends Comparable<T>> BlockItemStateProperties with(Property<T> property, T value) {
        Map<String, String> map = new LinkedHashMap<>(properties);
        map.put(property.getName(), property.getName(value));
        return new BlockItemStateProperties(Collections.unmodifiableMap(map));
    }

    /** The state with every stored property that the block has and whose value parses. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public BlockState apply(BlockState state) {
        for (Property<?> property : state.getProperties()) {
            String name = properties.get(property.getName());
            if (name == null) continue;
            Optional<?> value = property.getValue(name);
            if (value.isPresent()) {
                state = (BlockState) state.setValue((Property) property, (Comparable) value.get());
            }
        }
        return state;
    }
}
