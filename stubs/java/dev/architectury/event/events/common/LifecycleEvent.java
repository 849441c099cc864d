// Replacement for Architectury's LifecycleEvent: SERVER_LEVEL_SAVE and SERVER_STOPPED, fired by the host.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * Two events: a server level saving, and the server having stopped.
 */
public interface LifecycleEvent {
    Event<ServerLevelState> SERVER_LEVEL_SAVE = Event.of(ServerLevelState.class);
    Event<ServerState> SERVER_STOPPED = Event.of(ServerState.class);

    interface ServerLevelState {
        void act(ServerLevel level);
    }

    interface ServerState {
        void stateChanged(MinecraftServer server);
    }
}
