/*
 * Saves and loads captured block regions as .ngto files in a schematics folder under the game
 * directory. Export copies the region from the integrated server's level for the player's
 * dimension, converts it with NGTObject.writeToNBT and writes it GZIP-compressed. Import reads the
 * file back through readFromFile, which accepts compressed or plain NBT, unwraps a ByteData
 * wrapper and passes legacy layouts to NGTOLegacyConverter before NGTObject.readFromNBT rebuilds
 * the object. writeToLegacyFile produces that wrapped layout, and listNGTOFiles returns the
 * folder's files newest first.
 */
package com.rensavan.mcteunofficial.ngto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Optional;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

/**
 * NGTOHandler - NGTO形式のエクスポート・インポート処理
 * ゲームディレクトリ内のschematics/フォルダで管理
 */
public class NGTOHandler {
    /**
     * The export, import and listing methods all resolve this name against the game directory, so
     * they see the same files.
     */
    private static final String NGTO_FOLDER = "schematics";

    /**
     * 選択範囲をNGTO形式でエクスポート
     */
    public static void exportNGTO(Minecraft minecraft, BlockPos pos1, BlockPos pos2, String baseFilename) {
        // Without a loaded level and player there is no dimension to copy from, so the call does
        // nothing.
        if (minecraft.level == null || minecraft.player == null) return;

        try {
            // ディレクトリ作成
            Path schematicDir = Paths.get(
                minecraft.gameDirectory.getAbsolutePath(),
                NGTO_FOLDER
            );
            
            if (!Files.exists(schematicDir)) {
                Files.createDirectories(schematicDir);
            }

            // NGTOオブジェクト生成
            NGTObject ngto = NGTObject.fromWorld(
                minecraft.getSingleplayerServer().getLevel(minecraft.level.dimension()),
                pos1,
                pos2
            );

            // ファイル名生成
            int width = ngto.xSize;
            int height = ngto.ySize;
            int depth = ngto.zSize;
            // The name joins the base name (schematic when blank), the current time in
            // milliseconds and the size. For example, house with a 3x4x5 region gives
            // house_<millis>_3x4x5.ngto, so exports made in different milliseconds get distinct
            // names.
            String filename = String.format(
                "%s_%d_%dx%dx%d.ngto",
                baseFilename.isEmpty() ? "schematic" : baseFilename,
                System.currentTimeMillis(),
                width, height, depth
            );

            Path filePath = schematicDir.resolve(filename);

            // NBTにシリアライズして保存
            CompoundTag nbtData = ngto.writeToNBT();
            writeNGTOFile(filePath, nbtData);

            // ログ出力
            String msg = String.format(
                "NGTOをエクスポート: %s (%d ブロック, %dx%dx%d)",
                filename, ngto.getTotalBlocks(), width, height, depth
            );
            
            // Exceeding NGTObject's undo limit only changes the log message; the file is still
            // written.
            if (ngto.exceedsUndoLimit()) {
                msg += " [undo非対応: サイズ超過]";
            }
            
            System.out.println("[NGTO] " + msg);
        } catch (IOException | NullPointerException e) {
            System.err.println("[NGTO] エクスポート失敗: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * NGTO形式で選択範囲をインポート
     */
    public static Optional<NGTObject> importNGTO(String filename) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            return Optional.empty();
        }

        try {
            Path schematicDir = Paths.get(
                minecraft.gameDirectory.getAbsolutePath(),
                NGTO_FOLDER
            );

            if (!Files.exists(schematicDir)) {
                System.err.println("[NGTO] schematicsディレクトリが存在しません");
                return Optional.empty();
            }

            // The given name is resolved inside the schematics folder. importLatestNGTO passes
            // only a bare file name here.
            File schematicFile = schematicDir.resolve(filename).toFile();
            if (!schematicFile.exists()) {
                System.err.println("[NGTO] ファイルが見つかりません: " + filename);
                return Optional.empty();
            }

            // NBTから復元
            CompoundTag nbtData = readNGTOFile(schematicFile.toPath());
            // readFromNBT receives whatever readFromFile produced after unwrapping and any legacy
            // conversion.
            NGTObject ngto = NGTObject.readFromNBT(nbtData);

            System.out.println("[NGTO] インポート成功: " + filename +
                " (" + ngto.getTotalBlocks() + " ブロック)");

            return Optional.of(ngto);
        } catch (IOException e) {
            System.err.println("[NGTO] インポート失敗: " + e.getMessage());
            e.printStackTrace();
            return Optional.empty();
        }
    }

    /**
     * 最新のNGTOファイルを自動取得
     */
    public static Optional<NGTObject> importLatestNGTO() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            return Optional.empty();
        }

