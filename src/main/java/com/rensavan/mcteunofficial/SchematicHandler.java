/*
 * Exports a box of blocks to a schematic file and imports such files back, working only while an
 * integrated singleplayer server is running. Dialogs, file reading and screen changes run on the
 * client thread. Reading blocks from the world, writing export files and placing blocks are handed
 * to the server thread with server.execute, because they need the ServerLevel. Each result is sent
 * back to the client thread with mc.execute so it can be shown in chat. Dialog-based import only
 * parses the file and opens NGTOImportScreen, while placeNGTO and the filename overload do the
 * actual placement.
 */
package com.rensavan.mcteunofficial;

import com.rensavan.mcteunofficial.ngto.NGTOHandler;
import com.rensavan.mcteunofficial.ngto.NGTObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

public class SchematicHandler {

    // ─────────────────────────────────────────────────────────────────────────
    // エクスポート（新形式 .newngto）
    // ─────────────────────────────────────────────────────────────────────────
    public static void exportSchematic(BlockPos pos1, BlockPos pos2) {
        // Uses the new format: the default name ends in .newngto, the filter is *.newngto, and the
        // file is written with NGTOHandler.writeToFile.
        doExport(pos1, pos2, false);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // エクスポート（旧形式 .ngto）
    // ─────────────────────────────────────────────────────────────────────────
    public static void exportSchematicLegacy(BlockPos pos1, BlockPos pos2) {
        // Uses the legacy format: the extension is .ngto and the file is written with
        // NGTOHandler.writeToLegacyFile.
        doExport(pos1, pos2, true);
    }

    private static void doExport(BlockPos pos1, BlockPos pos2, boolean useLegacy) {
        Minecraft mc = Minecraft.getInstance();
        // With no loaded world or player, such as on the title screen, it returns without a
        // message.
        if (mc.level == null || mc.player == null) return;

        // Null when connected to a remote server; export needs direct access to the server's
        // ServerLevel.
        var server = mc.getSingleplayerServer();
        if (server == null) {
            ModLog.chat(mc, "エクスポートはシングルプレイヤーのみ対応しています");
            return;
        }

        Path schematicDir = Paths.get(mc.gameDirectory.getAbsolutePath(), "schematics");
        // A failure here is ignored, and the dialog still opens with the default path.
        try { Files.createDirectories(schematicDir); } catch (Exception ignored) {}

        // ネイティブダイアログで保存先を選択
        String defaultName = useLegacy ? "schematic.ngto" : "schematic.newngto";
        String defaultPath = schematicDir.resolve(defaultName).toString();

        String selectedPath;
        // The filter strings and pointer buffer live in this stack frame and are freed when the
        // try block exits, so the dialog call must stay inside it.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer filters = stack.mallocPointer(1);
            if (useLegacy) {
                filters.put(MemoryUtil.memAddress(stack.UTF8("*.ngto")));
            } else {
                filters.put(MemoryUtil.memAddress(stack.UTF8("*.newngto")));
            }
            // flip sets the buffer limit to the one entry written, and that limit is the filter
            // count passed to the dialog.
            filters.flip();

            String desc = useLegacy
                ? "旧式 NGTO Schematic 1.7.10互換 (*.ngto)"
                : "新 NGTO Schematic (*.newngto)";

            selectedPath = TinyFileDialogs.tinyfd_saveFileDialog(
                useLegacy ? "旧式書き出し (1.7.10互換)" : "書き出し",
                defaultPath,
                filters,
                desc
            );
        } catch (Exception e) {
            System.err.println("[SchematicHandler] 保存ダイアログエラー: " + e);
            return;
        }

        // tinyfd returns null when the user cancels the dialog.
        if (selectedPath == null) return; // キャンセル

        // 拡張子補完
        if (useLegacy) {
            // The extension is appended when missing, so "house" becomes "house.ngto" and
            // "house.txt" becomes "house.txt.ngto".
            if (!selectedPath.endsWith(".ngto")) selectedPath += ".ngto";
        } else {
            if (!selectedPath.endsWith(".newngto")) selectedPath += ".newngto";
        }

        Path filePath = Paths.get(selectedPath);
        // The dimension is captured on the client thread so the server task reads from the
        // dimension the player is in.
        final ResourceKey<Level> dimension = mc.level.dimension();

        // Everything from here runs on the server thread; chat output hops back to the client
        // thread through mc.execute.
        server.execute(() -> {
            try {
                // The chosen path may lie outside the schematics folder, so its parent directories
                // are created here.
                Files.createDirectories(filePath.getParent());
                ServerLevel serverLevel = server.getLevel(dimension);
                if (serverLevel == null) {
                    mc.execute(() -> ModLog.chat(mc, "エクスポート失敗: ワールドが取得できません"));
                    return;
                }
                NGTObject ngto = NGTObject.fromWorld(serverLevel, pos1, pos2);
                // Both formats serialize the same NBT tag; only the writer that stores it differs.
                CompoundTag nbt = ngto.writeToNBT();

                if (useLegacy) {
                    NGTOHandler.writeToLegacyFile(filePath, nbt);
                    String msg = String.format("旧式出力完了: %s  (%d ブロック, %dx%dx%d)",
                        filePath.getFileName(), ngto.getTotalBlocks(),
                        ngto.xSize, ngto.ySize, ngto.zSize);
                    mc.execute(() -> ModLog.chat(mc, msg));
                } else {
                    NGTOHandler.writeToFile(filePath, nbt);
                    String msg = String.format("エクスポート完了: %s  (%d ブロック, %dx%dx%d)",
                        filePath.getFileName(), ngto.getTotalBlocks(),
                        ngto.xSize, ngto.ySize, ngto.zSize);
                    // When exceedsUndoLimit reports true, a note is appended to the message.
                    if (ngto.exceedsUndoLimit()) msg += " [undo非対応: サイズ超過]";
                    // msg is reassigned above, so it is copied into a final variable the lambda
                    // can capture.
                    final String m = msg;
                    mc.execute(() -> ModLog.chat(mc, m));
                }
            } catch (Exception e) {
                System.err.println("[SchematicHandler] エクスポート失敗: " + e);
                e.printStackTrace();
                // Any failure while reading or writing is logged with its stack trace and reported
                // in chat using the exception message.
                mc.execute(() -> ModLog.chat(mc, "エクスポート失敗: " + e.getMessage()));
            }
        });
    }

