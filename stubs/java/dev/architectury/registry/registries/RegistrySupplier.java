// Replacement for Architectury's RegistrySupplier: answers the entry once its DeferredRegister has registered it.
package dev.architectury.registry.registries;

import net.minecraft.resources.ResourceLocation;

import java.util.function.Supplier;

public final class RegistrySupplier<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    RegistrySupplier(ResourceLocation id) {
        this.id = id;
    }

    void set(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry Object not present: " + id);
        return value;
    }
}
