/*
 * Holds a rectangular block region as a flat list of block sets, together with its size, world
 * origin and entity tags. fromWorld fills the list from a server level in x, then y, then z order,
 * and placeInWorld walks the same order to set the blocks back at a chosen corner, so an index
 * always means the same relative position. writeToNBT packs the list into a palette (IdList) and a
 * per-position id array, storing block entity tags by position index in NBTs. readFromNBT reverses
 * this.
 */
package com.rensavan.mcteunofficial.ngto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * NGTObject - ブロックデータを保持
 */
public class NGTObject {
    public long objId;  // 作成日時
    /**
     * Sizes are edge lengths in blocks, and orig is the minimum corner the region was read from.
     * placeInWorld does not use orig.
     */
    public int xSize, ySize, zSize;
    public int origX, origY, origZ;

    // ブロックデータ
    public List<NGTOBlockSet> blockList;
    /**
     * fromWorld leaves this list empty. Only readFromNBT fills it, and writeToNBT writes copies of
     * it under Entities.
     */
    public List<CompoundTag> entityNBTList;
    public Map<NGTOBlockSet, Integer> blockIdMap;  // ブロックセット → ID

    // undo非対応: サイズ制限
    private static final int UNDO_LIMIT = 50000;

    public NGTObject(long objId, int xSize, int ySize, int zSize, int origX, int origY, int origZ) {
        this.objId = objId;
        this.xSize = xSize;
        this.ySize = ySize;
        this.zSize = zSize;
        this.origX = origX;
        this.origY = origY;
        this.origZ = origZ;
        this.blockList = new ArrayList<>();
        this.entityNBTList = new ArrayList<>();
        this.blockIdMap = new LinkedHashMap<>();
        this.blockIdMap.put(NGTOBlockSet.AIR, 0);
    }