    // ─────────────────────────────────────────────────────────────────────────
    // インポート（ファイル選択ダイアログ）
    // ─────────────────────────────────────────────────────────────────────────
    public static void importSchematic() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;

        // Placement later needs the integrated server, so the check is made before the dialog
        // opens.
        if (mc.getSingleplayerServer() == null) {
            ModLog.chat(mc, "インポートはシングルプレイヤーのみ対応しています");
            return;
        }

        Path schematicDir = Paths.get(mc.gameDirectory.getAbsolutePath(), "schematics");
        try { Files.createDirectories(schematicDir); } catch (Exception ignored) {}

        // The trailing separator makes the dialog treat the schematics folder as the directory to
        // start in.
        String selectedPath = showOpenDialog(schematicDir.toString() + File.separator);
        if (selectedPath == null) return; // キャンセル

        Path filePath = Paths.get(selectedPath);
        // The dialog's path is checked again here, so a missing file gives a chat message and not
        // a read exception.
        if (!Files.exists(filePath)) {
            ModLog.chat(mc, "ファイルが見つかりません: " + filePath.getFileName());
            return;
        }

        // ファイルを読んで NGTObject を構築
        NGTObject ngto;
        try {
            // The file is read and parsed here on the client thread. On failure the error goes to
            // chat and no screen opens.
            CompoundTag nbt = NGTOHandler.readFromFile(filePath);
            ngto = NGTObject.readFromNBT(nbt);
        } catch (Exception e) {
            System.err.println("[SchematicHandler] ファイル読み込み失敗: " + e);
            e.printStackTrace();
            ModLog.chat(mc, "インポート失敗: " + e.getMessage());
            return;
        }

