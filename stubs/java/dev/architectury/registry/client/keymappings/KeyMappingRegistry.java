// Replacement for Architectury's KeyMappingRegistry: keeps the mod's key mappings so the host can press them.
package dev.architectury.registry.client.keymappings;

import net.minecraft.client.KeyMapping;

import java.util.ArrayList;
import java.util.List;

public final class KeyMappingRegistry {
    private static final List<KeyMapping> MAPPINGS = new ArrayList<>();

    private KeyMappingRegistry() {
    }

    public static void register(KeyMapping mapping) {
        MAPPINGS.add(mapping);
    }

    /** Host side: the registered mappings, in registration order. */
    public static List<KeyMapping> getMappings() {
        return MAPPINGS;
    }
}
