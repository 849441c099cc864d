/*
 * Removes non-player entities inside the selected box, choosing the method by whether the player
 * has instant building. With it, a kill command over the area goes to the server; without it,
 * matching entities are discarded only from the client's own copy of the world. Either way a chat
 * line reports the result.
 */
package com.rensavan.mcteunofficial;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class EntityDeleteHandler {

    public static void deleteEntitiesInArea(BlockPos pos1, BlockPos pos2) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) return;

        // 範囲の最小値と最大値を取得（最大値はブロックの端まで含める）
        double minX = Math.min(pos1.getX(), pos2.getX());
        double minY = Math.min(pos1.getY(), pos2.getY());
        double minZ = Math.min(pos1.getZ(), pos2.getZ());
        // Adding 1 makes the box cover the far blocks fully: corners (0,64,0) and (2,66,3) give x
        // 0 to 3, y 64 to 67, z 0 to 4.
        double maxX = Math.max(pos1.getX(), pos2.getX()) + 1.0;
        double maxY = Math.max(pos1.getY(), pos2.getY()) + 1.0;
        double maxZ = Math.max(pos1.getZ(), pos2.getZ()) + 1.0;

        if (minecraft.player.getAbilities().instabuild) {
            // クリエイティブの場合、/kill コマンドを使用（プレイヤーは除外）。dx/dy/dz はセレクター側で +1 される
            String command = String.format(Locale.ROOT, "kill @e[x=%.1f,y=%.1f,z=%.1f,dx=%.1f,dy=%.1f,dz=%.1f,type=!player]",
                    minX, minY, minZ, maxX - minX - 1, maxY - minY - 1, maxZ - minZ - 1);

            // Locale.ROOT in the format keeps a dot as the decimal mark in every locale; for the
            // example above, dx, dy and dz come out as 2.0, 2.0 and 3.0.
            minecraft.player.connection.sendCommand(command);
            ModLog.chat(minecraft,"エンティティ削除コマンドを実行しました");
        } else {
            // それ以外の場合、自分以外のエンティティをクライアント側で削除
            AABB box = new AABB(minX, minY, minZ, maxX, maxY, maxZ);
            // Both the excluded-entity argument and the predicate leave out the local player.
            List<Entity> entities = minecraft.level.getEntities(minecraft.player, box, e -> e != minecraft.player);

            int count = entities.size();
            entities.forEach(e -> e.remove(Entity.RemovalReason.DISCARDED));

            ModLog.chat(minecraft,String.format("エンティティを%d個削除しました", count));
        }
    }
}
