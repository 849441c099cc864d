// Replacement for Architectury's ClientCommandRegistrationEvent: client commands (run on the client, before the server).
package dev.architectury.event.events.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import dev.architectury.event.Event;
import net.minecraft.commands.CommandBuildContext;

public interface ClientCommandRegistrationEvent {
    Event<ClientCommandRegistrationEvent> EVENT = Event.of(ClientCommandRegistrationEvent.class);

    void register(CommandDispatcher<ClientCommandSourceStack> dispatcher, CommandBuildContext context);

    static LiteralArgumentBuilder<ClientCommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    static <T> RequiredArgumentBuilder<ClientCommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** The client command's source (the mod's commands don't read it). */
    interface ClientCommandSourceStack {
    }
}
