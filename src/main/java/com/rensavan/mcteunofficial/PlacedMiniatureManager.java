/*
 * Stores and loads miniature block data in three forms. JSON files keyed by item uuid sit under an
 * items folder and are cached in memory. Named JSON files sit in the base folder, and .ngto
 * schematics sit in the game's schematics folder. Item data goes through DATA_CACHE and
 * ClientMiniatureCache: a save drops the uuid from both, and the next load reads the file again.
 * Named and NGTO saves copy display settings from the shared currentSettings object. NGTO
 * conversion turns the sparse block entry list into a dense grid walked X, then Y, then Z, and
 * back again. All file methods print errors and return null or nothing instead of throwing.
 */
package com.rensavan.mcteunofficial;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rensavan.mcteunofficial.ngto.NGTOBlockSet;
import com.rensavan.mcteunofficial.ngto.NGTOHandler;
import com.rensavan.mcteunofficial.ngto.NGTObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class PlacedMiniatureManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Shared, mutable settings that saveToFile and saveToNGTOFile copy into each save; callers
     * change its fields before saving.
     */
    public static final MiniatureData currentSettings = new MiniatureData();

    /**
     * Item uuid to parsed data. Only successful loads are added, so a missing file is read again
     * on every call.
     */
    private static final ConcurrentHashMap<String, MiniatureData> DATA_CACHE = new ConcurrentHashMap<>();

    /**
     * Clears the client render cache too, so no drawn miniature keeps data that was dropped here.
     */
    public static void clearDataCache() {
        DATA_CACHE.clear();
        ClientMiniatureCache.clearAll();
    }

    // --- Item data persistence (JSON files keyed by uuid under items/) ---
    public static void saveItemData(String uuid, List<MiniatureData.BlockEntry> blocks, List<MiniatureData.EntityEntry> entities, int sx, int sy, int sz) {
        // Replaces the whole item file. Only the blocks, entities and sizes are set; every other
        // field keeps the defaults of a new MiniatureData.
        try {
            File dir = new File(getBaseDir(), "items");
            dir.mkdirs();
            MiniatureData data = new MiniatureData();
            data.blocks = blocks;
            data.entities = entities;
            data.sizeX = sx; data.sizeY = sy; data.sizeZ = sz;
            java.nio.file.Files.writeString(itemFile(uuid).toPath(), GSON.toJson(data));
            // 既存キャッシュを破棄
            DATA_CACHE.remove(uuid);
            ClientMiniatureCache.invalidate(uuid);
        } catch (Exception e) { System.err.println("Failed to save miniature item data: " + e.getMessage()); }
    }

    public static void saveItemData(String uuid, MiniatureData data) {
        try {
            File dir = new File(getBaseDir(), "items");
            dir.mkdirs();
            java.nio.file.Files.writeString(itemFile(uuid).toPath(), GSON.toJson(data));
            // 既存キャッシュを破棄
            DATA_CACHE.remove(uuid);
            ClientMiniatureCache.invalidate(uuid);
        } catch (Exception e) { System.err.println("Failed to save miniature item data: " + e.getMessage()); }
    }

    /**
     * Same JSON format as the item files, for sending data without a file. Unlike the file
     * loaders, decodeItemData lets Gson's parse errors reach the caller.
     */
    public static String encodeItemData(MiniatureData data) {
        return GSON.toJson(data);
    }

    public static MiniatureData decodeItemData(String json) {
        return GSON.fromJson(json, MiniatureData.class);
    }

    public static MiniatureData loadItemData(String uuid) {
        // A null or empty uuid returns null without touching the disk, since it cannot name an
        // item file.
        if (uuid == null || uuid.isEmpty()) {
            return null;
        }
        MiniatureData cached = DATA_CACHE.get(uuid);
        if (cached != null) {
            return cached;
        }
        try {
            File f = itemFile(uuid);
            // A missing file returns null and caches nothing.
            if (!f.exists()) return null;
            MiniatureData data = GSON.fromJson(java.nio.file.Files.readString(f.toPath()), MiniatureData.class);
            DATA_CACHE.put(uuid, data);
            return data;
        } catch (Exception e) { System.err.println("Failed to load miniature item data: " + e.getMessage()); return null; }
    }

    /**
     * Writes the blocks with the current display settings, but no sizes or entities. The name is
     * sanitized, so "my map.v2" is saved as my_map_v2.json.
     */
    public static void saveToFile(String name, List<MiniatureData.BlockEntry> blocks) {
        try {
            MiniatureData data = new MiniatureData();
            data.scale = currentSettings.scale;
            data.offsetX = currentSettings.offsetX; data.offsetY = currentSettings.offsetY; data.offsetZ = currentSettings.offsetZ;
            data.brightness = currentSettings.brightness;
            data.emissive = currentSettings.emissive;
            data.displayName = currentSettings.displayName;
            data.blocks = blocks;
            java.nio.file.Files.writeString(new File(getBaseDir(), sanitize(name) + ".json").toPath(), GSON.toJson(data));
        } catch (Exception e) { System.err.println("Failed to save miniature file: " + e.getMessage()); }
    }

    /** 指定名の .json ファイルを読み込む */
    public static MiniatureData loadFromFile(String name) {
        try {
            // Sanitized the same way as saveToFile, so the same name string finds the same file.
            File f = new File(getBaseDir(), sanitize(name) + ".json");
            if (!f.exists()) return null;
            return GSON.fromJson(java.nio.file.Files.readString(f.toPath()), MiniatureData.class);
        } catch (Exception e) { System.err.println("Failed to load miniature file: " + e.getMessage()); return null; }
    }

    public static List<String> listFiles() {
        List<String> result = new ArrayList<>();
        File dir = getBaseDir();
        File[] fs = dir.listFiles((d, n) -> n.endsWith(".json"));
        // Returns the names without the extension, matching what saveToFile and loadFromFile take;
        // replace removes every ".json" in a name, not only the last one.
        if (fs != null) for (File f : fs) result.add(f.getName().replace(".json", ""));
        return result;
    }

    // ==================== NGTO file I/O ====================

    /**
     * BlockEntryリストを .ngto ファイルとして保存する。
     */
    public static void saveToNGTOFile(java.nio.file.Path filePath, List<MiniatureData.BlockEntry> blocks) {
        try {
            NGTObject ngto = blockEntriesToNGTO(blocks);
            CompoundTag nbt = ngto.writeToNBT();
            // miniature固有設定を追加
            MiniatureData s = currentSettings;
            CompoundTag settings = new CompoundTag();
            settings.putFloat("Scale", s.scale);
            settings.putFloat("Brightness", s.brightness);
            settings.putBoolean("Emissive", s.emissive);
            settings.putString("DisplayName", s.displayName != null ? s.displayName : "Miniature");
            settings.putFloat("OffsetX", s.offsetX);
            settings.putFloat("OffsetY", s.offsetY);
            settings.putFloat("OffsetZ", s.offsetZ);
            nbt.put("MiniatureSettings", settings);
            NGTOHandler.writeToFile(filePath, nbt);
        } catch (Exception e) {
            System.err.println("[PlacedMiniatureManager] NGTO保存失敗: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * .ngtoファイルからMiniatureDataを読み込む。
     */
    public static MiniatureData loadFromNGTOFile(java.nio.file.Path filePath) {
        try {
            CompoundTag nbt = NGTOHandler.readFromFile(filePath);
            NGTObject ngto = NGTObject.readFromNBT(nbt);
            MiniatureData data = new MiniatureData();
            // Block coordinates come back relative to the grid's origin corner, so the minimum
            // corner used at save time is not restored.
            data.blocks = ngtoToBlockEntries(ngto);
            data.sizeX = ngto.xSize;
            data.sizeY = ngto.ySize;
            data.sizeZ = ngto.zSize;

            // 設定読み取り
            if (nbt.contains("MiniatureSettings")) {
                CompoundTag s = nbt.getCompound("MiniatureSettings");
                if (s.contains("Scale")) data.scale = s.getFloat("Scale");
                if (s.contains("Brightness")) data.brightness = s.getFloat("Brightness");
                if (s.contains("Emissive")) data.emissive = s.getBoolean("Emissive");
                if (s.contains("DisplayName")) data.displayName = s.getString("DisplayName");
                if (s.contains("OffsetX")) data.offsetX = s.getFloat("OffsetX");
                if (s.contains("OffsetY")) data.offsetY = s.getFloat("OffsetY");
                if (s.contains("OffsetZ")) data.offsetZ = s.getFloat("OffsetZ");
            }
            return data;
        } catch (Exception e) {
            System.err.println("[PlacedMiniatureManager] NGTO読み込み失敗: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * schematics フォルダの .ngto ファイル一覧を新しい順に返す。
     */
    public static List<String> listNGTOFiles() {
        List<String> result = new ArrayList<>();
        File dir = new File(GameDirectoryHelper.getGameDirectory(), "schematics");
        if (!dir.exists()) return result;
        File[] fs = dir.listFiles((d, n) -> n.endsWith(".ngto"));
        if (fs != null) {
            // Newest first by modification time; names keep their .ngto extension.
            java.util.Arrays.sort(fs, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File f : fs) result.add(f.getName());
        }
        return result;
    }

    // ==================== BlockEntry <-> NGTO 変換 ====================

    private static NGTObject blockEntriesToNGTO(List<MiniatureData.BlockEntry> blocks) {
        // Null or empty input gives a 1x1x1 object at the origin with no blocks added to its list.
        if (blocks == null || blocks.isEmpty()) {
            return new NGTObject(System.currentTimeMillis(), 1, 1, 1, 0, 0, 0);
        }

        // バウンディングボックスを計算
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (MiniatureData.BlockEntry e : blocks) {
            minX = Math.min(minX, e.x); maxX = Math.max(maxX, e.x);
            minY = Math.min(minY, e.y); maxY = Math.max(maxY, e.y);
            minZ = Math.min(minZ, e.z); maxZ = Math.max(maxZ, e.z);
        }

        // Sizes are inclusive: x values from -2 to 3 give sizeX 6.
        int sizeX = maxX - minX + 1;
        int sizeY = maxY - minY + 1;
        int sizeZ = maxZ - minZ + 1;

        // ブロック位置→BlockEntryのマップを構築
        Map<Long, MiniatureData.BlockEntry> posMap = new HashMap<>();
        for (MiniatureData.BlockEntry e : blocks) {
            // Flattens the position relative to the minimum corner in X, Y, Z order. For sizes
            // 2x3x4, relative (1,2,3) gives (1*3+2)*4+3 = 23. Two entries at the same position
            // share a key, so the later one wins.
            long key = ((long)(e.x - minX) * sizeY + (e.y - minY)) * sizeZ + (e.z - minZ);
            posMap.put(key, e);
        }

        NGTObject ngto = new NGTObject(System.currentTimeMillis(), sizeX, sizeY, sizeZ, minX, minY, minZ);

        // XYZ順にブロックをスキャン（空気も含む連続リスト）
        for (int x = 0; x < sizeX; x++) {
            for (int y = 0; y < sizeY; y++) {
                for (int z = 0; z < sizeZ; z++) {
                    long key = ((long)x * sizeY + y) * sizeZ + z;
                    MiniatureData.BlockEntry entry = posMap.get(key);
                    if (entry == null || entry.block == null) {
                        ngto.blockList.add(NGTOBlockSet.AIR);
                    } else {
                        // An id that does not parse or is not registered is stored as air instead
                        // of failing the save.
                        ResourceLocation rl = ResourceLocation.tryParse(entry.block);
                        Block block = (rl != null && BuiltInRegistries.BLOCK.containsKey(rl))
                                ? BuiltInRegistries.BLOCK.get(rl) : Blocks.AIR;
                        ngto.blockList.add(new NGTOBlockSet(block,
                                entry.properties != null ? entry.properties : new HashMap<>(), null));
                    }
                }
            }
        }
        return ngto;
    }

    /**
     * Reads blockList in the same X, Y, Z order it was written, with index counting cells. Air and
     * null cells are skipped but still advance index, so coordinates stay aligned.
     */
    private static List<MiniatureData.BlockEntry> ngtoToBlockEntries(NGTObject ngto) {
        List<MiniatureData.BlockEntry> result = new ArrayList<>();
        int index = 0;
        for (int x = 0; x < ngto.xSize; x++) {
            for (int y = 0; y < ngto.ySize; y++) {
                for (int z = 0; z < ngto.zSize; z++) {
                    // A list shorter than the grid stops adding entries. The break only leaves the
                    // Z loop, but index never decreases, so every later Z loop breaks at once.
                    if (index >= ngto.blockList.size()) break;
                    NGTOBlockSet blockSet = ngto.blockList.get(index);
                    if (blockSet != null && !blockSet.block.equals(Blocks.AIR)) {
                        MiniatureData.BlockEntry entry = new MiniatureData.BlockEntry();
                        entry.x = x; entry.y = y; entry.z = z;
                        ResourceLocation rl = BuiltInRegistries.BLOCK.getKey(blockSet.block);
                        entry.block = (rl != null) ? rl.toString() : "minecraft:air";
                        entry.properties = new HashMap<>(blockSet.properties);
                        result.add(entry);
                    }
                    index++;
                }
            }
        }
        return result;
    }

    // ==================== ユーティリティ ====================

    public static File getBaseDir() {
        // Creates the folder on every call, so callers can write into it without checking that it
        // exists.
        File dir = new File(GameDirectoryHelper.getGameDirectory(), "mattyaeditor");
        dir.mkdirs();
        return dir;
    }

    private static String sanitize(String name) {
        return name.replaceAll("[^a-zA-Z0-9_\\-]", "_");
    }

    private static File itemFile(String uuid) throws java.io.IOException {
        File dir = new File(getBaseDir(), "items");
        File f = new File(dir, uuid + ".json");
        // Compares canonical paths so a uuid such as "../x" cannot point outside the items folder;
        // it throws instead, and the callers catch it and log it.
        if (!f.getCanonicalFile().toPath().startsWith(dir.getCanonicalFile().toPath())) {
            throw new java.io.IOException("Invalid miniature item id: " + uuid);
        }
        return f;
    }
}
