/*
 * Mutable description of a miniature: its display transform and lighting settings, its size, its
 * blocks as positioned block id strings with property maps, and nested entity entries. BlockEntry
 * turns its stored strings back into a BlockState on demand and caches that state in a transient
 * field, which serialization leaves out.
 */
package com.rensavan.mcteunofficial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class MiniatureData {
    public float scale       = 1.0f;
    public float offsetX     = 0.0f;
    public float offsetY     = 0.0f;
    public float offsetZ     = 0.0f;
    public float rotYaw      = 0.0f;
    public float rotPitch    = 0.0f;
    public float rotRoll     = 0.0f;
    public float brightness  = 0.0f;
    public boolean emissive  = true;
    public String displayName = "Miniature";

    public int sizeX;
    public int sizeY;
    public int sizeZ;

    public List<BlockEntry>  blocks   = new ArrayList<>();
    public List<EntityEntry> entities = new ArrayList<>();

    public static class BlockEntry {
        public int x, y, z;
        public String block;
        public Map<String, String> properties = new HashMap<>();

        /**
         * Filled either by the state constructor or by the first toBlockState call.
         */
        private transient BlockState _cachedState;

        public BlockEntry() {}

        public BlockEntry(int x, int y, int z, BlockState state) {
            this.x = x; this.y = y; this.z = z;
            // Stores the registry id and each property value as text, so a block with facing north
            // records facing mapped to north.
            this.block = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
            for (Property<?> prop : state.getProperties()) {
                properties.put(prop.getName(), state.getValue(prop).toString());
            }
            this._cachedState = state;
        }

        /**
         * Null, empty, unparseable or unregistered ids resolve to air, which bake skips. Once a
         * state is cached, later edits to block or properties are not seen.
         */
        public BlockState toBlockState() {
            if (_cachedState != null) return _cachedState;
            if (block == null || block.isEmpty()) {
                _cachedState = Blocks.AIR.defaultBlockState();
                return _cachedState;
            }
            ResourceLocation rl = ResourceLocation.tryParse(block);
            if (rl == null) {
                _cachedState = Blocks.AIR.defaultBlockState();
                return _cachedState;
            }
            Block b = BuiltInRegistries.BLOCK.getOptional(rl).orElse(Blocks.AIR);
            BlockState state = b.defaultBlockState();
            // Properties are applied one by one onto the default state; unknown names and
            // unparseable values are ignored, leaving that property at its default.
            for (Map.Entry<String, String> e : properties.entrySet()) {
                state = applyProperty(state, e.getKey(), e.getValue());
            }
            _cachedState = state;
            return _cachedState;
        }

        /**
         * The unchecked cast binds T to the matched property's value type so getValue and setValue
         * type-check together.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Comparable<T>> BlockState applyProperty(
                BlockState state, String key, String value) {
            for (Property<?> prop : state.getBlock().getStateDefinition().getProperties()) {
                if (prop.getName().equals(key)) {
                    Property<T> typedProp = (Property<T>) prop;
                    Optional<T> parsed = typedProp.getValue(value);
                    if (parsed.isPresent()) return state.setValue(typedProp, parsed.get());
                }
            }
            return state;
        }
    }

    /**
     * Its defaults (type miniature, scale 1, size 1 by 1 by 1, emissive on) hold for any field
     * left unset.
     */
    public static class EntityEntry {
        public double x, y, z;
        public String type      = "miniature";
        public String miniatureId = "";
        public String name      = "";
        public float yaw        = 0f;
        public float pitch      = 0f;
        public float roll       = 0f;
        public float scale      = 1.0f;
        public int sizeX        = 1;
        public int sizeY        = 1;
        public int sizeZ        = 1;
        public float brightness = 0f;
        public boolean emissive = true;
    }
}
