// Replacement for Architectury's TickEvent: SERVER_POST, fired at the end of each server tick.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import net.minecraft.server.MinecraftServer;

public interface TickEvent {
    Event<Server> SERVER_POST = Event.of(Server.class);

    interface Server {
        void tick(MinecraftServer server);
    }
}
