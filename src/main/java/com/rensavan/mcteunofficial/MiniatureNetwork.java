package com.rensavan.mcteunofficial;

import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.utils.Env;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Cross-loader networking for miniature placement and item customization.
 * Uses ClientNetworkHelper and Architectury's NetworkManager.
 */
public class MiniatureNetwork {

    /**
     * Client and server must build identical channel IDs; changing a namespace or path on one side
     * breaks that channel.
     */
    public static final ResourceLocation SPAWN_ID       = ResourceLocation.fromNamespaceAndPath("mcteunofficial", "spawn_miniature");
    public static final ResourceLocation UPDATE_ITEM_ID  = ResourceLocation.fromNamespaceAndPath("mcteunofficial", "update_miniature_item");
    public static final ResourceLocation DATA_UPLOAD_ID  = ResourceLocation.fromNamespaceAndPath("mcteunofficial", "miniature_data_upload");
    public static final ResourceLocation DATA_SYNC_ID    = ResourceLocation.fromNamespaceAndPath("mcteunofficial", "miniature_data_sync");

    /** ミニチュア ID ごとに、そのデータを最初にアップロードしたプレイヤー（サーバー側）。 */
    private static final Map<String, UUID> UPLOADERS = new HashMap<>();

    // ── Registration (both sides) ─────────────────────────────────────────────

