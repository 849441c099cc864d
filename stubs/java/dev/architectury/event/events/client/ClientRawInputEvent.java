// Replacement for Architectury's ClientRawInputEvent: MOUSE_CLICKED_PRE, fired by the host before a click is handled.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventResult;
import net.minecraft.client.Minecraft;

public interface ClientRawInputEvent {
    Event<MouseClicked> MOUSE_CLICKED_PRE = Event.of(MouseClicked.class);

    interface MouseClicked {
        EventResult mouseClicked(Minecraft client, int button, int action, int mods);
    }
}
