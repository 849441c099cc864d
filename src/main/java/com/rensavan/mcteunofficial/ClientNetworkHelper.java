/*
 * Creates the empty byte buffer that serverbound payloads are written into, tied to registry
 * access so that registry-aware codecs can encode into it.
 */
package com.rensavan.mcteunofficial;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;

final class ClientNetworkHelper {
    private ClientNetworkHelper() {
    }

    /**
     * Uses the connection's registry access first and the level's as a fallback, and throws
     * IllegalStateException when neither exists, so callers must be connected or in a world.
     */
    static RegistryFriendlyByteBuf createServerboundBuffer() {
        Minecraft minecraft = Minecraft.getInstance();
        ClientPacketListener connection = minecraft.getConnection();
        RegistryAccess registryAccess;
        if (connection != null) {
            registryAccess = connection.registryAccess();
        } else if (minecraft.level != null) {
            registryAccess = minecraft.level.registryAccess();
        } else {
            throw new IllegalStateException("Client registry access is not available");
        }
        // Unpooled.buffer() gives a heap buffer that grows as data is written.
        return new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess);
    }
}
