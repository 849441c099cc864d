/*
 * Keeps one shared registry of edit filters by name and runs them on the client and server sides.
 * On the client, initClientFilters builds one instance per registered class, lets it register its
 * parameters, then overlays any saved "<name>.cfg" file; saveClientFilter writes one back. On the
 * server, execFilterServer builds a fresh instance, loads the comma-joined settings sent with the
 * request, resolves the fill block and returns the region's state before and after the edit. It
 * also holds the server clipboard and the text conversions for block states.
 */
package com.rensavan.mcteunofficial.filter;

import com.rensavan.mcteunofficial.UndoRedoHandler;
import com.rensavan.mcteunofficial.filter.filters.EditFilterCopy;
import com.rensavan.mcteunofficial.filter.filters.EditFilterCut;
import com.rensavan.mcteunofficial.filter.filters.EditFilterDelete;
import com.rensavan.mcteunofficial.filter.filters.EditFilterDeleteEntity;
import com.rensavan.mcteunofficial.filter.filters.EditFilterFill;
import com.rensavan.mcteunofficial.filter.filters.EditFilterFillSurface;
import com.rensavan.mcteunofficial.filter.filters.EditFilterPaste;
import com.rensavan.mcteunofficial.filter.filters.EditFilterPerlinNoise;
import com.rensavan.mcteunofficial.filter.filters.EditFilterRandom;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public final class FilterManager {

    /**
     * One instance serves the whole program; the constructor is private.
     */
    public static final FilterManager INSTANCE = new FilterManager();

    /** サーバー側クリップボード（サーバーのみ） */
    private Map<BlockPos, BlockState> serverClipboard = new HashMap<>();

    /** フィルタークラスのレジストリ */
    private final LinkedHashMap<String, Class<? extends EditFilterBase>> filterClasses = new LinkedHashMap<>();

    /** クライアント側 GUI 用フィルターインスタンス */
    private final LinkedHashMap<String, EditFilterBase> clientFilters = new LinkedHashMap<>();
    /**
     * Guards initClientFilters so client instances and their saved settings are created only once.
     */
    private boolean clientInitialized = false;

    /** フィルター設定ファイルの保存ディレクトリ */
    private static Path configDir;

    /**
     * Largest box volume, in blocks, for which execFilterServer captures the before-state.
     */
    private static final int UNDO_LIMIT = 50_000;

    private FilterManager() {
        // Registration order is kept by the LinkedHashMap and carries through to the order of the
        // client filter list.
        registerBuiltins();
    }

    private void registerBuiltins() {
        register("Copy", EditFilterCopy.class);
        register("Cut", EditFilterCut.class);
        register("Fill", EditFilterFill.class);
        register("Delete", EditFilterDelete.class);
        register("DeleteEntity", EditFilterDeleteEntity.class);
        register("Paste", EditFilterPaste.class);
        register("Random", EditFilterRandom.class);
        register("FillSurface", EditFilterFillSurface.class);
        register("PerlinNoise", EditFilterPerlinNoise.class);
    }

    /** 設定ディレクトリを指定。 */
    public static void setConfigDir(Path dir) { configDir = dir; }

    public void register(String name, Class<? extends EditFilterBase> clazz) {
        // Registering an existing name replaces its class in place.
        filterClasses.put(name, clazz);
    }

    // ---- クライアント側 ----

    /** 初回呼び出し時のみフィルターを生成し、設定を読み込む。 */
    public void initClientFilters() {
        if (clientInitialized) return;
        // Set before the loop, so a filter that fails to construct is not retried on a later call.
        clientInitialized = true;
        for (Map.Entry<String, Class<? extends EditFilterBase>> e : filterClasses.entrySet()) {
            try {
                EditFilterBase filter = e.getValue().getDeclaredConstructor().newInstance();
                FilterConfig cfg = new FilterConfig();
                // init must run before loading so the config already holds the parameter names
                // that load matches against.
                filter.init(cfg);
                // If setConfigDir has not been called yet, filters keep their defaults, and a
                // later call will not reload them.
                if (configDir != null) {
                    cfg.loadFromFile(configDir.resolve(e.getKey() + ".cfg"));
                }
                clientFilters.put(e.getKey(), filter);
            } catch (Exception ex) {
                // A failing filter is logged and left out of clientFilters, so getClientFilter
                // returns null for it.
                System.err.println("[MCTEUnofficial] Failed to init filter: " + e.getKey() + " " + ex);
            }
        }
    }

    public Collection<EditFilterBase> getClientFilters() {
        // Read-only view in registration order; callers cannot add or remove filters through it.
        return Collections.unmodifiableCollection(clientFilters.values());
    }

    public EditFilterBase getClientFilter(String name) {
        return clientFilters.get(name);
    }

    public void saveClientFilter(String name) {
        EditFilterBase filter = clientFilters.get(name);
        // Does nothing for an unknown name or before a config directory is set.
        if (filter != null && configDir != null) {
            filter.getCfg().saveToFile(configDir.resolve(name + ".cfg"));
        }
    }

    // ---- サーバー側 ----

    /**
     * サーバー側でフィルターを実行する。
     *
     * @return Map[0]=undoBefore（50,000ブロック超の場合はnull）, Map[1]=undoAfter
     */
    public Map<BlockPos, UndoRedoHandler.BlockSnapshot>[] execFilterServer(
        ServerPlayer player, String filterName, String configData,
        String fillBlockId, String blockStateProps,
        BlockPos pos1, BlockPos pos2
    ) {
        // Returns null for a filter name that is not registered; it also returns null when
        // construction fails or the fill block cannot be resolved.
        Class<? extends EditFilterBase> clazz = filterClasses.get(filterName);
        if (clazz == null) return null;

        EditFilterBase filter;
        try {
            // A new instance per call keeps server runs apart from the client GUI instances and
            // from each other.
            filter = clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
        FilterConfig cfg = new FilterConfig();
        filter.init(cfg);
        // configData carries "key=value" pairs joined by commas, the same line format
        // FilterConfig.load reads.
        cfg.load(Arrays.asList(configData.split(",")));

        BlockState fillBlock = deserializeBlockState(fillBlockId, blockStateProps);
        if (fillBlock == null) return null;

        ServerLevel level = player.serverLevel();
        long volume = volume(pos1, pos2);

        // Captured before edit changes the world; example: a 40×40×40 box is 64,000 blocks, over
        // the limit, so before is null.
        Map<BlockPos, UndoRedoHandler.BlockSnapshot> before =
            volume <= UNDO_LIMIT ? filter.captureBox(level, pos1, pos2) : null;

        Map<BlockPos, UndoRedoHandler.BlockSnapshot> after =
            filter.edit(level, pos1, pos2, fillBlock);

        // Index 0 is the before-state (possibly null) and index 1 the after-state returned by
        // edit.
        return new Map[]{before, after};
    }

    private static long volume(BlockPos pos1, BlockPos pos2) {
        // Counts both corners inclusively; from (0,0,0) to (9,4,2) gives 10 × 5 × 3 = 150 blocks.
        return (long) (Math.abs(pos1.getX() - pos2.getX()) + 1)
             * (Math.abs(pos1.getY() - pos2.getY()) + 1)
             * (Math.abs(pos1.getZ() - pos2.getZ()) + 1);
    }

    // ---- サーバークリップボード ----

    public void setServerClipboard(Map<BlockPos, BlockState> blocks) {
        // Stores a copy, so later changes to the caller's map do not alter the clipboard.
        serverClipboard = new HashMap<>(blocks);
    }

    public Map<BlockPos, BlockState> getServerClipboard() {
        // Read-only view of the current clipboard.
        return Collections.unmodifiableMap(serverClipboard);
    }

    // ---- BlockState ヘルパー ----

    /**
     * ブロックIDと "key=value,key2=value2" 形式のプロパティ文字列から BlockState を復元する。
     * props が null、空または "{}" の場合はデフォルト状態を返す。
     */
    public static BlockState deserializeBlockState(String blockId, String props) {
        ResourceLocation id = ResourceLocation.tryParse(blockId);
        // A malformed or unregistered id yields null, and the caller treats that as a failed
        // request.
        if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) return null;
        Block block = BuiltInRegistries.BLOCK.get(id);
        if (block == null) return null;
        BlockState state = block.defaultBlockState();
        if (props == null || props.isEmpty() || props.equals("{}")) return state;

        StateDefinition<Block, BlockState> def = block.getStateDefinition();
        // Example: "facing=north,half=top" sets each named property in turn on the default state.
        for (String pair : props.split(",")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String key = pair.substring(0, eq).trim();
            String val = pair.substring(eq + 1).trim();
            // Property names the block does not have are skipped, as are values the property
            // cannot parse, so those keep their defaults.
            Property<?> prop = def.getProperty(key);
            if (prop != null) {
                Optional<?> opt = prop.getValue(val);
                if (opt.isPresent()) {
                    // The raw casts are needed because a wildcard Property cannot take a value
                    // through setValue.
                    state = (BlockState) state.setValue((Property) prop, (Comparable) opt.get());
                }
            }
        }
        return state;
    }

    /**
     * BlockState のプロパティを "key=value,key2=value2" 形式の文字列に変換する。
     * プロパティなしのブロックは空文字列を返す。
     */
    public static String serializeBlockStateProps(BlockState state) {
        Collection<Property<?>> props = state.getBlock().getStateDefinition().getProperties();
        // A block with no properties gives "", which deserializeBlockState treats as the default
        // state.
        if (props.isEmpty()) return "";

        StringBuilder sb = new StringBuilder();
        for (Property<?> prop : props) {
            if (sb.length() > 0) sb.append(',');
            // Produces the same "key=value,key2=value2" form that deserializeBlockState parses, in
            // the state definition's property order.
            sb.append(prop.getName()).append('=').append(serializePropValue(state, prop));
        }
        return sb.toString();
    }

    /**
     * The type parameter ties the property to its value type so getName accepts the value without
     * a cast.
     */
    private static <T extends Comparable<T>> String serializePropValue(BlockState state, Property<T> prop) {
        return prop.getName(state.getValue(prop));
    }
}
