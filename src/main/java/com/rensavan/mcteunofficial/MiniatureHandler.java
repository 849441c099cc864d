/*
 * Runs on the client to turn a selected box of the world into a new miniature. The two corners are
 * normalised into a box. Each non-air, non-ghost block and each miniature entity inside it is
 * recorded with coordinates relative to the minimum corner. The result is cached under a fresh id,
 * uploaded to the server, and written into the current settings. A give command then asks the
 * server for an item pointing at that id. An empty selection stops with a chat message before
 * anything is cached or sent.
 */
package com.rensavan.mcteunofficial;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * 選択範囲からミニチュアを作成する処理。
 */
public class MiniatureHandler {

    /**
     * ミニチュアを作成してネットワーク送信し、アイテムを配布する。
     */
    public static void createMiniature(BlockPos pos1, BlockPos pos2, String name) {
        Minecraft minecraft = Minecraft.getInstance();
        // Needs a loaded client level and player; otherwise the method returns without doing
        // anything.
        if (minecraft.level == null || minecraft.player == null) return;

        // 範囲を正規化（AABB包囲ボックス）
        int minX = Math.min(pos1.getX(), pos2.getX());
        int maxX = Math.max(pos1.getX(), pos2.getX());
        int minY = Math.min(pos1.getY(), pos2.getY());
        int maxY = Math.max(pos1.getY(), pos2.getY());
        int minZ = Math.min(pos1.getZ(), pos2.getZ());
        int maxZ = Math.max(pos1.getZ(), pos2.getZ());

        // バウンディングボックスサイズ
        int sizeX = maxX - minX + 1;
        int sizeY = maxY - minY + 1;
        int sizeZ = maxZ - minZ + 1;

        // ブロックを収集
        List<MiniatureData.BlockEntry> blocks = new ArrayList<>();
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos worldPos = new BlockPos(x, y, z);
                    BlockState state = minecraft.level.getBlockState(worldPos);
                    // Ghost cells are never copied as blocks; nested miniatures enter the data
                    // only as the MiniatureEntity instances collected below.
                    if (!state.isAir() && !state.is(ModBlocks.MINIATURE_GHOST.get())) {
                        blocks.add(new MiniatureData.BlockEntry(
                                x - minX, y - minY, z - minZ, state
                        ));
                    }
                }
            }
        }

        // 選択範囲内のMiniatureEntityを収集
        List<MiniatureData.EntityEntry> entityEntries = new ArrayList<>();
        // The maximum edges get +1 because a block cell spans up to the next integer, so entities
        // standing anywhere in the last cell are included.
        AABB selectionBounds = new AABB(minX, minY, minZ,
                                        maxX + 1, maxY + 1, maxZ + 1);
        List<MiniatureEntity> miniatures =
                minecraft.level.getEntitiesOfClass(MiniatureEntity.class, selectionBounds, e -> true);
        for (MiniatureEntity mini : miniatures) {
            MiniatureData.EntityEntry ee = new MiniatureData.EntityEntry();
            ee.type          = "miniature";
            // Entity positions are stored as relative doubles; for example, x 12.5 with minX 10
            // becomes 2.5.
            ee.x             = mini.getX() - minX;
            ee.y             = mini.getY() - minY;
            ee.z             = mini.getZ() - minZ;
            ee.miniatureId   = mini.getMiniatureUuid();
            ee.name          = mini.getCustomName() != null ? mini.getCustomName().getString() : "";
            ee.yaw           = mini.getYRot();
            ee.pitch         = mini.getXRot();
            ee.roll          = mini.getRotZ();
            ee.scale         = mini.getEntityScale();
            ee.sizeX         = mini.getSizeX();
            ee.sizeY         = mini.getSizeY();
            ee.sizeZ         = mini.getSizeZ();
            ee.brightness    = mini.getBrightness();
            ee.emissive      = mini.isEmissive();
            entityEntries.add(ee);
        }

        if (blocks.isEmpty() && entityEntries.isEmpty()) {
            ModLog.chat(minecraft, "選択範囲にブロック・ミニチュアがありません");
            return;
        }

        // キャッシュ + サーバー送信
        String uuid = UUID.randomUUID().toString().replace("-", "");
        // The data is cached locally before uploading, so this client can render the new id
        // without waiting for the server.
        PlacedMiniatureManager.saveItemData(uuid, blocks, entityEntries, sizeX, sizeY, sizeZ);

        MiniatureData uploadData = new MiniatureData();
        uploadData.blocks   = blocks;
        uploadData.entities = entityEntries;
        uploadData.sizeX    = sizeX;
        uploadData.sizeY    = sizeY;
        uploadData.sizeZ    = sizeZ;
        MiniatureNetwork.sendDataUploadTree(uuid, uploadData);

        // currentSettings を更新
        PlacedMiniatureManager.currentSettings.displayName = name;
        PlacedMiniatureManager.currentSettings.sizeX       = sizeX;
        PlacedMiniatureManager.currentSettings.sizeY       = sizeY;
        PlacedMiniatureManager.currentSettings.sizeZ       = sizeZ;

        // The item takes its scale from the current settings, while brightness and emissive are
        // fixed at 0 and true.
        float initScale = PlacedMiniatureManager.currentSettings.scale;

        // アイテム配布
        // 名前内の `"` を `'` に置換し、`\` と改行を除去（custom_data NBT 文字列を壊さないようにする）
        String safeName = name.replace("\"", "'").replace("\\", "").replace("\n", "");
        // Locale.ROOT keeps a dot as the decimal separator; for example, a scale of 0.25 is
        // written as 0.250f.
        String cmd = String.format(Locale.ROOT,
                "give @s mcteunofficial:miniature" +
                "[minecraft:custom_data={miniatureId:\"%s\",miniatureName:\"%s\"," +
                "scale:%.3ff,brightness:0.0f,emissive:1b}]",
                uuid, safeName, initScale
        );
        // Sent through the player's connection, and @s targets this player.
        minecraft.player.connection.sendCommand(cmd);

        // The chat summary shows the original name, not the sanitised one used in the command.
        ModLog.chat(minecraft,
            String.format("ミニチュア作成: %s (%dブロック + %dミニチュア, %dx%dx%d)",
                name, blocks.size(), entityEntries.size(), sizeX, sizeY, sizeZ));
    }
}
