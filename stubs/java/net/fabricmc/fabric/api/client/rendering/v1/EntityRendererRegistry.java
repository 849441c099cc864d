// Stand-in for Fabric API's EntityRendererRegistry: keeps each entity type's renderer factory for the host to build.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityRendererRegistry {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    private EntityRendererRegistry() {
    }

    public static <E extends Entity> void register(EntityType<? extends E> entityType, EntityRendererProvider<E> factory) {
        PROVIDERS.put(entityType, factory);
    }

    /** Host side: the factory registered for this type (null when none). */
    public static EntityRendererProvider<?> get(EntityType<?> entityType) {
        return PROVIDERS.get(entityType);
    }
}
