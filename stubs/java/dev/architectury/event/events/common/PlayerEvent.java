// Replacement for Architectury's PlayerEvent: PLAYER_JOIN (fired by the host) and CHANGE_DIMENSION (one world: never fired).
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public interface PlayerEvent {
    Event<PlayerJoin> PLAYER_JOIN = Event.of(PlayerJoin.class);
    Event<ChangeDimension> CHANGE_DIMENSION = Event.of(ChangeDimension.class);

    interface PlayerJoin {
        void join(ServerPlayer player);
    }

    interface ChangeDimension {
        void change(ServerPlayer player, ResourceKey<Level> oldLevel, ResourceKey<Level> newLevel);
    }
}
