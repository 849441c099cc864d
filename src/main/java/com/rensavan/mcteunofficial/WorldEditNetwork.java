/*
 * Carries region edits between client and server as custom packets. Client send helpers pack
 * corners with BlockPos.asLong and blocks as a registry id plus a props string. Server handlers
 * decode the packet, queue the edit on the server thread, run it inside
 * ServerEditContext.runWithPlayer and write only loaded positions. When the box volume or entry
 * count is within UNDO_LIMIT, a handler captures a before map, applies the edit, captures an after
 * map and calls sendResult, which sends both maps to the client for UndoRedoHandler. Undo and redo
 * return as a snapshot map through sendUndoExec, and the server writes that map back as-is.
 */
package com.rensavan.mcteunofficial;

import com.rensavan.mcteunofficial.UndoRedoHandler.BlockSnapshot;
import com.rensavan.mcteunofficial.filter.FilterManager;

import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.utils.Env;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Centralised networking for all WorldEdit-related custom packets.
 * All C2S packets execute on the server; results/status flow back as S2C packets.
 */
public class WorldEditNetwork {

    // ── C2S channel IDs ─────────────────────────────────────────────────────
    public static final ResourceLocation FILL_ID        = rl("we_fill");
    /**
     * Every channel id is built by rl under the mcteunofficial namespace, so the path strings here
     * must match on client and server.
     */
    public static final ResourceLocation ADV_FILL_ID    = rl("we_adv_fill");
    public static final ResourceLocation REPLACE_ID     = rl("we_replace");
    public static final ResourceLocation TRANSFORM_ID  = rl("we_transform");
    public static final ResourceLocation PASTE_ID       = rl("we_paste");
    public static final ResourceLocation UNDO_EXEC_ID   = rl("we_undo_exec");
    public static final ResourceLocation CLONE_ID       = rl("we_clone");
    // ── S2C channel IDs ─────────────────────────────────────────────────────
    public static final ResourceLocation RESULT_ID      = rl("we_result");
    public static final ResourceLocation STATUS_ID      = rl("we_status");

    // ── AdvFill type constants ───────────────────────────────────────────────
    public static final int TYPE_RANDOM    = 0;
    /**
     * These values are also indexes into the names array in handleAdvFill, so 1 is reported as
     * NoiseFill; renumbering them means reordering that array too.
     */
    public static final int TYPE_NOISE     = 1;
    public static final int TYPE_PATTERN   = 2;
    public static final int TYPE_HOLE      = 3;

    // ── Transform type constants ─────────────────────────────────────────────
    public static final int ROTATE_X  = 0;
    /**
     * As with the fill types, these values index the names array in handleTransform, so ROTATE_Y
     * (1) is reported as RotateY.
     */
    public static final int ROTATE_Y  = 1;
    public static final int ROTATE_Z  = 2;
    public static final int MIRROR_X  = 3;
    public static final int MIRROR_Y  = 4;
    public static final int MIRROR_Z  = 5;

    // ── Undo size limit (blocks). Operations over this skip undo recording. ──
    private static final int UNDO_LIMIT = 50_000;

    // ================================================================
    //  Registration
    // ================================================================

