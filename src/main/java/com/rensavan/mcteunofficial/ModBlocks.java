/*
 * Declares the mod's blocks and block entity types as lazily built registry entries under the
 * mcteunofficial namespace; nothing is created until init() hands both deferred registers to the
 * platform. Each block entity type gets its block through that block's supplier when the type is
 * built, so it needs the block entry to be registered first. The two port blocks share the same
 * properties and differ only in their PortType.
 */
package com.rensavan.mcteunofficial;

import com.rensavan.mcteunofficial.blockport.BlockPort;
import com.rensavan.mcteunofficial.blockport.PortType;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class ModBlocks {

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create("mcteunofficial", Registries.BLOCK);

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create("mcteunofficial", Registries.BLOCK_ENTITY_TYPE);

    public static final RegistrySupplier<MiniatureGhostBlock> MINIATURE_GHOST =
            BLOCKS.register("miniature_ghost", () -> new MiniatureGhostBlock(
                    BlockBehaviour.Properties.of()
                            .strength(1.5f)
                            .noOcclusion()
                            .lightLevel(state -> state.getValue(MiniatureGhostBlock.LIGHT_LEVEL))
                            .isSuffocating((s, r, p) -> false)
                            .isViewBlocking((s, r, p) -> false)
            ));

    public static final RegistrySupplier<BlockEntityType<MiniatureGhostBlockEntity>> MINIATURE_GHOST_BE =
            BLOCK_ENTITY_TYPES.register("miniature_ghost", () ->
                    BlockEntityType.Builder.of(MiniatureGhostBlockEntity::new, MINIATURE_GHOST.get()).build(null)
            );

    public static final RegistrySupplier<BlockPort> PORT_IN =
            BLOCKS.register("port_in", () -> new BlockPort(
                    BlockBehaviour.Properties.of().strength(1.5f), PortType.IN));

    public static final RegistrySupplier<BlockPort> PORT_OUT =
            BLOCKS.register("port_out", () -> new BlockPort(
                    BlockBehaviour.Properties.of().strength(1.5f), PortType.OUT));

    public static final RegistrySupplier<MinesweeperBlock> MINESWEEPER =
            BLOCKS.register("minesweeper", () -> new MinesweeperBlock(
                    BlockBehaviour.Properties.of().strength(0.1f, 0.1f)
            ));

    public static final RegistrySupplier<BlockEntityType<MinesweeperBlockEntity>> MINESWEEPER_BE =
            BLOCK_ENTITY_TYPES.register("minesweeper", () ->
                    BlockEntityType.Builder.of(MinesweeperBlockEntity::new, MINESWEEPER.get()).build(null)
            );

    /**
     * Must run once during mod setup so the entries declared above are actually added to the game
     * registries.
     */
    public static void init() {
        BLOCKS.register();
        BLOCK_ENTITY_TYPES.register();
    }
}
