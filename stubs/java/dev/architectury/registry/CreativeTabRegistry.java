// Replacement for Architectury's CreativeTabRegistry: keeps what the mod appends to each creative tab.
package dev.architectury.registry;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.ItemLike;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public final class CreativeTabRegistry {
    private static final Map<ResourceKey<CreativeModeTab>, List<Supplier<? extends ItemLike>>> TABS = new HashMap<>();

    private CreativeTabRegistry() {
    }

    @SafeVarargs
    public static void append(ResourceKey<CreativeModeTab> tab, Supplier<? extends ItemLike>... items) {
        TABS.computeIfAbsent(tab, t -> new ArrayList<>()).addAll(Arrays.asList(items));
    }

    /** Host side: the items appended to a tab, in order. */
    public static List<ItemLike> getAppended(ResourceKey<CreativeModeTab> tab) {
        return TABS.getOrDefault(tab, List.of()).stream().<ItemLike>map(Supplier::get).toList();
    }
}
