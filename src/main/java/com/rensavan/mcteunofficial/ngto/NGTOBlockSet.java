/*
 * Holds one block with its property values as name-to-text pairs and an optional block entity tag,
 * the unit a captured region is stored in. fromBlockState and toBlockState convert between live
 * Minecraft states and this form. writeToNBT and readFromNBT turn it into a compound with Block,
 * Properties and NBT keys. The constructor copies the map and the tag, so later edits to the
 * caller's objects do not reach an instance.
 */
package com.rensavan.mcteunofficial.ngto;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * NGTOBlockSet - ブロックとその状態
 */
public class NGTOBlockSet {
    /**
     * equals compares this field by identity, which relies on blocks being registry singletons.
     */
    public final Block block;
    public final Map<String, String> properties;  // ブロックプロパティ
    public final CompoundTag blockEntityNBT;       // TileEntity NBT

    // AIR (デフォルト)
    public static final NGTOBlockSet AIR = new NGTOBlockSet(
        Blocks.AIR, new HashMap<>(), null
    );

    public NGTOBlockSet(Block block, Map<String, String> properties, CompoundTag blockEntityNBT) {
        this.block = block;
        this.properties = properties != null ? new HashMap<>(properties) : new HashMap<>();
        this.blockEntityNBT = blockEntityNBT != null ? blockEntityNBT.copy() : null;
    }

    /**
     * BlockStateからNGTOBlockSetを生成
     */
    public static NGTOBlockSet fromBlockState(BlockState state, CompoundTag blockEntityNBT) {
        Block block = state.getBlock();
        Map<String, String> props = new HashMap<>();

        // Each value is stored as its toString text. toBlockState later passes this text to
        // Property.getValue, so a value only comes back if that text parses for the property.
        for (Property<?> property : state.getProperties()) {
            props.put(property.getName(), state.getValue(property).toString());
        }

        return new NGTOBlockSet(block, props, blockEntityNBT);
    }

    /**
     * BlockStateに復元
     */
    public BlockState toBlockState() {
        BlockState state = block.defaultBlockState();

        // With no stored properties the block's default state is returned unchanged.
        if (properties.isEmpty()) {
            return state;
        }

        for (Map.Entry<String, String> entry : properties.entrySet()) {
            String propName = entry.getKey();
            String propValue = entry.getValue();

            // Entries are applied one at a time on top of the default state. A name the block
            // lacks or a value that fails to parse leaves the state as it was, so {facing=north,
            // foo=x} on a block with facing gives the default state with only facing changed.
            BlockState newState = applyProperty(state, propName, propValue);
            if (newState != null) {
                state = newState;
            }
        }

        return state;
    }

    /**
     * プロパティを適用
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState applyProperty(BlockState state, String propertyName, String propertyValue) {
        // Finds the property with the matching name. If its value parses, setValue gives the
        // changed state; otherwise the loop stops and the input state is returned unchanged.
        for (Property<?> prop : state.getProperties()) {
            if (!prop.getName().equals(propertyName)) continue;

            Optional<?> value = prop.getValue(propertyValue);
            if (value.isPresent()) {
                // The raw casts bridge the wildcard type. The parsed value comes from the same
                // property, so its type matches.
                return (BlockState) state.setValue((Property) prop, (Comparable) value.get());
            }
            break;
        }
        return state;
    }

    /**
     * NBTに保存
     */
    public CompoundTag writeToNBT() {
        CompoundTag tag = new CompoundTag();

        // ブロック名
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(block);
        // A block with no registry key is written as air, which readFromNBT also uses as its
        // fallback.
        tag.putString("Block", blockId != null ? blockId.toString() : "minecraft:air");

        // プロパティ
        if (!properties.isEmpty()) {
            CompoundTag propsTag = new CompoundTag();
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                propsTag.putString(entry.getKey(), entry.getValue());
            }
            tag.put("Properties", propsTag);
        }

        // TileEntity NBT
        if (blockEntityNBT != null && !blockEntityNBT.isEmpty()) {
            tag.put("NBT", blockEntityNBT.copy());
        }

        return tag;
    }

    /**
     * NBTから復元
     */
    public static NGTOBlockSet readFromNBT(CompoundTag tag) {
        String blockIdStr = tag.getString("Block");
        ResourceLocation blockId = ResourceLocation.tryParse(blockIdStr);
        // An id that does not parse or is not registered becomes air, so a file naming an unknown
        // block loads as empty space instead of failing.
        Block block = (blockId != null && BuiltInRegistries.BLOCK.containsKey(blockId))
            ? BuiltInRegistries.BLOCK.get(blockId)
            : Blocks.AIR;

        Map<String, String> props = new HashMap<>();
        // Type 10 is the NBT compound type. A Properties key holding any other type is ignored.
        if (tag.contains("Properties", 10)) {
            CompoundTag propsTag = tag.getCompound("Properties");
            for (String key : propsTag.getAllKeys()) {
                props.put(key, propsTag.getString(key));
            }
        }

        CompoundTag blockEntityNBT = tag.contains("NBT", 10)
            ? tag.getCompound("NBT").copy()
            : null;

        return new NGTOBlockSet(block, props, blockEntityNBT);
    }

    /**
     * TileEntityNBTを持つかチェック
     */
    public boolean hasBlockEntityNBT() {
        return blockEntityNBT != null && !blockEntityNBT.isEmpty();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof NGTOBlockSet)) return false;
        NGTOBlockSet other = (NGTOBlockSet) obj;
        // Block entity data is part of equality, so two chests with different contents are
        // different sets and get separate palette ids in NGTObject.writeToNBT.
        return this.block == other.block &&
               this.properties.equals(other.properties) &&
               Objects.equals(this.blockEntityNBT, other.blockEntityNBT);
    }

    @Override
    public int hashCode() {
        // The tag is left out of the hash. Equal sets still hash alike, and sets that differ only
        // in NBT just share a bucket.
        return Objects.hash(block, properties);
    }

    @Override
    public String toString() {
        return String.format("NGTOBlockSet{block=%s, props=%s}",
            block.getName(), properties);
    }
}
