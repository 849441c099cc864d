// Stand-in for Minecraft's net.minecraft.network.protocol.Packet: a packet handled by a listener of type T.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
