// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataAccessor: the id of one synced entity field.
package net.minecraft.network.syncher;

/**
 * Holds no serializer; the game's record also carries one.
 */
public record EntityDataAccessor<T>(int id) {
}
