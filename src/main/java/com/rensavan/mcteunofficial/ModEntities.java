/*
 * Registers the single miniature entity type, a 1×1 miscellaneous entity that clients track up to
 * 64 chunks away, through a deferred register that only takes effect when init() is called.
 */
package com.rensavan.mcteunofficial;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class ModEntities {

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create("mcteunofficial", Registries.ENTITY_TYPE);

    public static final RegistrySupplier<EntityType<MiniatureEntity>> MINIATURE =
            ENTITY_TYPES.register("miniature_entity", () ->
                    EntityType.Builder.of(MiniatureEntity::new, MobCategory.MISC)
                            .sized(1.0f, 1.0f)
                            .clientTrackingRange(64)
                            .build("mcteunofficial:miniature_entity")
            );

    public static void init() {
        ENTITY_TYPES.register();
    }
}
