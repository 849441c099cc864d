/*
 * Keeps a client-side clipboard of blocks and sends copy, clone and paste requests through
 * WorldEditNetwork. captureSelection reads the loaded blocks of a box into three static lists that
 * stay aligned by index (relative position, block id, serialized state properties), plus the box
 * size. transformClipboard rotates or mirrors that data in place, and pasteAt sends it anchored at
 * a target block. executeCopy instead asks the server to clone a region by offset and leaves the
 * clipboard alone. All state is static and shared by every caller, so a new capture or a clear
 * replaces whatever was stored before.
 */
package com.rensavan.mcteunofficial;

import com.rensavan.mcteunofficial.filter.FilterManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public class BlockCopyHandler {
    /**
     * Upper bound on the selection volume, checked before any block is read.
     */
    private static final int MAX_CLIPBOARD_BLOCKS = 50000;

    /**
     * Positions relative to the selection's minimum corner; entry i here matches entry i in
     * copiedBlockIds and copiedProperties.
     */
    private static final List<BlockPos> copiedPositions = new ArrayList<>();
    private static final List<String> copiedBlockIds = new ArrayList<>();
    private static final List<String> copiedProperties = new ArrayList<>();
    /**
     * Size of the captured box, which can exceed the entry count when unloaded chunks were
     * skipped; rotations swap these.
     */
    private static int copiedSizeX;
    private static int copiedSizeY;
    private static int copiedSizeZ;

    /**
     * 指定された領域をコピー: クライアントからサーバーへ送信
     * @param pos1 第1頂点
     * @param pos2 第2頂点
     * @param offsetX X軸方向のオフセット
     * @param offsetY Y軸方向のオフセット
     * @param offsetZ Z軸方向のオフセット
     * @param copyCount コピー回数
     */
    public static void executeCopy(BlockPos pos1, BlockPos pos2, int offsetX, int offsetY, int offsetZ, int copyCount) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) {
            return;
        }

        // The server performs the clone; copyCount is passed on, and locally it only appears in
        // the chat message.
        WorldEditNetwork.sendClone(pos1, pos2, offsetX, offsetY, offsetZ, copyCount);

        ModLog.chat(client.player, String.format("クローンリクエストを送信しました（%d回コピー）", copyCount));
    }

    /**
     * 単一のコピー
     */
    public static void executeSimpleCopy(BlockPos pos1, BlockPos pos2, int offsetX, int offsetY, int offsetZ) {
        executeCopy(pos1, pos2, offsetX, offsetY, offsetZ, 1);
    }

    /**
     * Capture a selection into the local clipboard.
     */
    public static boolean captureSelection(BlockPos pos1, BlockPos pos2) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.level == null || pos1 == null || pos2 == null) {
            return false;
        }

        // Volume is multiplied in long so that large spans cannot overflow int before the limit
        // check; for corners (0,0,0) and (9,4,19) it is 10*5*20 = 1000. Rejecting here leaves the
        // previous clipboard untouched.
        long volume = (long) (Math.abs(pos2.getX() - pos1.getX()) + 1)
            * (long) (Math.abs(pos2.getY() - pos1.getY()) + 1)
            * (long) (Math.abs(pos2.getZ() - pos1.getZ()) + 1);
        if (volume > MAX_CLIPBOARD_BLOCKS) {
            ModLog.chat(client.player, "Copy is limited to " + MAX_CLIPBOARD_BLOCKS + " blocks.");
            return false;
        }

        // From here the old clipboard is discarded, so a capture that finds nothing leaves it
        // empty.
        copiedPositions.clear();
        copiedBlockIds.clear();
        copiedProperties.clear();

        int minX = Math.min(pos1.getX(), pos2.getX());
        int minY = Math.min(pos1.getY(), pos2.getY());
        int minZ = Math.min(pos1.getZ(), pos2.getZ());
        int maxX = Math.max(pos1.getX(), pos2.getX());
        int maxY = Math.max(pos1.getY(), pos2.getY());
        int maxZ = Math.max(pos1.getZ(), pos2.getZ());

        copiedSizeX = maxX - minX + 1;
        copiedSizeY = maxY - minY + 1;
        copiedSizeZ = maxZ - minZ + 1;

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos source = new BlockPos(x, y, z);
                    // Blocks in chunks the client has not loaded are skipped rather than recorded
                    // as air.
                    if (!client.level.hasChunkAt(source)) {
                        continue;
                    }
                    BlockState state = client.level.getBlockState(source);
                    copiedPositions.add(new BlockPos(x - minX, y - minY, z - minZ));
                    copiedBlockIds.add(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
                    copiedProperties.add(FilterManager.serializeBlockStateProps(state));
                }
            }
        }

        // The sizes were already updated, but hasCopiedData reports false because the lists are
        // empty.
        if (copiedPositions.isEmpty()) {
            ModLog.chat(client.player, "Nothing loaded was available to copy.");
            return false;
        }

        ModLog.chat(client.player, "Copied " + copiedPositions.size() + " blocks. Aim at a block and press V to paste.");
        return true;
    }

    /**
     * Paste the captured clipboard with its minimum corner at the targeted block.
     */
    public static boolean pasteAt(BlockPos destination) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || destination == null || copiedPositions.isEmpty()) {
            return false;
        }

        WorldEditNetwork.sendPaste(copiedPositions, copiedBlockIds, copiedProperties,
            destination.getX(), destination.getY(), destination.getZ(), 1, 1);
        ModLog.chat(client.player, "Pasting " + copiedPositions.size() + " blocks.");
        return true;
    }

    public static boolean transformClipboard(int transformIndex) {
        if (copiedPositions.isEmpty()) {
            return false;
        }

        // Each rotation swaps the two dimensions across its rotation axis, while mirrors keep all
        // three.
        int oldX = copiedSizeX;
        int oldY = copiedSizeY;
        int oldZ = copiedSizeZ;
        int newX = oldX;
        int newY = oldY;
        int newZ = oldZ;
        if (transformIndex == WorldEditNetwork.ROTATE_X) {
            newY = oldZ;
            newZ = oldY;
        } else if (transformIndex == WorldEditNetwork.ROTATE_Y) {
            newX = oldZ;
            newZ = oldX;
        } else if (transformIndex == WorldEditNetwork.ROTATE_Z) {
            newX = oldY;
            newY = oldX;
        }

        List<BlockPos> positions = new ArrayList<>(copiedPositions.size());
        List<String> ids = new ArrayList<>(copiedBlockIds.size());
        List<String> props = new ArrayList<>(copiedProperties.size());
        for (int i = 0; i < copiedPositions.size(); i++) {
            BlockPos p = copiedPositions.get(i);
            int x = p.getX();
            int y = p.getY();
            int z = p.getZ();
            int nx = x;
            int ny = y;
            int nz = z;
            if (transformIndex == WorldEditNetwork.ROTATE_X) {
                // Worked example for this rotation with size (2,3,4): a block at z=0 moves to ny=3
                // and one at z=3 to ny=0, so positions stay within the new Y size of 4 and still
                // start at 0.
                ny = oldZ - z - 1;
                nz = y;
            } else if (transformIndex == WorldEditNetwork.ROTATE_Y) {
                nx = z;
                nz = oldX - x - 1;
            } else if (transformIndex == WorldEditNetwork.ROTATE_Z) {
                nx = oldY - y - 1;
                ny = x;
            } else if (transformIndex == WorldEditNetwork.MIRROR_X) {
                nx = oldX - x - 1;
            } else if (transformIndex == WorldEditNetwork.MIRROR_Y) {
                ny = oldY - y - 1;
            } else if (transformIndex == WorldEditNetwork.MIRROR_Z) {
                nz = oldZ - z - 1;
            }
            // Block ids are unchanged; only the facing and axis properties are rewritten to match
            // the move.
            positions.add(new BlockPos(nx, ny, nz));
            ids.add(copiedBlockIds.get(i));
            props.add(transformProperties(copiedProperties.get(i), transformIndex));
        }

        // The lists are refilled from new copies rather than edited while looping, so each old
        // position is read before it is replaced.
        copiedPositions.clear();
        copiedPositions.addAll(positions);
        copiedBlockIds.clear();
        copiedBlockIds.addAll(ids);
        copiedProperties.clear();
        copiedProperties.addAll(props);
        copiedSizeX = newX;
        copiedSizeY = newY;
        copiedSizeZ = newZ;
        return true;
    }

    /** 向き (facing) と軸 (axis) のプロパティを位置と同じ変換で回す。並びは +X,-X,+Y,-Y,+Z,-Z */
    private static final String[] FACES = {"east", "west", "up", "down", "south", "north"};
    private static final String[] AXES = {"x", "y", "z"};
    /**
     * Row transformIndex maps a face index in FACES to the face it becomes under that transform;
     * rows are indexed by the same transform constants used above.
     */
    private static final int[][] FACE_MAPS = {
        {0, 1, 4, 5, 3, 2}, {5, 4, 2, 3, 0, 1}, {2, 3, 1, 0, 4, 5},
        {1, 0, 2, 3, 4, 5}, {0, 1, 3, 2, 4, 5}, {0, 1, 2, 3, 5, 4}
    };

    private static String transformProperties(String properties, int transformIndex) {
        int[] map = FACE_MAPS[transformIndex];
        List<String> pairs = new ArrayList<>();
        // Properties are comma-separated key=value pairs; an empty string yields one empty pair
        // and comes back empty.
        for (String pair : properties.split(",")) {
            // A pair without '=' gives indexOf -1, so value is the whole pair, which then passes
            // through unchanged unless it matches below.
            String value = pair.substring(pair.indexOf('=') + 1);
            int face = List.of(FACES).indexOf(value);
            int axis = List.of(AXES).indexOf(value);
            // Values not found in FACES or AXES are left as they were.
            if (pair.startsWith("facing=") && face >= 0) pair = "facing=" + FACES[map[face]];
            // An axis maps through the positive face of that axis, index axis*2 in FACES; because
            // FACES lists each axis as a +/- pair, the image divided by 2 is the new axis index.
            if (pair.startsWith("axis=") && axis >= 0) pair = "axis=" + AXES[map[axis * 2] / 2];
            pairs.add(pair);
        }
        return String.join(",", pairs);
    }

    public static int getCopiedBlockCount() {
        return copiedPositions.size();
    }

    public static boolean hasCopiedData() {
        return !copiedPositions.isEmpty();
    }

    public static int getCopiedSizeX() {
        return copiedSizeX;
    }

    public static int getCopiedSizeY() {
        return copiedSizeY;
    }

    public static int getCopiedSizeZ() {
        return copiedSizeZ;
    }

    /**
     * コピーキャッシュをクリア
     */
    public static void clearCopiedData() {
        // The sizes are reset too, so the getCopiedSize methods return 0 after a clear.
        copiedPositions.clear();
        copiedBlockIds.clear();
        copiedProperties.clear();
        copiedSizeX = 0;
        copiedSizeY = 0;
        copiedSizeZ = 0;

        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            ModLog.chat(client, "コピーデータをクリアしました");
        }
    }
}
