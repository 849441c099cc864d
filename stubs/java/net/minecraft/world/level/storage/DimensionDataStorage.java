// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage: a level's SavedData by name.
// The world lives in memory for one run, so each data is made once and kept; saving only calls its save.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    /** The data under this name: made fresh the first time, then kept. */
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        @SuppressWarnings("unchecked")
        T data = (T) cache.computeIfAbsent(name, n -> factory.constructor().get());
        return data;
    }

    /** Writes every changed data (its save) and marks it clean. */
    public void save() {
        for (SavedData data : cache.values()) {
            if (data.isDirty()) {
                data.save(new CompoundTag(), registries);
                data.setDirty(false);
            }
        }
    }
}
