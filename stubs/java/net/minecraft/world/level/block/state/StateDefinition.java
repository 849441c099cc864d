// Stand-in for Minecraft's net.minecraft.world.level.block.state.StateDefinition: an owner's properties and every state they make.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final Map<String, Property<?>> propertiesByName;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new LinkedHashMap<>();

    private StateDefinition(Map<String, Property<?>> propertiesByName) {
        this.propertiesByName = propertiesByName;
    }

    /** Makes one state for a combination of property values. */
    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }

    /** The first state (every property at its first value). */
    public S any() {
        return states.values().iterator().next();
    }

    public Collection<Property<?>> getProperties() {
        return propertiesByName.values();
    }

    public Property<?> getProperty(String name) {
        return propertiesByName.get(name);
    }

    /** The state with exactly these values (null if they are not a combination of this definition). */
    S stateOf(Map<Property<?>, Comparable<?>> values) {
        return states.get(values);
    }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        /**
         * This stub rejects only a duplicate name. Minecraft's builder also throws for a property
         * with fewer than two values, and for a property or value name that is not only lowercase
         * letters, digits and underscores.
         */
        public Builder<O, S> add(Property<?>... props) {
            for (Property<?> p : props) {
                if (properties.containsKey(p.getName())) {
                    throw new IllegalArgumentException("Duplicate property " + p.getName() + " on " + owner);
                }
                properties.put(p.getName(), p);
            }
            return this;
        }

        /** Builds every combination of the added properties' values, one state each. */
        public StateDefinition<O, S> create(Factory<O, S> factory) {
            // Properties keep the order they were added in, while Minecraft sorts them by name. So
            // getProperties, the order of the states and the order of each state's values (as in
            // its toString) can differ from the game.
            StateDefinition<O, S> def = new StateDefinition<>(Collections.unmodifiableMap(new LinkedHashMap<>(properties)));
            List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
            combos.add(new LinkedHashMap<>());
            for (Property<?> p : properties.values()) {
                List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
                for (Map<Property<?>, Comparable<?>> combo : combos) {
                    for (Comparable<?> v : p.getPossibleValues()) {
                        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(combo);
                        m.put(p, v);
                        next.add(m);
                    }
                }
                combos = next;
            }
            for (Map<Property<?>, Comparable<?>> combo : combos) {
                Map<Property<?>, Comparable<?>> values = Collections.unmodifiableMap(combo);
                def.states.put(values, factory.create(owner, values));
            }
            return def;
        }
    }
}
