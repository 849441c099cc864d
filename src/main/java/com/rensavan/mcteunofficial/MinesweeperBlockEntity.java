/*
 * Block entity that remembers the X/Z extent of the board its block belongs to, with a flag
 * telling whether a board was ever assigned. setBoard stores the bounds and marks the entity
 * changed so the world writes them. saveAdditional and loadAdditional round-trip the bounds
 * through four NBT integers, and on load the presence of the first key restores the flag.
 */
package com.rensavan.mcteunofficial;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * マインスイーパーの各マスが属する盤面の範囲を保持する。
 * /mcte minesweeper で盤面を作ったときに設定され、ワールドと一緒に保存される。
 */
public class MinesweeperBlockEntity extends BlockEntity {

    /**
     * While false, the four bounds are meaningless (zero after construction) and nothing is
     * written to NBT.
     */
    private boolean initialized = false;
    private int minX;
    private int maxX;
    private int minZ;
    private int maxZ;

    public MinesweeperBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.MINESWEEPER_BE.get(), pos, state);
    }

    public void setBoard(int minX, int maxX, int minZ, int maxZ) {
        this.minX = minX;
        this.maxX = maxX;
        this.minZ = minZ;
        this.maxZ = maxZ;
        this.initialized = true;
        // Marks the block entity dirty; without this call the new bounds might not be saved with
        // the chunk.
        setChanged();
    }

    public boolean isInitialized() { return initialized; }
    public int minX() { return minX; }
    public int maxX() { return maxX; }
    public int minZ() { return minZ; }
    public int maxZ() { return maxZ; }

    // ────── 保存・ロード ──────

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (!initialized) return;
        tag.putInt("boardMinX", minX);
        tag.putInt("boardMaxX", maxX);
        tag.putInt("boardMinZ", minZ);
        tag.putInt("boardMaxZ", maxZ);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Only boardMinX is checked; an entity saved before any board was set loads as
        // uninitialized and leaves its bounds as they were.
        this.initialized = tag.contains("boardMinX");
        if (!initialized) return;
        this.minX = tag.getInt("boardMinX");
        this.maxX = tag.getInt("boardMaxX");
        this.minZ = tag.getInt("boardMinZ");
        this.maxZ = tag.getInt("boardMaxZ");
    }
}
