// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: the client's connection; commands
// and packets go to the integrated server through the handlers the host gives it.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.protocol.Packet;

public class ClientPacketListener {
    private final RegistryAccess registryAccess;
    private final Consumer<String> commandHandler;
    private final Consumer<Packet<?>> packetHandler;

    public ClientPacketListener(RegistryAccess registryAccess, Consumer<String> commandHandler,
                                Consumer<Packet<?>> packetHandler) {
        this.registryAccess = registryAccess;
        this.commandHandler = commandHandler;
        this.packetHandler = packetHandler;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /** A command line without the leading slash, as the chat would send it. */
    public void sendCommand(String command) {
        // The line goes straight to the host's handler; Minecraft sends it to the server as a
        // packet.
        commandHandler.accept(command);
    }

    public void send(Packet<?> packet) {
        packetHandler.accept(packet);
    }
}
