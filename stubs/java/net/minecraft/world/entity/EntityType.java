// Stand-in for Minecraft's net.minecraft.world.entity.EntityType: a kind of entity with its size.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> ITEM = register("item", new EntityType<>(EntityDimensions.scalable(0.25f, 0.25f)));
    public static final EntityType<Player> PLAYER = register("player", new EntityType<>(EntityDimensions.scalable(0.6f, 1.8f)));

    private final EntityDimensions dimensions;

    private EntityType(EntityDimensions dimensions) {
        this.dimensions = dimensions;
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityType<T> type) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id), type);
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    /** Makes an entity of a type (the mod passes its constructor; entities are made with new here). */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final class Builder<T extends Entity> {
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6f, 1.8f);

        private Builder() {
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            // The factory and category are dropped in this stub; Minecraft's type keeps them to
            // create and classify entities.
            return new Builder<>();
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        /** How far clients track the entity (one world here: nothing to track). */
        public Builder<T> clientTrackingRange(int range) {
            return this;
        }

        /** id: the entity's id, as the game passes it to the data fixer. */
        public EntityType<T> build(String id) {
            return new EntityType<>(dimensions);
        }
    }
}
