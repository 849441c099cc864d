/*
 * Holds, per thread, the player on whose behalf an edit runs. runWithPlayer sets it, runs the
 * action and restores the previous value even if the action throws; isCreativeModeOperation
 * reports whether that player has instant-build ability, false when none is set.
 */
package com.rensavan.mcteunofficial;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

final class ServerEditContext {
    private static final ThreadLocal<ServerPlayer> CURRENT_PLAYER = new ThreadLocal<>();

    private ServerEditContext() {
    }

    static void runWithPlayer(ServerPlayer player, Runnable action) {
        runWithPlayer(player, () -> {
            action.run();
            return null;
        });
    }

    static <T> T runWithPlayer(ServerPlayer player, Supplier<T> action) {
        ServerPlayer previous = CURRENT_PLAYER.get();
        CURRENT_PLAYER.set(player);
        try {
            return action.get();
        } finally {
            // Removing instead of storing null leaves no value on the thread after the outermost
            // call.
            if (previous == null) {
                CURRENT_PLAYER.remove();
            } else {
                CURRENT_PLAYER.set(previous);
            }
        }
    }

    static boolean isCreativeModeOperation() {
        ServerPlayer player = CURRENT_PLAYER.get();
        return player != null && player.getAbilities().instabuild;
    }
}
