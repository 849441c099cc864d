/*
 * Converts item stacks to blocks and block states, and reads or writes the block-state component
 * on a stack. blockOf underlies most of the methods, and AIR is used to mean "no block".
 */
package com.rensavan.mcteunofficial;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockStateItemHelper {
    private BlockStateItemHelper() {
    }

    /**
     * Tries, in order: null or empty gives AIR, then BlockItem, then the water and lava buckets,
     * then the game's item-to-block mapping, and AIR if that gives null.
     */
    public static Block blockOf(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return Blocks.AIR;
        }
        if (stack.getItem() instanceof BlockItem blockItem) {
            return blockItem.getBlock();
        }
        if (stack.is(Items.WATER_BUCKET)) {
            return Blocks.WATER;
        }
        if (stack.is(Items.LAVA_BUCKET)) {
            return Blocks.LAVA;
        }
        Block mapped = Block.byItem(stack.getItem());
        return mapped == null ? Blocks.AIR : mapped;
    }

    public static boolean isBlockStack(ItemStack stack) {
        // Because AIR stands for "no block", any stack that resolves to air counts as not a block.
        return blockOf(stack) != Blocks.AIR;
    }

    public static String blockId(ItemStack stack) {
        return BlockFillHandler.getBlockId(blockOf(stack));
    }

    /**
     * Joins stored properties as key=value pairs separated by commas in map order, for example
     * "facing=north,half=top". Returns an empty string when there is no component or no entries.
     */
    public static String propsString(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return "";
        }
        BlockItemStateProperties stateProps = stack.get(DataComponents.BLOCK_STATE);
        if (stateProps == null || stateProps.properties().isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (var entry : stateProps.properties().entrySet()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    public static BlockState stateOf(ItemStack stack) {
        Block block = blockOf(stack);
        // Returning early for air means a null or empty stack is never asked for its components.
        if (block == Blocks.AIR) {
            return Blocks.AIR.defaultBlockState();
        }
        BlockItemStateProperties props = stack.get(DataComponents.BLOCK_STATE);
        // Stored properties are laid over the block's default state; properties that are not
        // stored keep their defaults.
        return props != null ? props.apply(block.defaultBlockState()) : block.defaultBlockState();
    }

    public static <T extends Comparable<T>> ItemStack withProperty(ItemStack stack, Property<T> property, T value) {
        // Works on a copy, so the caller's stack is left unchanged.
        ItemStack copy = stack.copy();
        BlockItemStateProperties props = copy.get(DataComponents.BLOCK_STATE);
        if (props == null) {
            // A stack with no component starts from the empty set before the property is added or
            // replaced.
            props = BlockItemStateProperties.EMPTY;
        }
        copy.set(DataComponents.BLOCK_STATE, props.with(property, value));
        return copy;
    }

    public static Map<String, String> selectedProperties(ItemStack stack) {
        BlockItemStateProperties props = stack.get(DataComponents.BLOCK_STATE);
        // Stacks without the component get a new empty map rather than null.
        return props != null ? props.properties() : new LinkedHashMap<>();
    }
}