    public static void register() {
        // Each C2S channel gets its server-side handler here; the handler must decode fields in
        // exactly the order the matching send helper writes them.
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, FILL_ID,       WorldEditNetwork::handleFill);
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, ADV_FILL_ID,   WorldEditNetwork::handleAdvFill);
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, REPLACE_ID,    WorldEditNetwork::handleReplace);
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, TRANSFORM_ID,  WorldEditNetwork::handleTransform);
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, PASTE_ID,      WorldEditNetwork::handlePaste);
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, UNDO_EXEC_ID,  WorldEditNetwork::handleUndoExec);
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, CLONE_ID,      WorldEditNetwork::handleClone);
        // Only in a server environment are the two S2C channel types declared through
        // registerS2CPayloadType; on the client, the receivers added by registerClient handle
        // those ids.
        if (Platform.getEnvironment() == Env.SERVER) {
            NetworkManager.registerS2CPayloadType(RESULT_ID);
            NetworkManager.registerS2CPayloadType(STATUS_ID);
        }
    }

    public static void registerClient() {
        // Without this call on the client, packets from sendResult and sendStatus have no
        // receiver, and undo recording and the status display never update.
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, RESULT_ID, WorldEditNetwork::handleResult);
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, STATUS_ID, WorldEditNetwork::handleStatus);
    }

    // ================================================================
    //  Public send helpers (called from client)
    // ================================================================

    public static void sendFill(BlockPos pos1, BlockPos pos2, String blockId, String blockProps) {
        // Wire order is pos1, pos2, blockId, blockProps, which handleFill reads back in the same
        // order.
        RegistryFriendlyByteBuf buf = makeBuf();
        buf.writeLong(pos1.asLong());
        buf.writeLong(pos2.asLong());
        buf.writeUtf(blockId);
        buf.writeUtf(blockProps);
        NetworkManager.sendToServer(FILL_ID, buf);
    }

    public static void sendAdvFill(BlockPos pos1, BlockPos pos2,
                                    String blockId, String blockProps,
                                    int type, int density, long seed) {
        RegistryFriendlyByteBuf buf = makeBuf();
        buf.writeLong(pos1.asLong());
        buf.writeLong(pos2.asLong());
        buf.writeUtf(blockId);
        buf.writeUtf(blockProps);
        // The type is one of the TYPE_ constants. Density is a percentage used by the random and
        // noise modes, and the seed makes those modes repeatable.
        buf.writeVarInt(type);
        buf.writeVarInt(density);
        buf.writeLong(seed);
        NetworkManager.sendToServer(ADV_FILL_ID, buf);
    }

    public static void sendReplace(BlockPos pos1, BlockPos pos2,
                                    String fromId, String fromProps,
                                    String toId, String toProps) {
        RegistryFriendlyByteBuf buf = makeBuf();
        buf.writeLong(pos1.asLong());
        buf.writeLong(pos2.asLong());
        // The source block comes first, then the target. An empty fromProps makes handleReplace
        // match every state of the source block.
        buf.writeUtf(fromId);
        buf.writeUtf(fromProps);
        buf.writeUtf(toId);
        buf.writeUtf(toProps);
        NetworkManager.sendToServer(REPLACE_ID, buf);
    }

    public static void sendTransform(BlockPos pos1, BlockPos pos2, int type) {
        RegistryFriendlyByteBuf buf = makeBuf();
        buf.writeLong(pos1.asLong());
        buf.writeLong(pos2.asLong());
        // The type is one of the ROTATE_ or MIRROR_ constants; any other value maps each block
        // onto itself in applyTransform.
        buf.writeVarInt(type);
        NetworkManager.sendToServer(TRANSFORM_ID, buf);
    }

    /**
     * Sends one paste copy to the server, placed relative to the given base position.
     * @param copyIdx index of this copy, shown in the result message
     * @param totalCopies total number of copies
     */
    public static void sendPaste(List<BlockPos> relPositions,
                              List<String> blockIds, List<String> propsList,
                              int baseX, int baseY, int baseZ,
                              int copyIdx, int totalCopies) {
        RegistryFriendlyByteBuf buf = makeBuf();
        // The count comes first, then one position/id/props triple per entry. The three lists are
        // read by the same index, so blockIds and propsList need at least relPositions.size()
        // entries.
        int n = relPositions.size();
        buf.writeVarInt(n);
        for (int i = 0; i < n; i++) {
            buf.writeLong(relPositions.get(i).asLong());
            buf.writeUtf(blockIds.get(i));
            buf.writeUtf(propsList.get(i));
        }
        // The base and copy fields follow the entries; handlePaste reads them only after consuming
        // all n triples.
        buf.writeVarInt(baseX);
        buf.writeVarInt(baseY);
        buf.writeVarInt(baseZ);
        buf.writeVarInt(copyIdx);
        buf.writeVarInt(totalCopies);
        NetworkManager.sendToServer(PASTE_ID, buf);
    }

    /**
     * Sends a clone request to the server, which hands it to ServerCloneScheduler.
     * Only the source region, the offset and the copy count are sent.
     */
    public static void sendClone(BlockPos srcPos1, BlockPos srcPos2,
                                 int offsetX, int offsetY, int offsetZ, int copyCount) {
        // Wire order is the two source corners, the three offset components and the copy count,
        // matching handleClone.
        RegistryFriendlyByteBuf buf = makeBuf();
        buf.writeLong(srcPos1.asLong());
        buf.writeLong(srcPos2.asLong());
        buf.writeVarInt(offsetX);
        buf.writeVarInt(offsetY);
        buf.writeVarInt(offsetZ);
        buf.writeVarInt(copyCount);
        NetworkManager.sendToServer(CLONE_ID, buf);
    }

    /** Sends a serialised snapshot to the server to be placed as-is. */
    public static void sendUndoExec(Map<BlockPos, BlockSnapshot> snapshot) {
        // Uses the same count-then-entries layout as result packets, so readSnapshots on the
        // server can decode it.
        RegistryFriendlyByteBuf buf = makeBuf();
        writeSnapshots(buf, snapshot);
        NetworkManager.sendToServer(UNDO_EXEC_ID, buf);
    }

    // ================================================================
    //  C2S handlers (server side)
    // ================================================================

    private static void handleFill(RegistryFriendlyByteBuf buf, NetworkManager.PacketContext ctx) {
        // The buffer is fully decoded here, before queuing, so the queued task captures only the
        // decoded values.
        BlockPos pos1    = BlockPos.of(buf.readLong());
        BlockPos pos2    = BlockPos.of(buf.readLong());
        String blockId   = buf.readUtf();
        String props     = buf.readUtf();

        // ctx.queue moves the world edit onto the server thread instead of running it in the
        // packet callback.
        ctx.queue(() -> {
            ServerPlayer sp = (ServerPlayer) ctx.getPlayer();
            ServerEditContext.runWithPlayer(sp, () -> {
                ServerLevel level = sp.serverLevel();
                BlockState state = FilterManager.deserializeBlockState(blockId, props);
                // An unknown block id or props string reports to the player and returns before
                // anything is captured or written.
                if (state == null) { ModLog.chat(sp, "\u9b2f\uff6e\u30fb\uff63\u964b\uff79\u7e5d\uff7b\u30fb\uff7d\u30fb\uff7d\u7e5d\uff7b\u30fb\uff73\u9b2f\uff6e\u30fb\uff62\u7e5d\uff7b\u30fb\uff67\u90e2\u6662\uff7d\uff7b\u7e5d\uff7b\u30fb\uff74\u9a5b\uff62\u8b4e\uff62\u30fb\uff7d\u30fb\uff7b\u90e2\u6662\uff7d\uff7b\u7e5d\uff7b\u30fb\uff6d\u9a5b\uff62\u8b4e\uff62\u30fb\uff7d\u30fb\uff7b\u90e2\u6662\uff7d\uff7b\u7e5d\uff7b\u30fb\uff63\u9b2f\uff69\u8b33\uff7e\u30fb\uff7d\u30fb\uff75\u90e2\u6662\uff7d\uff7b\u7e5d\uff7b\u30fb\uff7a\u9a5b\uff62\u8b4e\uff62\u30fb\uff7d\u30fb\uff7b\u90e2\u6662\uff7d\uff7b\u7e5d\uff7b\u30fb\uff6a\u9b2f\uff69\u87f7\uff62\u30fb\uff7d\u30fb\uff62\u9aeb\uff74\u8811\uff71\u7e5d\uff7b\u30fb\u3091\uff7d\uff67\u90e2\u6662\uff7d\uff7b\u9677\uff7f\u8734\u30fb\uff7d\uff7d\u30fb\uff7a\u7e5d\uff7b\u30fb\uff7d\u90e2\u6662\uff7d\uff7b\u7e5d\uff7b\u30fb\uff79\u9aeb\uff74\u8b2b\uff7e\u30fb\uff7d\u30fb\uff74\u9a5b\uff62\u8b4e\uff62\u30fb\uff7d\u30fb\uff7b\u9b29\u643e\uff7d\uff75\u7e5d\uff7b\u30fb\uff7a\u9a5b\uff62\u8b4e\uff62\u30fb\uff7d\u30fb\uff7b " + blockId); return; }
                // Worked example: corners (0,0,0) and (9,9,9) give volume 1000, well under the
                // limit, so undo is captured. A 100×10×100 box gives 100,000, so before stays null
                // and the result says it was too large to record.
                long vol = volume(pos1, pos2);
                Map<BlockPos, BlockSnapshot> before = vol <= UNDO_LIMIT ? captureBox(level, pos1, pos2) : null;
                // Positions in unloaded chunks are skipped; Block.UPDATE_CLIENTS sends the change
                // to clients.
                iterateBox(pos1, pos2, p -> { if (level.isLoaded(p)) level.setBlock(p, state, Block.UPDATE_CLIENTS); });
                // The after map is captured only when the before map was, so the two are either
                // both null or both maps over the same loaded positions.
                Map<BlockPos, BlockSnapshot> after  = before != null ? captureBox(level, pos1, pos2) : null;
                sendResult(sp, "Fill", before, after);
            });
        });
    }

    private static void handleAdvFill(RegistryFriendlyByteBuf buf, NetworkManager.PacketContext ctx) {
        BlockPos pos1  = BlockPos.of(buf.readLong());
        BlockPos pos2  = BlockPos.of(buf.readLong());
        String blockId = buf.readUtf();
        String props   = buf.readUtf();
        int type       = buf.readVarInt();
        int density    = buf.readVarInt();
        long seed      = buf.readLong();

        ctx.queue(() -> {
            ServerPlayer sp = (ServerPlayer) ctx.getPlayer();
            ServerEditContext.runWithPlayer(sp, () -> {
                ServerLevel level = sp.serverLevel();
                BlockState state = FilterManager.deserializeBlockState(blockId, props);
                if (state == null) { ModLog.chat(sp, "\u9b2f\uff6e\u30fb\uff63\u964b\uff79\u7e5d\uff7b\u30fb\uff7d\u30fb\uff7d\u7e5d\uff7b\u30fb\uff73\u9b2f\uff6e\u30fb\uff62\u7e5d\uff7b\u30fb\uff67\u90e2\u6662\uff7d\uff7b\u7e5d\uff7b\u30fb\uff74\u9a5b\uff62\u8b4e\uff62\u30fb\uff7d\u30fb\uff7b\u90e2\u6662\uff7d\uff7b\u7e5d\uff7b\u30fb\uff6d\u9a5b\uff62\u8b4e\uff62\u30fb\uff7d\u30fb\uff7b\u90e2\u6662\uff7d\uff7b\u7e5d\uff7b\u30fb\uff63\u9b2f\uff69\u8b33\uff7e\u30fb\uff7d\u30fb\uff75\u90e2\u6662\uff7d\uff7b\u7e5d\uff7b\u30fb\uff7a\u9a5b\uff62\u8b4e\uff62\u30fb\uff7d\u30fb\uff7b\u90e2\u6662\uff7d\uff7b\u7e5d\uff7b\u30fb\uff6a\u9b2f\uff69\u87f7\uff62\u30fb\uff7d\u30fb\uff62\u9aeb\uff74\u8811\uff71\u7e5d\uff7b\u30fb\u3091\uff7d\uff67\u90e2\u6662\uff7d\uff7b\u9677\uff7f\u8734\u30fb\uff7d\uff7d\u30fb\uff7a\u7e5d\uff7b\u30fb\uff7d\u90e2\u6662\uff7d\uff7b\u7e5d\uff7b\u30fb\uff79\u9aeb\uff74\u8b2b\uff7e\u30fb\uff7d\u30fb\uff74\u9a5b\uff62\u8b4e\uff62\u30fb\uff7d\u30fb\uff7b\u9b29\u643e\uff7d\uff75\u7e5d\uff7b\u30fb\uff7a\u9a5b\uff62\u8b4e\uff62\u30fb\uff7d\u30fb\uff7b " + blockId); return; }
                long vol = volume(pos1, pos2);
                Map<BlockPos, BlockSnapshot> before = vol <= UNDO_LIMIT ? captureBox(level, pos1, pos2) : null;

                // An unrecognised type matches no case, so nothing is written, but a result is
                // still sent.
                switch (type) {
                    case TYPE_RANDOM  -> execRandom(level, pos1, pos2, state, density, seed);
                    case TYPE_NOISE   -> execNoise(level, pos1, pos2, state, density, seed);
                    case TYPE_PATTERN -> execPattern(level, pos1, pos2, state);
                    case TYPE_HOLE    -> execHole(level, pos1, pos2, state);
                }
                Map<BlockPos, BlockSnapshot> after  = before != null ? captureBox(level, pos1, pos2) : null;
                String[] names = {"RandomFill","NoiseFill","PatternFill","HoleFill"};
                // Type values of 4 and above are reported under the generic name AdvFill.
                sendResult(sp, type < names.length ? names[type] : "AdvFill", before, after);
            });
        });
    }

    private static void handleReplace(RegistryFriendlyByteBuf buf, NetworkManager.PacketContext ctx) {
        BlockPos pos1    = BlockPos.of(buf.readLong());
        BlockPos pos2    = BlockPos.of(buf.readLong());
        String fromId    = buf.readUtf();
        String fromProps = buf.readUtf();
        String toId      = buf.readUtf();
        String toProps   = buf.readUtf();

        ctx.queue(() -> {
            ServerPlayer sp = (ServerPlayer) ctx.getPlayer();
            ServerEditContext.runWithPlayer(sp, () -> {
                ServerLevel level = sp.serverLevel();
                BlockState fromState = FilterManager.deserializeBlockState(fromId, fromProps);
                BlockState toState   = FilterManager.deserializeBlockState(toId, toProps);
                if (fromState == null || toState == null) {
                    ModLog.chat(sp, "Invalid block selection"); return;
                }
                // fromBlock is used when no props were given, so any state of that block counts as
                // a match.
                Block fromBlock = fromState.getBlock();
                // If props are specified, match exact state; block-only matches any state of that block
                boolean matchExactState = !fromProps.isEmpty();
                long vol = volume(pos1, pos2);
                Map<BlockPos, BlockSnapshot> before = vol <= UNDO_LIMIT ? captureBox(level, pos1, pos2) : null;
                iterateBox(pos1, pos2, p -> {
                    if (!level.isLoaded(p)) return;
                    BlockState cur = level.getBlockState(p);
                    // For example, oak stairs sent with empty props match every facing and shape;
                    // with props given, only the identical state is replaced.
                    if (matchExactState ? cur.equals(fromState) : cur.getBlock() == fromBlock)
                        level.setBlock(p, toState, Block.UPDATE_CLIENTS);
                });
                Map<BlockPos, BlockSnapshot> after = before != null ? captureBox(level, pos1, pos2) : null;
                sendResult(sp, "Replace", before, after);
            });
        });
    }

    private static void handleTransform(RegistryFriendlyByteBuf buf, NetworkManager.PacketContext ctx) {
        BlockPos pos1 = BlockPos.of(buf.readLong());
        BlockPos pos2 = BlockPos.of(buf.readLong());
        int type      = buf.readVarInt();

        ctx.queue(() -> {
            ServerPlayer sp = (ServerPlayer) ctx.getPlayer();
            ServerEditContext.runWithPlayer(sp, () -> {
                ServerLevel level = sp.serverLevel();
                // Corners are normalised so they can be given in either order, with inclusive
                // bounds.
                int minX = Math.min(pos1.getX(), pos2.getX()), maxX = Math.max(pos1.getX(), pos2.getX());
                int minY = Math.min(pos1.getY(), pos2.getY()), maxY = Math.max(pos1.getY(), pos2.getY());
                int minZ = Math.min(pos1.getZ(), pos2.getZ()), maxZ = Math.max(pos1.getZ(), pos2.getZ());
                // The centre uses integer division, so for an even width it sits on the lower
                // middle block. For minX 0 and maxX 3, cx is 1, and MirrorX sends x 0 to 2 and x 3
                // to -1, which is one block outside the original box.
                int cx = (minX + maxX) / 2, cy = (minY + maxY) / 2, cz = (minZ + maxZ) / 2;

                // Collect all source block states before overwriting
                List<BlockPos>  srcPos    = new ArrayList<>();
                List<BlockState> srcStates = new ArrayList<>();
                // The set holds both source and destination positions, so undo also restores
                // blocks overwritten outside the box.
                Set<BlockPos> allAffected = new HashSet<>();
                for (int x = minX; x <= maxX; x++)
                    for (int y = minY; y <= maxY; y++)
                        for (int z = minZ; z <= maxZ; z++) {
                            BlockPos p = new BlockPos(x, y, z);
                            // Every source state is read before any write, because destinations
                            // can overlap sources; reading after the clearing pass would copy air.
                            srcPos.add(p); srcStates.add(level.getBlockState(p));
                            allAffected.add(p); allAffected.add(applyTransform(x, y, z, cx, cy, cz, type));
                        }

                // Capture before for undo
                Map<BlockPos, BlockSnapshot> before = null;
                // The limit is checked against the source count, while the captured set can be up
                // to twice that size because it includes destinations.
                if (srcPos.size() <= UNDO_LIMIT) {
                    before = new HashMap<>();
                    for (BlockPos p : allAffected)
                        if (level.isLoaded(p)) before.put(p, new BlockSnapshot(level.getBlockState(p)));
                }

                // Clear source, write at transformed destination
                BlockState air = Blocks.AIR.defaultBlockState();
                // All sources are cleared first and then each block is written at its destination,
                // so a source that no block maps onto ends up as air. Worked example: rotating x
                // 0..2 at y 0, z 0 around Y with centre (1,0,0) clears (0,0,0) and (2,0,0), and
                // their blocks land at (1,0,1) and (1,0,-1).
                for (BlockPos p : srcPos) if (level.isLoaded(p)) level.setBlock(p, air, Block.UPDATE_CLIENTS);
                for (int i = 0; i < srcPos.size(); i++) {
                    BlockPos src = srcPos.get(i);
                    BlockPos dst = applyTransform(src.getX(), src.getY(), src.getZ(), cx, cy, cz, type);
                    if (level.isLoaded(dst)) level.setBlock(dst, srcStates.get(i), Block.UPDATE_CLIENTS);
                }

                Map<BlockPos, BlockSnapshot> after = null;
                if (before != null) {
                    after = new HashMap<>();
                    for (BlockPos p : allAffected)
                        if (level.isLoaded(p)) after.put(p, new BlockSnapshot(level.getBlockState(p)));
                }
                // Type values of 6 and above are reported as Transform.
                String[] names = {"RotateX","RotateY","RotateZ","MirrorX","MirrorY","MirrorZ"};
                sendResult(sp, type < names.length ? names[type] : "Transform", before, after);
            });
        });
    }

    private static void handlePaste(RegistryFriendlyByteBuf buf, NetworkManager.PacketContext ctx) {
        // Entries are read in the layout sendPaste writes: a count, then position, id and props
        // for each entry.
        int n = buf.readVarInt();
        List<BlockPos>  relPos  = new ArrayList<>();
        List<String>    blockIds = new ArrayList<>();
        List<String>    propsList = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            relPos.add(BlockPos.of(buf.readLong()));
            blockIds.add(buf.readUtf());
            propsList.add(buf.readUtf());
        }
        // The base and copy fields come after the entries, matching the order in sendPaste.
        int baseX = buf.readVarInt(), baseY = buf.readVarInt(), baseZ = buf.readVarInt();
        int copyIndex = buf.readVarInt(), totalCopies = buf.readVarInt();

        ctx.queue(() -> {
            ServerPlayer sp = (ServerPlayer) ctx.getPlayer();
            ServerEditContext.runWithPlayer(sp, () -> {
                ServerLevel level = sp.serverLevel();
                List<BlockPos>   targets = new ArrayList<>(n);
                List<BlockState> states  = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    BlockPos rel = relPos.get(i);
                    // Each target is the base plus the relative position; base (100,64,-20) and
                    // relative (1,0,2) give (101,64,-18).
                    targets.add(new BlockPos(baseX + rel.getX(), baseY + rel.getY(), baseZ + rel.getZ()));
                    BlockState s = FilterManager.deserializeBlockState(blockIds.get(i), propsList.get(i));
                    // An id or props string that cannot be deserialised becomes air instead of
                    // skipping the entry, so the target and state lists keep the same length.
                    states.add(s != null ? s : Blocks.AIR.defaultBlockState());
                }
                Map<BlockPos, BlockSnapshot> before = null;
                // The undo limit is checked against the entry count n, not against a box volume.
                if (n <= UNDO_LIMIT) {
                    before = new HashMap<>();
                    for (BlockPos p : targets) if (level.isLoaded(p)) before.put(p, new BlockSnapshot(level.getBlockState(p)));
                }
                for (int i = 0; i < targets.size(); i++) {
                    BlockPos p = targets.get(i);
                    if (level.isLoaded(p)) level.setBlock(p, states.get(i), Block.UPDATE_CLIENTS);
                }
                Map<BlockPos, BlockSnapshot> after = null;
                if (before != null) {
                    after = new HashMap<>();
                    for (BlockPos p : targets) if (level.isLoaded(p)) after.put(p, new BlockSnapshot(level.getBlockState(p)));
                }
                // The name carries the copy position, for example Paste 2/5, so each copy is
                // recorded as a separate undo action.
                sendResult(sp, String.format("Paste %d/%d", copyIndex, totalCopies), before, after);
            });
        });
    }

    private static void handleClone(RegistryFriendlyByteBuf buf, NetworkManager.PacketContext ctx) {
        BlockPos srcPos1 = BlockPos.of(buf.readLong());
        BlockPos srcPos2 = BlockPos.of(buf.readLong());
        int offsetX = buf.readVarInt();
        int offsetY = buf.readVarInt();
        int offsetZ = buf.readVarInt();
        int totalCopies = buf.readVarInt();

        ctx.queue(() -> {
            ServerPlayer sp = (ServerPlayer) ctx.getPlayer();
            // A missing player ends the task. Placement and any feedback are left to
            // ServerCloneScheduler, which receives the raw source corners, offset and copy count.
            if (sp == null) return;
            // Placement is handed off to ServerCloneScheduler
            ServerCloneScheduler.enqueue(sp, srcPos1, srcPos2,
                    offsetX, offsetY, offsetZ, totalCopies);
        });
    }

    private static void handleUndoExec(RegistryFriendlyByteBuf buf, NetworkManager.PacketContext ctx) {
        // readSnapshots drops entries whose block cannot be deserialised, so those positions are
        // left untouched.
        Map<BlockPos, BlockSnapshot> snapshot = readSnapshots(buf);
        ctx.queue(() -> {
            ServerPlayer sp = (ServerPlayer) ctx.getPlayer();
            ServerEditContext.runWithPlayer(sp, () -> {
                ServerLevel level = sp.serverLevel();
                // Each stored state is written as-is at its position if loaded; no result packet
                // is sent, so the client gets no chat message for this.
                for (var e : snapshot.entrySet()) {
                    BlockPos p = e.getKey();
                    if (level.isLoaded(p)) level.setBlock(p, e.getValue().blockState, Block.UPDATE_CLIENTS);
                }
            });
        });
    }

    // ================================================================
    //  S2C send helpers (called from server)
    // ================================================================

    /**
     * Sends an operation result (before/after snapshots) back to the client so it
     * can record undo/redo actions and show feedback.
     * Passing null before/after signals "too large to record".
     */
    static void sendResult(ServerPlayer player, String opName,
                           Map<BlockPos, BlockSnapshot> before,
                           Map<BlockPos, BlockSnapshot> after) {
        // Server-bound buffers come from makeBuf, but replies are built on a Netty unpooled buffer
        // with the player's level registry access.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(
            io.netty.buffer.Unpooled.buffer(), player.level().registryAccess());
        buf.writeUtf(opName);
        // Undo data is sent only when both maps exist: a flag, then the before map, then the after
        // map.
        boolean hasUndo = before != null && after != null;
        buf.writeBoolean(hasUndo);
        if (hasUndo) {
            writeSnapshots(buf, before);
            writeSnapshots(buf, after);
        }
        NetworkManager.sendToPlayer(player, RESULT_ID, buf);
    }

    private static void handleResult(RegistryFriendlyByteBuf buf, NetworkManager.PacketContext ctx) {
        String opName = buf.readUtf();
        boolean hasUndo = buf.readBoolean();
        // Both maps are decoded here, before queuing, in the same before-then-after order that
        // sendResult writes them.
        Map<BlockPos, BlockSnapshot> before = hasUndo ? readSnapshots(buf) : null;
        Map<BlockPos, BlockSnapshot> after  = hasUndo ? readSnapshots(buf) : null;
        ctx.queue(() -> {
            if (hasUndo) {
                // Only results that carry both maps are recorded as undoable actions.
                UndoRedoHandler.recordAction(opName, before, after);
            }
            Player player = ctx.getPlayer();
            if (player != null) {
                // Oversized operations still report completion but say that no undo was recorded.
                String msg = hasUndo ? opName + " completed" : opName + " completed (too large to record undo)";
                ModLog.chat(player, msg);
            }
        });
    }

    /** Sends a status message to the client (or clears it). */
    static void sendStatus(ServerPlayer player, String status, boolean active) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(
            io.netty.buffer.Unpooled.buffer(), player.level().registryAccess());
        // The active flag is written before the text, matching the read order in handleStatus.
        buf.writeBoolean(active);
        buf.writeUtf(status);
        NetworkManager.sendToPlayer(player, STATUS_ID, buf);
    }

    private static void handleStatus(RegistryFriendlyByteBuf buf, NetworkManager.PacketContext ctx) {
        boolean active = buf.readBoolean();
        String status  = buf.readUtf();
        ctx.queue(() -> {
            // An inactive flag or an empty status string clears the displayed status instead of
            // setting it.
            if (active && !status.isEmpty())
                EditorStatusTracker.setServerStatus(status);
            else
                EditorStatusTracker.clearServerStatus();
        });
    }

    // ================================================================
    //  Fill algorithm implementations (server)
    // ================================================================

    private static void execRandom(ServerLevel level, BlockPos pos1, BlockPos pos2,
                                    BlockState state, int density, long seed) {
        // The Random is seeded from the packet, so the same box, density and seed give the same
        // result. nextInt(100) is evaluated before the load check, so the sequence advances for
        // every position, loaded or not, in the x, y, z order of iterateBox.
        Random rng = new Random(seed);
        iterateBox(pos1, pos2, p -> {
            // nextInt(100) yields 0..99, so density 30 sets about 30 percent of positions, 100
            // sets all and 0 sets none.
            if (rng.nextInt(100) < density && level.isLoaded(p))
                level.setBlock(p, state, Block.UPDATE_CLIENTS);
        });
    }

    private static void execNoise(ServerLevel level, BlockPos pos1, BlockPos pos2,
                                   BlockState state, int density, long seed) {
        // A higher density lowers the bar: density 30 gives threshold 0.7, so only positions with
        // noise above 0.7 are set.
        double threshold = (100.0 - density) / 100.0;
        iterateBox(pos1, pos2, p -> {
            if (noise(p.getX(), p.getY(), p.getZ(), seed) > threshold && level.isLoaded(p))
                level.setBlock(p, state, Block.UPDATE_CLIENTS);
        });
    }

    private static void execPattern(ServerLevel level, BlockPos pos1, BlockPos pos2,
                                     BlockState state) {
        iterateBox(pos1, pos2, p -> {
            // Checkerboard on coordinate parity. Java's % keeps the sign, so odd negative sums
            // give -1 and are skipped just like odd positive ones; for example (-1,-1,0) has sum
            // -2, so it is set.
            if ((p.getX() + p.getY() + p.getZ()) % 2 == 0 && level.isLoaded(p))
                level.setBlock(p, state, Block.UPDATE_CLIENTS);
        });
    }

    private static void execHole(ServerLevel level, BlockPos pos1, BlockPos pos2,
                                  BlockState state) {
        iterateBox(pos1, pos2, p -> {
            // Only air positions are filled, so existing blocks inside the box are left as they
            // were.
            if (level.isLoaded(p) && level.getBlockState(p).isAir())
                level.setBlock(p, state, Block.UPDATE_CLIENTS);
        });
    }

    // ================================================================
    //  Transform helper
    // ================================================================

    /** Maps a block at (x,y,z) to its transformed destination using a center-based transform. */
    static BlockPos applyTransform(int x, int y, int z, int cx, int cy, int cz, int type) {
        // Offsets are taken from the centre so that rotations and mirrors pivot around it.
        int rx = x - cx, ry = y - cy, rz = z - cz;
        return switch (type) {
            // RotateX 90°: DX = rx, DY = -rz, DZ = ry
            case ROTATE_X -> new BlockPos(cx + rx, cy - rz, cz + ry);
            // RotateY 90°: DX = rz, DY = ry, DZ = -rx
            case ROTATE_Y -> new BlockPos(cx + rz, cy + ry, cz - rx);
            // RotateZ 90°: DX = -ry, DY = rx, DZ = rz
            case ROTATE_Z -> new BlockPos(cx - ry, cy + rx, cz + rz);
            // Reflects across the plane x = cx; with cx 5, x 3 maps to 7.
            case MIRROR_X -> new BlockPos(2 * cx - x, y, z);
            case MIRROR_Y -> new BlockPos(x, 2 * cy - y, z);
            case MIRROR_Z -> new BlockPos(x, y, 2 * cz - z);
            // An unknown type maps a block onto its own position, so handleTransform clears each
            // block and writes it back in place.
            default -> new BlockPos(x, y, z);
        };
    }

    // ================================================================
    //  Utility
    // ================================================================

    @FunctionalInterface
    interface BoxConsumer { void accept(BlockPos pos); }

    /** Calls consumer for every position in the AABB spanned by pos1 and pos2. */
    static void iterateBox(BlockPos pos1, BlockPos pos2, BoxConsumer c) {
        // Bounds are normalised and inclusive, so swapped corners cover the same box.
        int x1 = Math.min(pos1.getX(), pos2.getX()), x2 = Math.max(pos1.getX(), pos2.getX());
        int y1 = Math.min(pos1.getY(), pos2.getY()), y2 = Math.max(pos1.getY(), pos2.getY());
        int z1 = Math.min(pos1.getZ(), pos2.getZ()), z2 = Math.max(pos1.getZ(), pos2.getZ());
        // Iteration runs x outermost and z innermost; execRandom depends on this fixed order for
        // repeatable results.
        for (int x = x1; x <= x2; x++)
            for (int y = y1; y <= y2; y++)
                for (int z = z1; z <= z2; z++)
                    c.accept(new BlockPos(x, y, z));
    }

    /**
     * Positions in unloaded chunks are left out, so the map can hold fewer entries than the box
     * volume.
     */
    static Map<BlockPos, BlockSnapshot> captureBox(ServerLevel level, BlockPos pos1, BlockPos pos2) {
        Map<BlockPos, BlockSnapshot> map = new HashMap<>();
        iterateBox(pos1, pos2, p -> {
            if (level.isLoaded(p)) map.put(p, new BlockSnapshot(level.getBlockState(p)));
        });
        return map;
    }

    private static long volume(BlockPos a, BlockPos b) {
        // The cast makes the first factor long, so the product is computed in long arithmetic.
        // Worked example: corners (0,0,0) and (9,9,9) give 10 × 10 × 10 = 1000.
        return (long) (Math.abs(a.getX() - b.getX()) + 1)
             * (Math.abs(a.getY() - b.getY()) + 1)
             * (Math.abs(a.getZ() - b.getZ()) + 1);
    }

    /** LCG-based pseudo-random noise value in [0, 1]. */
    private static double noise(int x, int y, int z, long seed) {
        // Each coordinate is folded into the hash with the same multiply-and-add step, and
        // overflow wraps in long arithmetic. The same seed and coordinates always give the same
        // value.
        long h = seed;
        h = h * 1664525L + 1013904223L + x;
        h = h * 1664525L + 1013904223L + y;
        h = h * 1664525L + 1013904223L + z;
        // Masking keeps the low 31 bits, and dividing by 2^31−1 scales them into the range 0 to 1
        // inclusive.
        return (h & 0x7fff_ffffL) / (double) 0x7fff_ffff;
    }

    private static RegistryFriendlyByteBuf makeBuf() {
        // Used only by the client send helpers; buffers created here are sent to the server.
        return ClientNetworkHelper.createServerboundBuffer();
    }

    private static void writeSnapshots(RegistryFriendlyByteBuf buf,
                                        Map<BlockPos, BlockSnapshot> map) {
        // Layout: entry count as a varint, then for each entry the packed position, the block
        // registry key and the props string.
        buf.writeVarInt(map.size());
        for (var e : map.entrySet()) {
            buf.writeLong(e.getKey().asLong());
            ResourceLocation key = BuiltInRegistries.BLOCK.getKey(e.getValue().blockState.getBlock());
            // A block with no registry key is written as minecraft:air, so the entry still decodes
            // on the other side.
            buf.writeUtf(key != null ? key.toString() : "minecraft:air");
            buf.writeUtf(FilterManager.serializeBlockStateProps(e.getValue().blockState));
        }
    }

    private static Map<BlockPos, BlockSnapshot> readSnapshots(RegistryFriendlyByteBuf buf) {
        int size = buf.readVarInt();
        Map<BlockPos, BlockSnapshot> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            BlockPos pos    = BlockPos.of(buf.readLong());
            String blockId  = buf.readUtf();
            String props    = buf.readUtf();
            BlockState state = FilterManager.deserializeBlockState(blockId, props);
            // Entries whose id and props cannot be deserialised are dropped, so the map can be
            // smaller than the count that was read.
            if (state != null) map.put(pos, new BlockSnapshot(state));
        }
        return map;
    }

    private static ResourceLocation rl(String path) {
        // Every channel id shares this namespace, so only the path distinguishes one packet type
        // from another.
        return ResourceLocation.fromNamespaceAndPath("mcteunofficial", path);
    }
}