    /**
     * 選択範囲からNGTObjectを生成
     */
    public static NGTObject fromWorld(ServerLevel level, BlockPos pos1, BlockPos pos2) {
        int minX = Math.min(pos1.getX(), pos2.getX());
        int minY = Math.min(pos1.getY(), pos2.getY());
        int minZ = Math.min(pos1.getZ(), pos2.getZ());
        int maxX = Math.max(pos1.getX(), pos2.getX());
        int maxY = Math.max(pos1.getY(), pos2.getY());
        int maxZ = Math.max(pos1.getZ(), pos2.getZ());

        // Bounds are inclusive, so pos1 (5,64,2) and pos2 (3,60,2) give a 3x5x1 region with origin
        // (3,60,2).
        int width = maxX - minX + 1;
        int height = maxY - minY + 1;
        int depth = maxZ - minZ + 1;

        NGTObject ngto = new NGTObject(System.currentTimeMillis(), width, height, depth, minX, minY, minZ);

        // ブロックデータ収集
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                for (int z = 0; z < depth; z++) {
                    // With z innermost, relative (x,y,z) lands at index x*ySize*zSize + y*zSize +
                    // z. In a 2x3x4 region, (1,2,3) is entry 1*12+2*4+3 = 23.
                    BlockPos worldPos = new BlockPos(minX + x, minY + y, minZ + z);
                    BlockState blockState = level.getBlockState(worldPos);
                    
                    CompoundTag blockEntityNBT = null;
                    BlockEntity blockEntity = level.getBlockEntity(worldPos);
                    if (blockEntity != null) {
                        try {
                            // A block entity that fails to save is logged and captured with no
                            // NBT, so the block itself is still recorded.
                            blockEntityNBT = blockEntity.saveWithoutMetadata(level.registryAccess());
                        } catch (Exception e) {
                            System.err.println("[NGTO] Failed to save BlockEntity at " + worldPos + ": " + e.getMessage());
                        }
                    }

                    NGTOBlockSet blockSet = NGTOBlockSet.fromBlockState(blockState, blockEntityNBT);
                    ngto.blockList.add(blockSet);
                }
            }
        }

        return ngto;
    }

    /**
     * ワールドに配置
     */
    public void placeInWorld(ServerLevel level, BlockPos offset) {
        int index = 0;
        for (int x = 0; x < xSize; x++) {
            for (int y = 0; y < ySize; y++) {
                for (int z = 0; z < zSize; z++) {
                    // If the list is shorter than xSize*ySize*zSize, for example because a file's
                    // id array is short, placement stops after the last stored entry. Entries
                    // beyond the box are never reached.
                    if (index >= blockList.size()) {
                        return;
                    }
                    NGTOBlockSet blockSet = blockList.get(index);
                    BlockState blockState = blockSet.toBlockState();
                    // offset is the target corner; the stored origin is not applied.
                    BlockPos targetPos = offset.offset(x, y, z);

                    // The block is set first so that the block entity created by the new state
                    // exists when its data is loaded below.
                    level.setBlock(targetPos, blockState, Block.UPDATE_ALL);

                    // TileEntity復元
                    if (blockSet.hasBlockEntityNBT()) {
                        BlockEntity blockEntity = level.getBlockEntity(targetPos);
                        if (blockEntity != null) {
                            try {
                                CompoundTag nbt = blockSet.blockEntityNBT.copy();
                                // The target coordinates are written into a copy, so the stored
                                // set stays unchanged when the object is placed again.
                                nbt.putInt("x", targetPos.getX());
                                nbt.putInt("y", targetPos.getY());
                                nbt.putInt("z", targetPos.getZ());
                                blockEntity.loadWithComponents(nbt, level.registryAccess());
                                blockEntity.setChanged();
                            } catch (Exception e) {
                                System.err.println("[NGTO] Failed to load BlockEntity at " + targetPos + ": " + e.getMessage());
                            }
                        }
                    }

                    index++;
                }
            }
        }
    }

    /**
     * NBT保存（新形式: 短い名前、バイト配列ブロックID）
     */
    public CompoundTag writeToNBT() {
        CompoundTag data = new CompoundTag();

        // サイズ（短い名前）
        data.putInt("SizeX", xSize);
        data.putInt("SizeY", ySize);
        data.putInt("SizeZ", zSize);
        data.putInt("OrigX", origX);
        data.putInt("OrigY", origY);
        data.putInt("OrigZ", origZ);

        // ID
        data.putLong("ObjId", objId);

        // Step 1: ブロックID再構築（重複排除）
        Map<NGTOBlockSet, Integer> idMap = new LinkedHashMap<>();
        idMap.put(NGTOBlockSet.AIR, 0);
        int idCount = 1;
        int[] blockIds = new int[blockList.size()];

        CompoundTag nbts = new CompoundTag();
        for (int i = 0; i < blockList.size(); i++) {
            NGTOBlockSet blockSet = blockList.get(i);
            Integer id = idMap.get(blockSet);
            if (id == null) {
                id = idCount++;
                idMap.put(blockSet, id);
            }
            blockIds[i] = id;

            // TileEntity NBTを個別に保存
            if (blockSet.hasBlockEntityNBT()) {
                // Block entity tags are also keyed by list index, so readFromNBT can reattach them
                // to each position.
                nbts.put(String.valueOf(i), blockSet.blockEntityNBT);
            }
        }

        data.put("NBTs", nbts);

        // Step 2: ブロックID配列保存（ユニーク数で判定）
        if (idCount <= 256) {
            // byte配列
            byte[] bytes = new byte[blockIds.length];
            // idCount is one past the highest id, so at most 256 ids (0 to 255) fit in a byte.
            // Each id is shifted by -128, so id 0 is stored as -128 and 255 as 127. More ids
            // switch to IData.
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte)(blockIds[i] - 128);
            }
            data.putByteArray("BData", bytes);
        } else {
            // int配列
            data.putIntArray("IData", blockIds);
        }

        // IdList（ブロックセット一覧）
        ListTag idList = new ListTag();
        // The palette map is a LinkedHashMap, so IdList is written in ascending id order.
        for (Map.Entry<NGTOBlockSet, Integer> entry : idMap.entrySet()) {
            CompoundTag tag = new CompoundTag();
            tag.put("Set", entry.getKey().writeToNBT());
            tag.putInt("Id", entry.getValue());
            idList.add(tag);
        }
        data.put("IdList", idList);

        // エンティティ
        ListTag entityList = new ListTag();
        for (CompoundTag entityNBT : entityNBTList) {
            entityList.add(entityNBT.copy());
        }
        data.put("Entities", entityList);

        return data;
    }

    /**
     * NBT読み込み（新形式のみ）
     */
    public static NGTObject readFromNBT(CompoundTag data) {
        int xSize = data.getInt("SizeX");
        int ySize = data.getInt("SizeY");
        int zSize = data.getInt("SizeZ");
        int origX = data.getInt("OrigX");
        int origY = data.getInt("OrigY");
        int origZ = data.getInt("OrigZ");
        long objId = data.getLong("ObjId");

        NGTObject ngto = new NGTObject(objId, xSize, ySize, zSize, origX, origY, origZ);

        // IdList復元
        Map<Integer, NGTOBlockSet> idMap = new HashMap<>();
        idMap.put(0, NGTOBlockSet.AIR);

        // Type 10 limits the list to compound entries. Each entry carries its own Id, so the order
        // in the file does not matter.
        ListTag idList = data.getList("IdList", 10);
        for (int i = 0; i < idList.size(); i++) {
            CompoundTag tag = idList.getCompound(i);
            int id = tag.getInt("Id");
            NGTOBlockSet blockSet = NGTOBlockSet.readFromNBT(tag.getCompound("Set"));
            idMap.put(id, blockSet);
        }

        // ブロックID配列復元
        int[] blockIds;
        // IData is checked first. If neither array is present, the object loads with no blocks.
        if (data.contains("IData")) {
            blockIds = data.getIntArray("IData");
        } else if (data.contains("BData")) {
            byte[] bytes = data.getByteArray("BData");
            blockIds = new int[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                // Undoes the -128 shift: stored -128 gives id 0 and 127 gives 255.
                blockIds[i] = bytes[i] + 128;
            }
        } else {
            blockIds = new int[0];
        }

        // TileEntity NBT復元
        CompoundTag nbts = data.getCompound("NBTs");
        for (int i = 0; i < blockIds.length; i++) {
            // Ids missing from IdList load as air.
            NGTOBlockSet blockSet = idMap.getOrDefault(blockIds[i], NGTOBlockSet.AIR);

            // TileEntity NBTがあれば追加
            if (nbts.contains(String.valueOf(i))) {
                CompoundTag blockEntityNBT = nbts.getCompound(String.valueOf(i));
                // Where NBTs has an entry for this index, its tag replaces any block entity data
                // the palette entry held.
                blockSet = new NGTOBlockSet(blockSet.block, blockSet.properties, blockEntityNBT);
            }

            // The list length follows the id array, not the stored sizes.
            ngto.blockList.add(blockSet);
        }

        // エンティティ復元
        ListTag entityList = data.getList("Entities", 10);
        for (int i = 0; i < entityList.size(); i++) {
            ngto.entityNBTList.add(entityList.getCompound(i).copy());
        }

        return ngto;
    }

    /**
     * ブロック数取得
     */
    public int getTotalBlocks() {
        return blockList.size();
    }

    /**
     * サイズ超過チェック（undo非対応）
     */
    public boolean exceedsUndoLimit() {
        // For example, a 40x40x40 region has 64000 blocks and exceeds 50000. exportNGTO reads this
        // to annotate its log message.
        return getTotalBlocks() > UNDO_LIMIT;
    }

    @Override
    public String toString() {
        return String.format("NGTObject{size=%dx%dx%d, orig=(%d,%d,%d), blocks=%d}",
            xSize, ySize, zSize, origX, origY, origZ, blockList.size());
    }
}
