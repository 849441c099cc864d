/*
 * Parses chat text starting with "/bcl". handleCommand strips the prefix, splits the rest on
 * single spaces and routes undo, redo and history to handleUndoCommand, which calls
 * UndoRedoHandler. Everything else shows the help text.
 */
package com.rensavan.mcteunofficial;

import net.minecraft.client.Minecraft;

public class CommandHandler {
    
    /**
     * /bcl undo, /bcl redo, /bcl history コマンド処理
     */
    public static void handleUndoCommand(String[] args) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        
        // One argument selects undo, redo or history; two arguments are accepted only as "history
        // clear"; anything else, such as "undo now", shows help.
        if (args.length == 1) {
            switch (args[0]) {
                case "undo" -> UndoRedoHandler.executeUndo(mc.player);
                case "redo" -> UndoRedoHandler.executeRedo(mc.player);
                case "history" -> {
                    String info = UndoRedoHandler.getHistoryInfo();
                    ModLog.chat(mc.player, "履歴情報: " + info);
                }
                default -> showHelp();
            }
        } else if (args.length == 2 && args[0].equals("history") && args[1].equals("clear")) {
            // The history is cleared here without any chat confirmation.
            UndoRedoHandler.clearHistory();
        } else {
            showHelp();
        }
    }
    
    /**
     * /bcl コマンド処理
     */
    public static void handleCommand(String message) {
        // The trailing space is required, so a bare "/bcl" is ignored entirely rather than showing
        // help.
        if (message.startsWith("/bcl ")) {
            // Splitting on a single space keeps empty tokens: "/bcl  undo" gives ["", "undo"],
            // which shows help. "/bcl history clear" gives ["history", "clear"].
            String[] parts = message.substring(5).split(" ");
            if (parts.length >= 1) {
                switch (parts[0]) {
                    case "undo", "redo", "history" -> {
                        handleUndoCommand(parts);
                    }
                    default -> showHelp();
                }
            }
        }
    }
    
    /**
     * With no player present the help is not sent at all.
     */
    private static void showHelp() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            ModLog.chat(mc.player, "=== RensavanEditor コマンド ===");
            ModLog.chat(mc.player, "/bcl undo - 元に戻す");
            ModLog.chat(mc.player, "/bcl redo - やり直し");
            ModLog.chat(mc.player, "/bcl history - 履歴表示");
            ModLog.chat(mc.player, "/bcl history clear - 履歴クリア");
            ModLog.chat(mc.player, "キーボードショートカット: Z (Undo), Y (Redo)");
        }
    }
}
