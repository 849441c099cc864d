// Replacement for Architectury's DeferredRegister: collects the mod's entries and puts them into the stand-in
// registry (found in BuiltInRegistries.REGISTRY by the key) when register() is called.
package dev.architectury.registry.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Entries are only queued until register() runs; it then creates each in order, registers it in
 * the registry found by the key, fills its RegistrySupplier and clears the queue.
 */
public final class DeferredRegister<T> {
    private final String modId;
    private final ResourceKey<Registry<T>> key;
    private final List<Runnable> entries = new ArrayList<>();

    private DeferredRegister(String modId, ResourceKey<Registry<T>> key) {
        this.modId = modId;
        this.key = key;
    }

    public static <T> DeferredRegister<T> create(String modId, ResourceKey<Registry<T>> key) {
        return new DeferredRegister<>(modId, key);
    }

    public <R extends T> RegistrySupplier<R> register(String id, Supplier<? extends R> supplier) {
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath(modId, id);
        RegistrySupplier<R> entry = new RegistrySupplier<>(location);
        entries.add(() -> entry.set(Registry.register(registry(), location, supplier.get())));
        return entry;
    }

    public void register() {
        entries.forEach(Runnable::run);
        entries.clear();
    }

    @SuppressWarnings("unchecked")
    private Registry<T> registry() {
        return (Registry<T>) BuiltInRegistries.REGISTRY.get(key.location());
    }
}
