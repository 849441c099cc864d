// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the vanilla blocks the mod names, plus a few plain
// ones for input, registered in BuiltInRegistries.BLOCK under their minecraft: ids.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

public final class Blocks {
    private Blocks() {
    }

    public static final Block AIR = register("air", BlockBehaviour.Properties.of());
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of());
    public static final Block DIRT = register("dirt", BlockBehaviour.Properties.of());
    public static final Block SAND = register("sand", BlockBehaviour.Properties.of());
    public static final Block GLASS = register("glass", BlockBehaviour.Properties.of());
    public static final Block GLOWSTONE = register("glowstone", BlockBehaviour.Properties.of().lightLevel(state -> 15));
    /** Blast-proof: explosions leave it. */
    public static final Block BEDROCK = register("bedrock", BlockBehaviour.Properties.of().strength(-1.0f, 3600000.0f));
    public static final Block GOLD_BLOCK = register("gold_block", BlockBehaviour.Properties.of());
    public static final Block DIAMOND_BLOCK = register("diamond_block", BlockBehaviour.Properties.of());
    /**
     * A plain block here; Minecraft's water and lava are fluid blocks with a level property from 0
     * to 15.
     */
    public static final Block WATER = register("water", BlockBehaviour.Properties.of());
    public static final Block LAVA = register("lava", BlockBehaviour.Properties.of().lightLevel(state -> 15));
    /** Snow layers, 1 to 8. */
    public static final Block SNOW = register("snow", IntegerProperty.create("layers", 1, 8));
    /** A two-block-tall plant: its lower and upper half. */
    public static final Block LILAC = register("lilac", EnumProperty.create("half", DoubleBlockHalf.class));
    /** A log: its axis turns with the clipboard's transforms. */
    public static final Block OAK_LOG = register("oak_log", EnumProperty.create("axis", Direction.Axis.class));

    private static Block register(String id, BlockBehaviour.Properties properties) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), new Block(properties));
    }

    /** A plain block with one property (its first value in the default state). */
    private static Block register(String id, Property<?> property) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), new Block(BlockBehaviour.Properties.of()) {
            @Override
            protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
                builder.add(property);
            }
        });
    }
}
