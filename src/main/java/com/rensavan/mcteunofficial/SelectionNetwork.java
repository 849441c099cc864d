/*
 * Keeps each player's two selection corners in sync between client, server and other players. A
 * client sends its corners to the server. The server stores them per player UUID and relays them,
 * tagged with the sender's UUID, to every other player in the same level, where they become that
 * player's remote selection. The server can also clear a player's entry and send that player a
 * reset packet. Every position is written as a presence boolean, followed by a packed long only
 * when present.
 */
package com.rensavan.mcteunofficial;

import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.utils.Env;

import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class SelectionNetwork {
    private static final ResourceLocation CLIENT_UPDATE_ID = ResourceLocation.fromNamespaceAndPath("mcteunofficial", "selection_update_c2s");
    private static final ResourceLocation SERVER_UPDATE_ID = ResourceLocation.fromNamespaceAndPath("mcteunofficial", "selection_update_s2c");
    private static final ResourceLocation RESET_ID = ResourceLocation.fromNamespaceAndPath("mcteunofficial", "selection_reset_s2c");
    /**
     * Keyed by player UUID; a missing entry means no selection, and an entry is removed when both
     * corners arrive null.
     */
    private static final Map<UUID, ServerSelection> SERVER_SELECTIONS = new ConcurrentHashMap<>();

    private SelectionNetwork() {
    }

    /**
     * The C2S receiver is registered here; the two S2C payload types are registered only in a
     * dedicated server environment.
     */
    public static void register() {
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, CLIENT_UPDATE_ID, SelectionNetwork::handleClientUpdate);
        if (Platform.getEnvironment() == Env.SERVER) {
            NetworkManager.registerS2CPayloadType(SERVER_UPDATE_ID);
            NetworkManager.registerS2CPayloadType(RESET_ID);
        }
    }

    /**
     * The reset packet carries no data; receiving it runs resetSelection on the client thread.
     */
    public static void registerClient() {
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, SERVER_UPDATE_ID, SelectionNetwork::handleServerUpdate);
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, RESET_ID,
                (buf, ctx) -> ctx.queue(MCTEUnoffficialClient::resetSelection));
    }

    /**
     * The write order pos1 then pos2 must match the read order in handleClientUpdate.
     */
    public static void sendClientSelection(BlockPos pos1, BlockPos pos2) {
        var buf = ClientNetworkHelper.createServerboundBuffer();

        writeNullablePos(buf, pos1);
        writeNullablePos(buf, pos2);

        NetworkManager.sendToServer(CLIENT_UPDATE_ID, buf);
    }

    private static void handleClientUpdate(RegistryFriendlyByteBuf buf, NetworkManager.PacketContext ctx) {
        // The values are read from the buffer before queuing, so the queued task captures plain
        // positions.
        BlockPos pos1 = readNullablePos(buf);
        BlockPos pos2 = readNullablePos(buf);

        ctx.queue(() -> {
            Player player = ctx.getPlayer();
            if (!(player instanceof ServerPlayer sender)) {
                return;
            }

            // Both null clears the entry; a single null corner is stored as a partial selection.
            if (pos1 == null && pos2 == null)
                SERVER_SELECTIONS.remove(sender.getUUID());
            else
                SERVER_SELECTIONS.put(sender.getUUID(), new ServerSelection(pos1, pos2));

            // Only players in the sender's level get the update, and the sender is skipped.
            for (ServerPlayer target : sender.serverLevel().players()) {
                if (target.getUUID().equals(sender.getUUID()))
                    continue;

                // A new buffer is built for each target with that target's registry access.
                var out = new RegistryFriendlyByteBuf(Unpooled.buffer(),
                        target.level().registryAccess());

                // The layout is UUID, pos1, pos2, which is the order handleServerUpdate reads.
                out.writeUUID(sender.getUUID());
                writeNullablePos(out, pos1);
                writeNullablePos(out, pos2);

                NetworkManager.sendToPlayer(target, SERVER_UPDATE_ID, out);
            }
        });
    }

    private static void handleServerUpdate(RegistryFriendlyByteBuf buf, NetworkManager.PacketContext ctx) {
        UUID playerId = buf.readUUID();
        BlockPos pos1 = readNullablePos(buf);
        BlockPos pos2 = readNullablePos(buf);

        ctx.queue(() -> MCTEUnoffficialClient.setRemoteSelection(playerId, pos1, pos2));
    }

    private static void writeNullablePos(RegistryFriendlyByteBuf buf, BlockPos pos) {
        // A null position is a single false; a present one is true followed by the 8-byte long
        // from asLong, which BlockPos.of unpacks.
        buf.writeBoolean(pos != null);

        if (pos != null)
            buf.writeLong(pos.asLong());
    }

    private static BlockPos readNullablePos(RegistryFriendlyByteBuf buf) {
        return buf.readBoolean() ? BlockPos.of(buf.readLong()) : null;
    }

    /**
     * Returns null when the player has no stored selection.
     */
    public static ServerSelection getServerSelection(ServerPlayer player) {
        return SERVER_SELECTIONS.get(player.getUUID());
    }

    /**
     * The map entry is dropped and an empty reset packet is sent to that player only.
     */
    public static void clearServerSelection(ServerPlayer player) {
        SERVER_SELECTIONS.remove(player.getUUID());

        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.level().registryAccess());
        NetworkManager.sendToPlayer(player, RESET_ID, out);
    }

    /**
     * Either corner may be null when only one has been set.
     */
    public record ServerSelection(BlockPos pos1, BlockPos pos2) {
    }
}