    public static void register() {
        // The C2S receivers are registered in both environments, so an integrated server handles
        // them too.
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, SPAWN_ID, MiniatureNetwork::handleSpawn);
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, UPDATE_ITEM_ID, MiniatureNetwork::handleUpdateItem);
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, DATA_UPLOAD_ID, MiniatureNetwork::handleDataUpload);
        // Dedicated servers register the S2C payload type; clients register the receiver in registerClient().
        if (Platform.getEnvironment() == Env.SERVER) {
            NetworkManager.registerS2CPayloadType(DATA_SYNC_ID);
        }
    }

    /**
     * Must run on the client, or DATA_SYNC packets from the server have no handler.
     */
    public static void registerClient() {
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, DATA_SYNC_ID, MiniatureNetwork::handleDataSync);
    }

    // ── Client → Server: spawn request ───────────────────────────────────────

    public static void sendSpawnRequest(String uuid, double x, double y, double z,
                                        float rotYaw, float rotPitch, float rotZ,
                                        float scale,
                                        int sx, int sy, int sz,
                                        String name, float brightness, boolean emissive) {
        // The field order here must match the read order in handleSpawn exactly; change both
        // together.
        RegistryFriendlyByteBuf buf = ClientNetworkHelper.createServerboundBuffer();
        buf.writeUtf(uuid);
        buf.writeDouble(x); buf.writeDouble(y); buf.writeDouble(z);
        buf.writeFloat(rotYaw); buf.writeFloat(rotPitch); buf.writeFloat(rotZ);
        buf.writeFloat(scale);
        buf.writeVarInt(sx); buf.writeVarInt(sy); buf.writeVarInt(sz);
        buf.writeUtf(name);
        buf.writeFloat(brightness);
        buf.writeBoolean(emissive);
        NetworkManager.sendToServer(SPAWN_ID, buf);
    }

    private static void handleSpawn(RegistryFriendlyByteBuf buf,
                                    NetworkManager.PacketContext ctx) {
        // Every field is read before queuing, because the queued task runs later on the server
        // thread, after this handler has returned.
        String uuid      = buf.readUtf();
        double x         = buf.readDouble();
        double y         = buf.readDouble();
        double z         = buf.readDouble();
        float rotYaw     = buf.readFloat();
        float rotPitch   = buf.readFloat();
        float rotZ       = buf.readFloat();
        // Client values are clamped: scale to 0.01–100, box sizes to 1–1000 and brightness to 0–1.
        // Positions and rotations are used unclamped.
        float scale      = Math.max(0.01f, Math.min(100f, buf.readFloat()));
        int sx           = Math.max(1, Math.min(1000, buf.readVarInt()));
        int sy           = Math.max(1, Math.min(1000, buf.readVarInt()));
        int sz           = Math.max(1, Math.min(1000, buf.readVarInt()));
        // The read rejects names longer than 256 characters.
        String name      = buf.readUtf(256);
        float brightness = Math.max(0f, Math.min(1f, buf.readFloat()));
        boolean emissive = buf.readBoolean();

        ctx.queue(() -> {
            if (!(ctx.getPlayer() instanceof ServerPlayer player)) return;
            ServerLevel level = player.serverLevel();

            // containing floors each coordinate, so x = -2.25 gives block -3.
            BlockPos masterPos = BlockPos.containing(x, y, z);

            // このミニチュアを手に持ち、クリックした面（位置からアイテムのオフセットを除く）に手が届き、そこを変更できること
            ItemStack held = uuid.equals(MiniatureItem.getMiniatureId(player.getMainHandItem())) ? player.getMainHandItem() : player.getOffhandItem();
            // If neither hand holds this miniature, nothing is placed.
            if (!(held.getItem() instanceof MiniatureItem) || !uuid.equals(MiniatureItem.getMiniatureId(held))) return;
            BlockPos clickPos = BlockPos.containing(x - MiniatureItem.getItemOffsetX(held), y - MiniatureItem.getItemOffsetY(held), z - MiniatureItem.getItemOffsetZ(held));
            // Reach allows 1 block beyond the normal range, measured at clickPos. Edit permission
            // is checked at masterPos instead.
            if (!player.canInteractWithBlock(clickPos, 1.0) || !level.mayInteract(player, masterPos)) return;

            // Master block position must be free.
            BlockState existingAtMaster = level.getBlockState(masterPos);
            // An existing ghost block counts as free, so placing over a ghost replaces it.
            if (!existingAtMaster.isAir() && !existingAtMaster.is(ModBlocks.MINIATURE_GHOST.get())) return;

            // Atomic placement: scan ALL positions first, place only if every one is available.
            // Phase 1 — collect all target positions (master + rotated positions of light-emitting blocks).
            List<BlockPos> allPositions  = new ArrayList<>();
            // This list runs parallel to allPositions, so entry i is the light level for position
            // i.
            List<Integer>  lightLevels   = new ArrayList<>(); // 0 = no light emission

            // masterPos is added first, so a light block that lands on it never replaces the
            // master, which keeps level 0.
            Set<BlockPos> usedSet = new HashSet<>();
            allPositions.add(masterPos);
            lightLevels.add(0);
            usedSet.add(masterPos);

            // Locally stored item data is preferred, and world data is the fallback. With neither,
            // nothing is placed.
            MiniatureData data = PlacedMiniatureManager.loadItemData(uuid);
            if (data == null) data = MiniatureWorldData.get(level).getMiniature(uuid);
            if (data == null) return;
            Vec3 origin = new Vec3(x, y, z);

            if (data != null && data.blocks != null) {
                for (MiniatureData.BlockEntry entry : data.blocks) {
                    BlockState bs = entry.toBlockState();
                    if (bs.isAir()) continue;

                    int emission = bs.getLightEmission();
                    // Only light-emitting blocks get a ghost of their own; other blocks need no
                    // world position.
                    if (emission <= 0) continue;

                    BlockPos lightPos = rotatedBlockPos(entry.x, entry.y, entry.z, sx, sz, scale, rotYaw, rotPitch, rotZ, origin);
                    // When scaling maps several light blocks to one position, the level of the
                    // first one is kept.
                    if (!usedSet.add(lightPos)) continue;

                    BlockState atPos = level.getBlockState(lightPos);
                    // An occupied light position is skipped rather than treated as a conflict, so
                    // placement still succeeds without that light.
                    if (!atPos.isAir() && !atPos.is(ModBlocks.MINIATURE_GHOST.get())) continue;
                    allPositions.add(lightPos);
                    lightLevels.add(emission);
                }
            }

            // Phase 2 — abort if any collected position is occupied.
            for (BlockPos pos : allPositions) {
                BlockState atPos = level.getBlockState(pos);
                if (!atPos.isAir() && !atPos.is(ModBlocks.MINIATURE_GHOST.get())) return;
            }

            // Phase 3 — place ghost blocks (flags=3: notify clients + neighbours).
            // masterPos is index 0 in allPositions.
            for (int i = 0; i < allPositions.size(); i++) {
                BlockPos pos = allPositions.get(i);
                int lightLevel = lightLevels.get(i);
                BlockState gState = ModBlocks.MINIATURE_GHOST.get().defaultBlockState()
                        .setValue(MiniatureGhostBlock.LIGHT_LEVEL, lightLevel);
                // The block entity exists only after setBlock, so it is fetched afterwards.
                level.setBlock(pos, gState, Block.UPDATE_ALL);

                BlockEntity be = level.getBlockEntity(pos);
                if (be instanceof MiniatureGhostBlockEntity gbe) {
                    if (i == 0) {
                        // These offsets are the fractional position inside masterPos, each in [0,
                        // 1). For example, x = 10.75 gives 0.75.
                        gbe.initMaster(allPositions, uuid, name, null, scale, brightness, emissive,
                                x - masterPos.getX(), y - masterPos.getY(), z - masterPos.getZ(),
                                rotYaw, rotPitch, rotZ,
                                sx, sy, sz);
                    } else {
                        // Non-master ghosts only record where the master is.
                        gbe.setMasterPos(masterPos);
                    }
                }
            }

            MiniatureWorldData worldData = MiniatureWorldData.get(level);
            worldData.addPlaced(uuid, masterPos, data);
            // Nested miniatures are stored as well. The fresh set stops cycles between miniatures
            // that contain each other.
            storeMiniatureTree(worldData, uuid, data, new HashSet<>());

            // Every player in the level receives every stored miniature, not just this one.
            syncWorldDataToLevelPlayers(level);
        });
    }

    // ── Client → Server: item property update ────────────────────────────────

    /**
     * Sends an item-property update for the miniature held in the given hand.
     *
     * @param newMiniatureId written as the stack's miniatureId only if the stack has none yet;
     *                       null or empty string means "do not change the ID"
     */
    public static void sendUpdateItemRequest(boolean mainHand, float scale, float brightness,
                                             boolean emissive, String name,
                                             float offsetX, float offsetY, float offsetZ,
                                             float rotYaw, float rotPitch, float rotRoll,
                                             String newMiniatureId) {
        RegistryFriendlyByteBuf buf = ClientNetworkHelper.createServerboundBuffer();
        buf.writeBoolean(mainHand);
        buf.writeFloat(scale);
        buf.writeFloat(brightness);
        buf.writeBoolean(emissive);
        buf.writeUtf(name);
        buf.writeFloat(offsetX);
        buf.writeFloat(offsetY);
        buf.writeFloat(offsetZ);
        buf.writeFloat(rotYaw);
        buf.writeFloat(rotPitch);
        buf.writeFloat(rotRoll);
        // A null ID is sent as "", which handleUpdateItem reads as "keep the ID".
        buf.writeUtf(newMiniatureId != null ? newMiniatureId : "");
        NetworkManager.sendToServer(UPDATE_ITEM_ID, buf);
    }

    private static void handleUpdateItem(RegistryFriendlyByteBuf buf,
                                         NetworkManager.PacketContext ctx) {
        boolean mainHand  = buf.readBoolean();
        float scale       = Math.max(0.01f, Math.min(100f, buf.readFloat()));
        float brightness  = Math.max(0f,    Math.min(1f,   buf.readFloat()));
        boolean emissive  = buf.readBoolean();
        String name       = buf.readUtf(256);
        float offsetX     = buf.readFloat();
        float offsetY     = buf.readFloat();
        float offsetZ     = buf.readFloat();
        float rotYaw      = buf.readFloat();
        float rotPitch    = buf.readFloat();
        float rotRoll     = buf.readFloat();
        // The read rejects IDs longer than 64 characters.
        String newId      = buf.readUtf(64);

        ctx.queue(() -> {
            if (!(ctx.getPlayer() instanceof ServerPlayer player)) return;
            InteractionHand hand = mainHand ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            ItemStack stack = player.getItemInHand(hand);
            if (!(stack.getItem() instanceof MiniatureItem)) return;
            // Copying the tag leaves the stack's current component untouched until set() replaces
            // it.
            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                    ? stack.get(DataComponents.CUSTOM_DATA).copyTag()
                    : new CompoundTag();
            tag.putFloat("scale",      Math.max(0.01f, scale));
            tag.putFloat("brightness", Math.max(0f, Math.min(1f, brightness)));
            tag.putBoolean("emissive", emissive);
            // Offsets and rotations are stored as sent, with no range check.
            tag.putFloat("offsetX", offsetX);
            tag.putFloat("offsetY", offsetY);
            tag.putFloat("offsetZ", offsetZ);
            tag.putFloat("rotYaw",   rotYaw);
            tag.putFloat("rotPitch", rotPitch);
            tag.putFloat("rotRoll",  rotRoll);
            // An empty name keeps the stored name instead of clearing it.
            if (!name.isEmpty()) tag.putString("miniatureName", name);
            // An existing ID is never overwritten, so the item stays bound to its first miniature.
            if (!newId.isEmpty() && !tag.contains("miniatureId"))
                tag.putString("miniatureId", newId);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            player.setItemInHand(hand, stack);
        });
    }

    // ── Client → Server: data upload ─────────────────────────────────────────

    public static void sendDataUpload(String uuid, MiniatureData data) {
        // A null or empty ID, or null data, sends nothing.
        if (uuid == null || uuid.isEmpty() || data == null) return;
        RegistryFriendlyByteBuf buf = ClientNetworkHelper.createServerboundBuffer();
        buf.writeUtf(uuid);
        // The cap of 1,048,576 characters (1 MiB) must match the read limit in handleDataUpload.
        buf.writeUtf(PlacedMiniatureManager.encodeItemData(data), 1_048_576);
        NetworkManager.sendToServer(DATA_UPLOAD_ID, buf);
    }

    public static void sendDataUploadTree(String uuid, MiniatureData data) {
        // Each call gets a fresh visited set, so every ID in the tree is uploaded at most once.
        sendDataUploadTree(uuid, data, new HashSet<>());
    }

    private static void sendDataUploadTree(String uuid, MiniatureData data, Set<String> visited) {
        // visited.add returns false for an ID already sent, which ends cycles between miniatures.
        if (uuid == null || uuid.isEmpty() || data == null || !visited.add(uuid)) return;
        sendDataUpload(uuid, data);
        if (data.entities == null) return;

        for (MiniatureData.EntityEntry entity : data.entities) {
            if (!"miniature".equals(entity.type)) continue;
            // Children come from local item data. A missing child ends only that branch.
            MiniatureData child = PlacedMiniatureManager.loadItemData(entity.miniatureId);
            sendDataUploadTree(entity.miniatureId, child, visited);
        }
    }

    private static void handleDataUpload(RegistryFriendlyByteBuf buf,
                                         NetworkManager.PacketContext ctx) {
        String uuid = buf.readUtf(64);
        String json = buf.readUtf(1_048_576);
        ctx.queue(() -> {
            if (!(ctx.getPlayer() instanceof ServerPlayer sender)) return;
            // Decoding happens before the claim below, so an undecodable payload does not reserve
            // the ID.
            MiniatureData data = PlacedMiniatureManager.decodeItemData(json);
            if (data == null) return;
            // 最初にアップロードしたプレイヤー以外は、その ID のデータを上書きできない
            if (!UPLOADERS.computeIfAbsent(uuid, k -> sender.getUUID()).equals(sender.getUUID())) return;
            PlacedMiniatureManager.saveItemData(uuid, data);
            // Broadcast to all players in the level
            for (ServerPlayer player : sender.serverLevel().players()) {
                sendDataSync(player, uuid, data);
            }
        });
    }

    // ── Server → Client: data sync ───────────────────────────────────────────

    private static void handleDataSync(RegistryFriendlyByteBuf buf,
                                       NetworkManager.PacketContext ctx) {
        String uuid = buf.readUtf(64);
        String json = buf.readUtf(1_048_576);
        ctx.queue(() -> {
            // Malformed data is ignored. Valid data overwrites the local copy for that ID without
            // any owner check.
            MiniatureData data = PlacedMiniatureManager.decodeItemData(json);
            if (data != null) PlacedMiniatureManager.saveItemData(uuid, data);
        });
    }

    // ── Block position rotation ───────────────────────────────────────────────

    /**
     * Computes the world {@link BlockPos} of an ingredient block inside a placed
     * miniature, applying the rotations in the order roll, then pitch, then yaw.
     *
     * @param bx, by, bz     block coordinates within the miniature bounding box
     * @param sx, sz         X / Z dimensions of the bounding box (used for centering)
     * @param scale          block scale factor
     * @param yaw, pitch, roll  rotation (degrees, Y · X · Z convention)
     * @param entityPos      world origin of the miniature (bottom centre of the bounding box)
     */
    static BlockPos rotatedBlockPos(int bx, int by, int bz,
                                    int sx, int sz, float scale,
                                    float yaw, float pitch, float roll,
                                    Vec3 entityPos) {
        // Coordinates are centred on X and Z but not Y, so the origin is the bottom centre. For
        // example, sx = 4 and bx = 0 give 0.5 - 2 = -1.5 before scaling.
        double lx = (bx + 0.5 - sx / 2.0) * scale;
        double ly = (by + 0.5) * scale;
        double lz = (bz + 0.5 - sz / 2.0) * scale;

        // Z
        double rollRad = Math.toRadians(roll);
        double cosR = Math.cos(rollRad), sinR = Math.sin(rollRad);
        double nx = lx * cosR - ly * sinR;
        double ny = lx * sinR + ly * cosR;
        lx = nx; ly = ny;

        // X
        double pitchRad = Math.toRadians(pitch);
        double cosP = Math.cos(pitchRad), sinP = Math.sin(pitchRad);
        double py = ly * cosP - lz * sinP;
        double pz = ly * sinP + lz * cosP;
        ly = py; lz = pz;

        // Y
        double yawRad = Math.toRadians(yaw);
        double cosY = Math.cos(yawRad), sinY = Math.sin(yawRad);
        // Positive yaw turns +X toward -Z, so yaw 90 maps (1, 0, 0) to (0, 0, -1).
        double wx =  lx * cosY + lz * sinY;
        double wz = -lx * sinY + lz * cosY;
        lx = wx; lz = wz;

        // floor is used rather than a plain cast, so -0.3 lands in block -1, not 0.
        return new BlockPos(
                (int) Math.floor(entityPos.x + lx),
                (int) Math.floor(entityPos.y + ly),
                (int) Math.floor(entityPos.z + lz));
    }

    // ── Utility: sync all data to a player ───────────────────────────────────

    /** Sends all miniature data stored for the player's level to that player. */
    public static void syncWorldDataToPlayer(ServerPlayer player) {
        // This sends one packet per stored miniature.
        for (Map.Entry<String, MiniatureData> entry :
                MiniatureWorldData.get(player.serverLevel()).getMiniatures().entrySet()) {
            sendDataSync(player, entry.getKey(), entry.getValue());
        }
    }

    public static void syncWorldDataToLevelPlayers(ServerLevel level) {
        // The total is players × stored miniatures packets.
        for (ServerPlayer player : level.players()) {
            syncWorldDataToPlayer(player);
        }
    }

    public static void syncDataToLevelPlayers(ServerLevel level, String uuid, MiniatureData data) {
        for (ServerPlayer player : level.players()) {
            sendDataSync(player, uuid, data);
        }
    }

    private static void sendDataSync(ServerPlayer target, String uuid, MiniatureData data) {
        // Each target gets its own buffer, built with that player's level registry access.
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf(Unpooled.buffer(), target.level().registryAccess());
        out.writeUtf(uuid);
        // The cap must match the read limit in handleDataSync.
        out.writeUtf(PlacedMiniatureManager.encodeItemData(data), 1_048_576);
        NetworkManager.sendToPlayer(target, DATA_SYNC_ID, out);
    }

    private static void storeMiniatureTree(MiniatureWorldData worldData, String uuid, MiniatureData data, Set<String> visited) {
        // A null or empty ID, null data or an already visited ID stops the recursion, which ends
        // cycles.
        if (uuid == null || uuid.isEmpty() || data == null || !visited.add(uuid)) return;
        worldData.putMiniature(uuid, data);
        if (data.entities == null) return;

        for (MiniatureData.EntityEntry entity : data.entities) {
            if (!"miniature".equals(entity.type)) continue;
            // Local item data takes precedence over the copy already in world data.
            MiniatureData child = PlacedMiniatureManager.loadItemData(entity.miniatureId);
            if (child == null) child = worldData.getMiniature(entity.miniatureId);
            storeMiniatureTree(worldData, entity.miniatureId, child, visited);
        }
    }
}
