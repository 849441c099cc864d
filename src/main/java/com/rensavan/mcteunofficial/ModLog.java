/*
 * Sends mod messages to a player's chat or action bar, gated by the chatLog setting in ModConfig.
 * Each Object overload first turns its argument into a Player and then delegates to the matching
 * Player overload, which does the null check and the gating.
 */
package com.rensavan.mcteunofficial;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * mod 由来のチャットメッセージ出力を統一するヘルパ。
 *
 * <p>Player、または public な {@code player} フィールドを持つオブジェクトを受け付ける。
 * プレイヤーが取れない場合は黙ってスキップする。
 *
 * <p>{@link ModConfig}の{@code chatLog}フラグがfalseの場合はメッセージを出さない。
 */
public class ModLog {

    /**
     * Returns the argument itself when it is a Player. Otherwise it reads a public field named
     * player, including inherited ones, and yields null when the argument is null, the field is
     * absent, or the field does not hold a Player. This lets callers pass the Minecraft client
     * object directly.
     */
    private static Player resolvePlayer(Object context) {
        if (context instanceof Player p) return p;
        if (context == null) return null;
        try {
            java.lang.reflect.Field f = context.getClass().getField("player");
            Object v = f.get(context);
            return v instanceof Player p ? p : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    public static void chat(Player player, String message) {
        if (player != null && ModConfig.isChatLogEnabled()) {
            player.displayClientMessage(Component.literal(message), false);
        }
    }

    public static void chat(Object context, String message) {
        chat(resolvePlayer(context), message);
    }

    public static void chat(Player player, Component message) {
        if (player != null && ModConfig.isChatLogEnabled()) {
            player.displayClientMessage(message, false);
        }
    }

    public static void chat(Object context, Component message) {
        chat(resolvePlayer(context), message);
    }

    /**
     * アクションバー表示（チャット欄を汚さない）。chatLogフラグは尊重する。
     */
    public static void overlay(Player player, String message) {
        if (player != null && ModConfig.isChatLogEnabled()) {
            player.displayClientMessage(Component.literal(message), true);
        }
    }

    public static void overlay(Object context, String message) {
        overlay(resolvePlayer(context), message);
    }
}
