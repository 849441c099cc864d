// Replacement for Architectury's CommandRegistrationEvent: fired when the server's command dispatcher is made.
package dev.architectury.event.events.common;

import com.mojang.brigadier.CommandDispatcher;
import dev.architectury.event.Event;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/**
 * Listeners receive the server dispatcher, build context and command selection when fired.
 */
public interface CommandRegistrationEvent {
    Event<CommandRegistrationEvent> EVENT = Event.of(CommandRegistrationEvent.class);

    void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext registry,
                  Commands.CommandSelection selection);
}