        // インポート画面を開く
        mc.setScreen(new NGTOImportScreen(ngto, filePath.getFileName().toString()));
    }

    /**
     * NGTObject を指定座標を基準に、統合サーバのスレッド上で配置する。
     */
    public static void placeNGTO(NGTObject ngto, BlockPos offset) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) { System.err.println("[SchematicHandler] placeNGTO: mc.level が null"); return; }

        var server = mc.getSingleplayerServer();
        if (server == null) {
            ModLog.chat(mc, "インポートはシングルプレイヤーのみ対応しています");
            return;
        }

        // The dimension and the object's size are read on the client thread before the task is
        // queued.
        final ResourceKey<Level> dimension = mc.level.dimension();
        System.out.printf("[SchematicHandler] 配置開始 offset=%s size=%dx%dx%d dim=%s%n",
            offset, ngto.xSize, ngto.ySize, ngto.zSize, dimension.location());
        // 配置はサーバスレッドで行い、結果はクライアントスレッドでチャットに出す
        server.execute(() -> {
            try {
                ServerLevel serverLevel = server.getLevel(dimension);
                if (serverLevel == null) {
                    System.err.println("[SchematicHandler] serverLevel が null: " + dimension);
                    mc.execute(() -> ModLog.chat(mc, "配置失敗: ワールドが取得できません"));
                    return;
                }
                // offset is the base position the object is placed from in the server-side level.
                ngto.placeInWorld(serverLevel, offset);
                String msg = String.format("インポート完了: %d ブロック (%dx%dx%d) @ %s",
                    ngto.getTotalBlocks(), ngto.xSize, ngto.ySize, ngto.zSize, offset);
                // When exceedsUndoLimit reports true, the success message carries a note.
                if (ngto.exceedsUndoLimit()) msg += " [undo非対応: サイズ超過]";
                final String m = msg;
                System.out.println("[SchematicHandler] " + m);
                mc.execute(() -> ModLog.chat(mc, m));
            } catch (Exception e) {
                System.err.println("[SchematicHandler] 配置失敗: " + e);
                e.printStackTrace();
                mc.execute(() -> ModLog.chat(mc, "配置失敗: " + e.getMessage()));
            }
        });
    }

    // ─────────────────────────────────────────────────────────────────────────
    // ネイティブ開くダイアログ
    // ─────────────────────────────────────────────────────────────────────────
    private static String showOpenDialog(String defaultDir) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // The list holds two patterns, so files of either format can be picked.
            PointerBuffer filters = stack.mallocPointer(2);
            filters.put(MemoryUtil.memAddress(stack.UTF8("*.newngto")));
            filters.put(MemoryUtil.memAddress(stack.UTF8("*.ngto")));
            filters.flip();

            // The final false allows only a single file to be picked, so the result is one path or
            // null.
            return TinyFileDialogs.tinyfd_openFileDialog(
                "NGTOスキーマを開く",
                defaultDir,
                filters,
                "NGTO Schematic (*.newngto 新 / *.ngto 旧式)",
                false
            );
        } catch (Exception e) {
            System.err.println("[SchematicHandler] 選択ダイアログエラー: " + e);
            // Returning null makes the caller treat a dialog error the same as a cancel.
            return null;
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // ファイル名指定で直接インポート
    // ─────────────────────────────────────────────────────────────────────────
    public static void importSchematic(String filename) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        var server = mc.getSingleplayerServer();
        if (server == null) {
            ModLog.chat(mc, "インポートはシングルプレイヤーのみ対応しています");
            return;
        }

        Path schematicDir = Paths.get(mc.gameDirectory.getAbsolutePath(), "schematics");
        // The name is resolved against the schematics folder; by Path.resolve rules an absolute
        // name replaces that folder.
        Path filePath = schematicDir.resolve(filename);

        if (!Files.exists(filePath)) {
            ModLog.chat(mc, "ファイルが見つかりません: " + filename);
            return;
        }

        NGTObject ngto;
        try {
            // Parsing happens on the client thread; a failure is reported in chat without a stack
            // trace.
            CompoundTag nbt = NGTOHandler.readFromFile(filePath);
            ngto = NGTObject.readFromNBT(nbt);
        } catch (Exception e) {
            ModLog.chat(mc, "インポート失敗: " + e.getMessage());
            return;
        }

        // The player's block position at the moment of the request becomes the placement offset.
        BlockPos playerPos = mc.player.blockPosition();
        final ResourceKey<Level> dimension = mc.level.dimension();
        server.execute(() -> {
            try {
                ServerLevel serverLevel = server.getLevel(dimension);
                // A missing level ends the task without any chat message.
                if (serverLevel == null) return;
                ngto.placeInWorld(serverLevel, playerPos);
                String msg = String.format("インポート完了: %d ブロック (%dx%dx%d)",
                    ngto.getTotalBlocks(), ngto.xSize, ngto.ySize, ngto.zSize);
                mc.execute(() -> ModLog.chat(mc, msg));
            } catch (Exception e) {
                mc.execute(() -> ModLog.chat(mc, "インポート失敗: " + e.getMessage()));
            }
        });
    }

    public static void listAndImportNGTO() {
        // Delegates to the dialog-based import.
        importSchematic();
    }
}
