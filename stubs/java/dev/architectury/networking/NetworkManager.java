// Replacement for Architectury's NetworkManager: a loopback between the client and the integrated server. A packet
// is a copy of the written buffer handed at once to the receiver of the other side; queue() runs on that side's thread.
package dev.architectury.networking;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public final class NetworkManager {
    private static final Map<Side, Map<ResourceLocation, NetworkReceiver<RegistryFriendlyByteBuf>>> RECEIVERS =
            new EnumMap<>(Side.class);

    private NetworkManager() {
    }

    public static void registerReceiver(Side side, ResourceLocation id, NetworkReceiver<RegistryFriendlyByteBuf> receiver) {
        RECEIVERS.computeIfAbsent(side, s -> new HashMap<>()).put(id, receiver);
    }

    /** Host side: the ids that have a receiver on this side. */
    public static java.util.Set<ResourceLocation> receivers(Side side) {
        return RECEIVERS.getOrDefault(side, Map.of()).keySet();
    }

    /** Only a dedicated server declares S2C payload types; the loopback needs no declaration. */
    public static void registerS2CPayloadType(ResourceLocation id) {
    }

    public static void sendToServer(ResourceLocation id, RegistryFriendlyByteBuf buf) {
        Minecraft minecraft = Minecraft.getInstance();
        MinecraftServer server = minecraft.getSingleplayerServer();
        ServerPlayer player = server.getPlayerList().getPlayer(minecraft.player.getUUID());
        deliver(Side.C2S, id, buf, player, server::execute);
    }

    /**
     * The player argument is ignored: the packet always goes to the local client's player, unlike
     * Architectury, which sends it to that player.
     */
    public static void sendToPlayer(ServerPlayer player, ResourceLocation id, RegistryFriendlyByteBuf buf) {
        Minecraft minecraft = Minecraft.getInstance();
        deliver(Side.S2C, id, buf, minecraft.player, minecraft::execute);
    }

    private static void deliver(Side side, ResourceLocation id, RegistryFriendlyByteBuf buf, Player player, Executor thread) {
        NetworkReceiver<RegistryFriendlyByteBuf> receiver = RECEIVERS.getOrDefault(side, Map.of()).get(id);
        if (receiver == null) {
            System.err.println("[network] no " + side + " receiver for " + id);
            return;
        }
        RegistryFriendlyByteBuf copy = new RegistryFriendlyByteBuf(Unpooled.copiedBuffer(buf), buf.registryAccess());
        receiver.receive(copy, new PacketContext() {
            @Override
            public Player getPlayer() {
                return player;
            }

            @Override
            public void queue(Runnable task) {
                thread.execute(task);
            }
        });
    }

    public enum Side {
        S2C,
        C2S
    }

    @FunctionalInterface
    public interface NetworkReceiver<T> {
        void receive(T value, PacketContext context);
    }

    public interface PacketContext {
        Player getPlayer();

        void queue(Runnable task);
    }
}
