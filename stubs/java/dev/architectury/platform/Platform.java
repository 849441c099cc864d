// Replacement for Architectury's dev.architectury.platform.Platform: the runner is a client with an integrated server.
package dev.architectury.platform;

import dev.architectury.utils.Env;

import java.util.HashMap;
import java.util.Map;

public final class Platform {
    private static final Map<String, Mod> MODS = new HashMap<>();

    private Platform() {
    }

    /**
     * Always CLIENT, unlike dedicated servers.
     */
    public static Env getEnvironment() {
        return Env.CLIENT;
    }

    public static Mod getMod(String id) {
        return MODS.computeIfAbsent(id, i -> new Mod());
    }
}
