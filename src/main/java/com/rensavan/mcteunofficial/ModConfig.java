/*
 * Holds the mod's client settings in one static instance that is read from and written back to a
 * pretty-printed JSON file under the game directory. Setters clamp their value, store it and save
 * at once. Getters clamp again, so out-of-range numbers read from the file never reach callers.
 * load() replaces the instance with the parsed file, upgrades older versions, and then rewrites
 * the file.
 */
package com.rensavan.mcteunofficial;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.nio.file.Files;

public class ModConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static ModConfig instance = new ModConfig();

    public int configVersion = 2;
    public boolean chatLog = false;
    /**
     * Valid range is 0 to 2; for example a stored 5 is read back as 2 and -1 as 0.
     */
    public int selectionMode = 1;
    public double selectionReach = 0.0;

    public static boolean isChatLogEnabled() {
        return instance.chatLog;
    }

    public static void setChatLog(boolean value) {
        instance.chatLog = value;
        save();
    }

    public static int getSelectionMode() {
        return Math.max(0, Math.min(2, instance.selectionMode));
    }

    public static void setSelectionMode(int value) {
        instance.selectionMode = Math.max(0, Math.min(2, value));
        save();
    }

    public static double getSelectionReach() {
        return Math.max(0.0, Math.min(100.0, instance.selectionReach));
    }

    public static void setSelectionReach(double value) {
        instance.selectionReach = Math.max(0.0, Math.min(100.0, value));
        save();
    }

    public static void load() {
        File f = configFile();
        if (f.exists()) {
            try {
                ModConfig loaded = GSON.fromJson(Files.readString(f.toPath()), ModConfig.class);
                // An empty file parses to null, so the defaults are kept and then written out.
                if (loaded != null) {
                    // Files older than version 2 get selectionReach reset to 0.0 before the
                    // version is raised, so an old value is not carried over.
                    if (loaded.configVersion < 2) {
                        loaded.selectionReach = 0.0;
                        loaded.configVersion = 2;
                    }
                    instance = loaded;
                }
            } catch (Exception e) {
                System.err.println("[RensavanEditor] config 読み込み失敗: " + e.getMessage());
                return; // 読めなかったファイルを既定値で上書きしない
            }
        }
        save(); // 初回起動時や新フィールド追加時にファイルを生成・補正
    }

    public static void save() {
        try {
            File f = configFile();
            f.getParentFile().mkdirs();
            Files.writeString(f.toPath(), GSON.toJson(instance));
        } catch (Exception e) {
            System.err.println("[RensavanEditor] config 保存失敗: " + e.getMessage());
        }
    }

    private static File configFile() {
        return new File(GameDirectoryHelper.getGameDirectory(), "mattyaeditor/config.json");
    }
}
