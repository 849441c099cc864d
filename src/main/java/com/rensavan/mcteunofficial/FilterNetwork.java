package com.rensavan.mcteunofficial;

import com.rensavan.mcteunofficial.filter.FilterManager;

import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.utils.Env;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Carries two packets: a client request to run a filter on the server, and the server's reply with
 * the undo record. Each writer and its reader must keep the same field order.
 */
public class FilterNetwork {

    public static final ResourceLocation FILTER_EXEC_ID = ResourceLocation.fromNamespaceAndPath("mcteunofficial", "filter_exec");
    public static final ResourceLocation FILTER_UNDO_ID = ResourceLocation.fromNamespaceAndPath("mcteunofficial", "filter_undo");

    public static void register() {
        NetworkManager.registerReceiver(
            NetworkManager.Side.C2S,
            FILTER_EXEC_ID,
            FilterNetwork::handleFilterExec);

        // Only a dedicated server registers the undo payload type here. Clients register the
        // receiver for it in registerClient.
        if (Platform.getEnvironment() == Env.SERVER) {
            NetworkManager.registerS2CPayloadType(FILTER_UNDO_ID);
        }
    }

    public static void registerClient() {
        NetworkManager.registerReceiver(
            NetworkManager.Side.S2C,
            FILTER_UNDO_ID,
            FilterNetwork::handleUndoRecord);
    }

    public static void sendFilterRequest(String filterName, String configData,
                                          String fillBlockId, String blockStateProps,
                                          BlockPos pos1,
                                          BlockPos pos2) {
        // Field order here must match the read order in handleFilterExec exactly.
        RegistryFriendlyByteBuf buf = ClientNetworkHelper.createServerboundBuffer();
        buf.writeUtf(filterName);
        buf.writeUtf(configData);
        buf.writeUtf(fillBlockId);
        buf.writeUtf(blockStateProps);
        buf.writeLong(pos1.asLong());
        buf.writeLong(pos2.asLong());
        NetworkManager.sendToServer(FILTER_EXEC_ID, buf);
    }

    /**
     * All fields are read before queuing, in the same order sendFilterRequest wrote them.
     */
    private static void handleFilterExec(RegistryFriendlyByteBuf buf, NetworkManager.PacketContext ctx) {
        String filterName = buf.readUtf();
        String configData = buf.readUtf();
        String fillBlockId = buf.readUtf();
        String blockProps = buf.readUtf();
        BlockPos pos1 = BlockPos.of(buf.readLong());
        BlockPos pos2 = BlockPos.of(buf.readLong());

        // The filter runs inside the queued task, not in this handler.
        ctx.queue(() -> {
            net.minecraft.server.level.ServerPlayer sp = (net.minecraft.server.level.ServerPlayer) ctx.getPlayer();
            Map<BlockPos, UndoRedoHandler.BlockSnapshot>[] result;
            try {
                result = ServerEditContext.runWithPlayer(sp, () ->
                    FilterManager.INSTANCE.execFilterServer(sp, filterName, configData, fillBlockId, blockProps, pos1, pos2));
            } catch (RuntimeException ex) {
                // The player is told first, then the exception is rethrown so the failure still
                // propagates.
                ModLog.chat(sp, "[MCTEUnofficial] Filter failed: " + filterName);
                throw ex;
            }
            if (result == null) {
                ModLog.chat(sp, "[MCTEUnofficial] Filter failed: " + filterName);
                return;
            }
            // result[0] is the before snapshots and result[1] the after. A null result[0] means
            // the filter was too large to undo.
            sendUndoRecord(sp, filterName, result[0], result[1]);
        });
    }

    public static void sendUndoRecord(net.minecraft.server.level.ServerPlayer player,
                                       String filterName,
                                       Map<BlockPos, UndoRedoHandler.BlockSnapshot> before,
                                       Map<BlockPos, UndoRedoHandler.BlockSnapshot> after) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(
            io.netty.buffer.Unpooled.buffer(),
            player.level().registryAccess());
        buf.writeUtf(filterName);
        // null = too large to undo; client skips the undo record.
        boolean hasUndo = before != null;
        buf.writeBoolean(hasUndo);
        if (hasUndo) {
            writeSnapshots(buf, before);
            writeSnapshots(buf, after);
        }
        NetworkManager.sendToPlayer(player, FILTER_UNDO_ID, buf);
    }

    /**
     * When hasUndo is false, both maps stay null and no snapshot data is read.
     */
    private static void handleUndoRecord(RegistryFriendlyByteBuf buf, NetworkManager.PacketContext ctx) {
        String filterName = buf.readUtf();
        boolean hasUndo = buf.readBoolean();
        Map<BlockPos, UndoRedoHandler.BlockSnapshot> before = null;
        Map<BlockPos, UndoRedoHandler.BlockSnapshot> after = null;
        if (hasUndo) {
            before = readSnapshots(buf);
            after = readSnapshots(buf);
        }
        // Effectively final copies so the queued lambda can capture them.
        Map<BlockPos, UndoRedoHandler.BlockSnapshot> beforeFinal = before;
        Map<BlockPos, UndoRedoHandler.BlockSnapshot> afterFinal = after;

        ctx.queue(() -> {
            if (hasUndo) {
                UndoRedoHandler.recordAction("Filter: " + filterName, beforeFinal, afterFinal);
            } else {
                Player player = ctx.getPlayer();
                if (player != null) {
                    ModLog.chat(player, "Filter applied (too large to undo): " + filterName);
                }
            }
            // Sends the plain confirmation only when an undo record exists, so the too-large case
            // gets a single message.
            Player player = ctx.getPlayer();
            if (player != null && hasUndo) ModLog.chat(player, "Filter applied: " + filterName);
        });
    }

    /**
     * Each entry is written as the packed position, the block id and the serialized properties.
     * The rest of the snapshot is not sent.
     */
    private static void writeSnapshots(RegistryFriendlyByteBuf buf, Map<BlockPos, UndoRedoHandler.BlockSnapshot> map) {
        buf.writeVarInt(map.size());
        for (var e : map.entrySet()) {
            buf.writeLong(e.getKey().asLong());
            String blockId = BuiltInRegistries.BLOCK.getKey(e.getValue().blockState.getBlock()).toString();
            String props = FilterManager.serializeBlockStateProps(e.getValue().blockState);
            buf.writeUtf(blockId);
            buf.writeUtf(props);
        }
    }

    private static Map<BlockPos, UndoRedoHandler.BlockSnapshot> readSnapshots(RegistryFriendlyByteBuf buf) {
        int size = buf.readVarInt();
        Map<BlockPos, UndoRedoHandler.BlockSnapshot> map = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            BlockPos pos = BlockPos.of(buf.readLong());
            String blockId = buf.readUtf();
            String props = buf.readUtf();
            BlockState state = FilterManager.deserializeBlockState(blockId, props);
            // Entries whose state cannot be rebuilt are dropped, so the map can be smaller than
            // the count that was written.
            if (state != null) {
                map.put(pos, new UndoRedoHandler.BlockSnapshot(state));
            }
        }
        return map;
    }
}
