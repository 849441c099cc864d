// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the vanilla blocks the mod names, plus a few plain
// ones for input, registered in BuiltInRegistries.BLOCK under their minecraft: ids.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    private Blocks() {
    }

    public static final Block AIR = register("air", BlockBehaviour.Properties.of().noOcclusion());
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of().strength(1.5f, 6.0f));
    public static final Block COBBLESTONE = register("cobblestone", BlockBehaviour.Properties.of().strength(2.0f, 6.0f));
    public static final Block DIRT = register("dirt", BlockBehaviour.Properties.of().strength(0.5f));
    public static final Block GRASS_BLOCK = register("grass_block", BlockBehaviour.Properties.of().strength(0.6f));
    public static final Block SAND = register("sand", BlockBehaviour.Properties.of().strength(0.5f));
    public static final Block OAK_PLANKS = register("oak_planks", BlockBehaviour.Properties.of().strength(2.0f, 3.0f));
    public static final Block GLASS = register("glass", BlockBehaviour.Properties.of().strength(0.3f).noOcclusion());
    public static final Block GLOWSTONE = register("glowstone", BlockBehaviour.Properties.of().strength(0.3f).lightLevel(state -> 15));
    public static final Block BEDROCK = register("bedrock", BlockBehaviour.Properties.of().strength(-1.0f, 3600000.0f));
    public static final Block GOLD_BLOCK = register("gold_block", BlockBehaviour.Properties.of().strength(3.0f, 6.0f));
    public static final Block DIAMOND_BLOCK = register("diamond_block", BlockBehaviour.Properties.of().strength(5.0f, 6.0f));
    public static final Block TNT = register("tnt", BlockBehaviour.Properties.of());
    public static final Block WATER = register("water", BlockBehaviour.Properties.of().strength(100.0f).noOcclusion());
    public static final Block LAVA = register("lava", BlockBehaviour.Properties.of().strength(100.0f).lightLevel(state -> 15));

    private static Block register(String id, BlockBehaviour.Properties properties) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), new Block(properties));
    }
}
