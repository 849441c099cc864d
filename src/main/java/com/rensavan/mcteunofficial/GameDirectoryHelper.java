/*
 * Resolves the game directory from an optional supplier, falling back to the absolute working
 * directory when the supplier is unset or returns null.
 */
package com.rensavan.mcteunofficial;

final class GameDirectoryHelper {

    private GameDirectoryHelper() {}

    static java.util.function.Supplier<java.io.File> gameDirectoryProvider = null;

    static java.io.File getGameDirectory() {
        if (gameDirectoryProvider != null) {
            java.io.File gd = gameDirectoryProvider.get();
            if (gd != null) return gd;
        }
        return new java.io.File(".").getAbsoluteFile();
    }
}
