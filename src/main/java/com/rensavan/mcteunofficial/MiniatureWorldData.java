/*
 * Server-side world save data holding miniature data keyed by id string, plus a map from packed
 * master block positions to the id placed there. Each `MiniatureData` is stored in NBT as a Gson
 * JSON string. Removing a placement or pruning stale ones triggers a reachability sweep: ids
 * reachable from placed masters, including nested miniatures named by entity entries of type
 * "miniature", are kept and the rest are dropped. Each mutating method calls `setDirty` so the
 * level saves the changes.
 */
package com.rensavan.mcteunofficial;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.saveddata.SavedData;

public class MiniatureWorldData extends SavedData {
    private static final String DATA_NAME = "mcteunofficial_miniatures";
    private static final Gson GSON = new GsonBuilder().create();
    private final Map<String, MiniatureData> miniatures = new HashMap<>();
    /**
     * Keys are `BlockPos.asLong()` values; `BlockPos.of` turns them back into positions.
     */
    private final Map<Long, String> placedMasters = new HashMap<>();

    /**
     * New worlds get an empty instance from the constructor; saved ones are rebuilt through
     * `load`.
     */
    private static final Factory<MiniatureWorldData> FACTORY = new Factory<>(MiniatureWorldData::new, MiniatureWorldData::load, DataFixTypes.LEVEL);

    public static MiniatureWorldData get(ServerLevel level) {
        // Returns the level's cached instance, creating or loading it on first access under
        // `DATA_NAME`.
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public static MiniatureWorldData load(CompoundTag tag, HolderLookup.Provider registries) {
        MiniatureWorldData data = new MiniatureWorldData();

        // 10 is the NBT compound tag type, so only compound entries are read.
        ListTag miniatureList = tag.getList("miniatures", 10);
        for (int i = 0; i < miniatureList.size(); i++) {
            CompoundTag entry = miniatureList.getCompound(i);
            String uuid = entry.getString("uuid");
            String json = entry.getString("data");
            // Entries without an id or JSON are skipped, and JSON that fails to parse is dropped
            // silently.
            if (uuid.isEmpty() || json.isEmpty()) {
                continue;
            }
            try {
                MiniatureData miniatureData = GSON.fromJson(json, MiniatureData.class);
                if (miniatureData != null) {
                    data.miniatures.put(uuid, miniatureData);
                }
            } catch (Exception ignored) {
            }
        }

        ListTag placedList = tag.getList("placed", 10);
        for (int i = 0; i < placedList.size(); i++) {
            CompoundTag entry = placedList.getCompound(i);
            String uuid = entry.getString("uuid");
            if (uuid.isEmpty()) {
                continue;
            }
            // An entry without `pos` reads as 0, the packed value of the origin.
            data.placedMasters.put(entry.getLong("pos"), uuid);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag miniatureList = new ListTag();
        for (Map.Entry<String, MiniatureData> entry : miniatures.entrySet()) {
            CompoundTag miniatureTag = new CompoundTag();
            miniatureTag.putString("uuid", entry.getKey());
            miniatureTag.putString("data", GSON.toJson(entry.getValue()));
            miniatureList.add(miniatureTag);
        }
        tag.put("miniatures", miniatureList);

        ListTag placedList = new ListTag();
        for (Map.Entry<Long, String> entry : placedMasters.entrySet()) {
            CompoundTag placedTag = new CompoundTag();
            placedTag.putLong("pos", entry.getKey());
            placedTag.putString("uuid", entry.getValue());
            placedList.add(placedTag);
        }
        tag.put("placed", placedList);
        return tag;
    }

    public MiniatureData getMiniature(String uuid) {
        return miniatures.get(uuid);
    }

    public Map<String, MiniatureData> getMiniatures() {
        // Read-only view; changes must go through the put and add methods so `setDirty` is called.
        return Collections.unmodifiableMap(miniatures);
    }

    /**
     * This adds no placement, so the next cleanup discards the entry unless a placed miniature
     * reaches it through its entities.
     */
    public void putMiniature(String uuid, MiniatureData data) {
        if (uuid == null || uuid.isEmpty() || data == null) {
            return;
        }
        miniatures.put(uuid, data);
        setDirty();
    }

    /**
     * A second placement at the same position replaces the id mapped there.
     */
    public void addPlaced(String uuid, BlockPos masterPos, MiniatureData data) {
        if (uuid == null || uuid.isEmpty() || masterPos == null || data == null) {
            return;
        }
        miniatures.put(uuid, data);
        placedMasters.put(masterPos.asLong(), uuid);
        setDirty();
    }

    public void removePlacedAndCleanup(BlockPos masterPos) {
        if (masterPos == null) {
            return;
        }
        placedMasters.remove(masterPos.asLong());
        cleanupUnreferenced();
        setDirty();
    }

    /**
     * Entries in unloaded chunks are skipped and kept. An entry is removed when its position holds
     * no ghost block entity, or the ghost's master position or id differs. Cleanup and `setDirty`
     * run only when at least one entry was removed.
     */
    public int pruneLoadedMissingMiniatures(ServerLevel level) {
        int removed = 0;
        Iterator<Map.Entry<Long, String>> it = placedMasters.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, String> entry = it.next();
            BlockPos pos = BlockPos.of(entry.getKey());
            if (!level.hasChunkAt(pos)) {
                continue;
            }
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof MiniatureGhostBlockEntity ghost) {
                boolean sameMaster = pos.equals(ghost.getMasterPos());
                boolean sameUuid = entry.getValue().equals(ghost.getMiniatureUuid());
                if (sameMaster && sameUuid) {
                    continue;
                }
            }
            it.remove();
            removed++;
        }
        if (removed > 0) {
            cleanupUnreferenced();
            setDirty();
        }
        return removed;
    }

    private void cleanupUnreferenced() {
        Set<String> reachable = new HashSet<>();
        for (String uuid : placedMasters.values()) {
            markReachable(uuid, reachable);
        }
        miniatures.keySet().removeIf(uuid -> !reachable.contains(uuid));
    }

    private void markReachable(String uuid, Set<String> reachable) {
        // `reachable.add` returns false for an id already seen, so cycles stop, e.g. A→B→A visits
        // each id once.
        if (uuid == null || uuid.isEmpty() || !reachable.add(uuid)) {
            return;
        }
        MiniatureData root = miniatures.get(uuid);
        if (root == null || root.entities == null) {
            return;
        }
        for (MiniatureData.EntityEntry ee : root.entities) {
            // Only entities of type "miniature" lead to another stored miniature through
            // `miniatureId`.
            if ("miniature".equals(ee.type)) {
                markReachable(ee.miniatureId, reachable);
            }
        }
    }
}
