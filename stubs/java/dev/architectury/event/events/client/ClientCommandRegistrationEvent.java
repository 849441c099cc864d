// Replacement for Architectury's ClientCommandRegistrationEvent: client commands (run on the client, before the server).
package dev.architectury.event.events.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import dev.architectury.event.Event;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;

import java.util.function.Supplier;

public interface ClientCommandRegistrationEvent {
    Event<ClientCommandRegistrationEvent> EVENT = Event.of(ClientCommandRegistrationEvent.class);

    void register(CommandDispatcher<ClientCommandSourceStack> dispatcher, CommandBuildContext context);

    static LiteralArgumentBuilder<ClientCommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    static <T> RequiredArgumentBuilder<ClientCommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    interface ClientCommandSourceStack {
        void arch$sendSuccess(Supplier<Component> message, boolean broadcastToAdmins);

        void arch$sendFailure(Component message);

        LocalPlayer arch$getPlayer();
    }
}
