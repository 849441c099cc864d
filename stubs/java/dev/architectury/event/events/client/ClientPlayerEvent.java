// Replacement for Architectury's ClientPlayerEvent: CLIENT_PLAYER_QUIT, fired by the host when the client leaves.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import net.minecraft.client.player.LocalPlayer;

public interface ClientPlayerEvent {
    Event<ClientPlayerQuit> CLIENT_PLAYER_QUIT = Event.of(ClientPlayerQuit.class);

    interface ClientPlayerQuit {
        void quit(LocalPlayer player);
    }
}