        try {
            Path schematicDir = Paths.get(
                minecraft.gameDirectory.getAbsolutePath(),
                NGTO_FOLDER
            );

            if (!Files.exists(schematicDir)) {
                System.err.println("[NGTO] schematicsディレクトリが存在しません");
                return Optional.empty();
            }

            // 最新ファイルを検索
            File[] files = schematicDir.toFile().listFiles(
                (dir, name) -> name.endsWith(".ngto")
            );

            // listFiles returns null when the folder cannot be listed as a directory. That case is
            // handled the same as an empty folder.
            if (files == null || files.length == 0) {
                System.err.println("[NGTO] NGTOファイルが見つかりません");
                return Optional.empty();
            }

            // Keeps the file with the largest modification time. On ties the one listed first
            // wins, and listFiles gives no defined order.
            File latestFile = files[0];
            for (File file : files) {
                if (file.lastModified() > latestFile.lastModified()) {
                    latestFile = file;
                }
            }

            // Re-enters importNGTO by name, which repeats the level and folder checks and does the
            // actual reading.
            return importNGTO(latestFile.getName());
        } catch (Exception e) {
            System.err.println("[NGTO] 自動インポート失敗: " + e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * NBTをGZIP圧縮して.ngtoファイルに書き込み（新形式）
     * ファイル構造:
     *   [GZIP圧縮]
     *   ├─ "ObjId"（long）
     *   ├─ "SizeX/Y/Z"（int）
     *   ├─ "BData" または "IData"
     *   ├─ "NBTs"（タイルエンティティ）
     *   ├─ "IdList"（ブロック参照）
     *   └─ "Entities"（エンティティ）
     */
    public static void writeToFile(Path filePath, CompoundTag tag) throws IOException {
        // Parent folders are created first so that a path into a new folder can be written.
        Files.createDirectories(filePath.getParent());

        // Closing the DataOutputStream finishes the GZIP stream and writes its trailer before the
        // file is released. Without that the file would not decompress.
        try (FileOutputStream fos = new FileOutputStream(filePath.toFile())) {
            try (GZIPOutputStream gos = new GZIPOutputStream(fos)) {
                try (DataOutputStream dos = new DataOutputStream(gos)) {
                    NbtIo.write(tag, dos);
                }
            }
        }
    }

    /**
     * .ngtoファイルからNBTを読み込んで解凍
     * 旧形式の場合は新形式に変換して返す
     */
    public static CompoundTag readFromFile(Path filePath) throws IOException {
        // The whole file is read into memory so its first bytes can be checked before a decoder is
        // chosen.
        byte[] data = Files.readAllBytes(filePath);

        if (data.length == 0) {
            throw new IOException("ファイルが空です: " + filePath.getFileName());
        }

        // 0x1f 0x8b is the GZIP header. Files from writeToFile start with it, while the outer
        // wrapper from writeToLegacyFile is plain NBT and takes the else branch.
        boolean isGzip = data.length >= 2 && (data[0] & 0xFF) == 0x1f && (data[1] & 0xFF) == 0x8b;

        CompoundTag nbt;
        if (isGzip) {
            try (DataInputStream dis = new DataInputStream(
                    new GZIPInputStream(new ByteArrayInputStream(data)))) {
                nbt = NbtIo.read(dis);
            }
        } else {
            try (DataInputStream dis = new DataInputStream(
                    new ByteArrayInputStream(data))) {
                nbt = NbtIo.read(dis);
            }
        }

        // 1.7.10形式: ByteDataにGZIP圧縮NBTを格納したラッパー
        // 内部NBTを展開してから以降の処理に統一する
        if (nbt.contains("ByteData", 7)) {
            System.out.println("[NGTO] 1.7.10 ByteData ラッパー検出 → 内部データを展開: " + filePath.getFileName());
            byte[] innerBytes = nbt.getByteArray("ByteData");
            try (DataInputStream dis = new DataInputStream(
                    new GZIPInputStream(new ByteArrayInputStream(innerBytes)))) {
                nbt = NbtIo.read(dis);
            }
        }

        // 旧形式（1.7.10 / 1.12.2）の可能性をチェックして変換
        if (NGTOLegacyConverter.isLegacyFormat(nbt)) {
            System.out.println("[NGTO] 旧フォーマット検出（1.7.10/1.12.2） → 1.21.1形式へ変換中: " + filePath.getFileName());
            nbt = NGTOLegacyConverter.convert(nbt);
            System.out.println("[NGTO] 変換完了");
        }

        return nbt;
    }

    /**
     * 現在の形式（1.21.1）からMC legacy形式（1.7.10）でファイルに保存する
     *
     * 構造: NBT { "ByteData": byte[] ( GZIP(旧形式NBT) ) }
     *
     * @param filePath 保存先パス（.ngto拡張子推奨）
     * @param currentNbt 1.21.1形式のNBT
     */
    public static void writeToLegacyFile(Path filePath, CompoundTag currentNbt) throws IOException {
        // 旧形式NBTに変換
        CompoundTag innerNbt = NGTOLegacyConverter.toOldFormatNBT(currentNbt);

        // 内部NBTをGZIP圧縮してbyte[]化
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try (GZIPOutputStream gos = new GZIPOutputStream(baos)) {
            try (DataOutputStream dos = new DataOutputStream(gos)) {
                NbtIo.write(innerNbt, dos);
            }
        }
        // toByteArray is called only after both streams are closed, so the compressed bytes
        // include the complete GZIP trailer.
        byte[] compressedInner = baos.toByteArray();

        // ラッパーNBTを組み立て
        CompoundTag outerNbt = new CompoundTag();
        // readFromFile looks for exactly this ByteData byte array when it unwraps a file.
        outerNbt.putByteArray("ByteData", compressedInner);

        // 外側は非圧縮で保存
        Files.createDirectories(filePath.getParent());
        // The outer tag is written without compression. readFromFile recognises this by the
        // missing GZIP header.
        try (DataOutputStream dos = new DataOutputStream(
                new FileOutputStream(filePath.toFile()))) {
            NbtIo.write(outerNbt, dos);
        }
    }

    /**
     * Export writes through this wrapper, so exported files always use the compressed current
     * layout. Import reads through readNGTOFile, so it always gets the format detection in
     * readFromFile.
     */
    private static void writeNGTOFile(Path filePath, CompoundTag tag) throws IOException {
        writeToFile(filePath, tag);
    }

    private static CompoundTag readNGTOFile(Path filePath) throws IOException {
        return readFromFile(filePath);
    }

    /**
     * ファイル一覧取得（UI表示用）
     */
    public static Optional<File[]> listNGTOFiles() {
        Minecraft minecraft = Minecraft.getInstance();
        // クライアントが完全に初期化されていない場合は空を返す
        if (minecraft == null || minecraft.gameDirectory == null) {
            return Optional.empty();
        }

        try {
            Path schematicDir = Paths.get(
                minecraft.gameDirectory.getAbsolutePath(),
                NGTO_FOLDER
            );

            if (!Files.exists(schematicDir)) {
                return Optional.empty();
            }

            File[] files = schematicDir.toFile().listFiles(
                (dir, name) -> name.endsWith(".ngto")
            );

            // A null listing becomes an empty array. A missing folder gives an empty Optional
            // instead.
            if (files == null) {
                return Optional.of(new File[0]);
            }

            // Sorted by modification time, newest first, so index 0 is the file importLatestNGTO
            // would pick, apart from ties.
            Arrays.sort(files, (a, b) ->
                Long.compare(b.lastModified(), a.lastModified())
            );

            return Optional.of(files);
        } catch (Exception e) {
            System.err.println("[NGTO] ファイル一覧取得失敗: " + e.getMessage());
            return Optional.empty();
        }
    }
}
