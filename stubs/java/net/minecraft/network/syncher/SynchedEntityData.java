// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData: an entity's synced fields. Server and client views
// share one entity here, so values are simply kept.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();

    private final Map<Integer, Object> values;

    private SynchedEntityData(Map<Integer, Object> values) {
        this.values = values;
    }

    /** Ids count up per entity class (the mod's entity has no entity superclass with fields of its own). */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        // There is no upper bound here; the game throws once an id passes 254.
        int id = LAST_ID.merge(owner, 1, Integer::sum) - 1;
        return new EntityDataAccessor<>(id);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) {
            throw new IllegalStateException("Data item " + accessor.id() + " was not defined");
        }
        return (T) values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        get(accessor);
        // The game calls the entity's onSyncedDataUpdated when the value changes; nothing is
        // called here.
        values.put(accessor.id(), value);
    }

    /** Collects the entity's fields with their initial values (the entity's defineSynchedData fills it). */
    public static class Builder {
        private final Map<Integer, Object> values = new HashMap<>();

        /** holder: the entity whose fields these are. */
        public Builder(Object holder) {
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor.id())) {
                throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            }
            values.put(accessor.id(), value);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(values);
        }
    }
}
