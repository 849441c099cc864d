// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: the server's view of the player.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;

    /** The player as the server makes it: a new inventory and abilities (the LocalPlayer view shares them). */
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name, new Inventory(), new Abilities());
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }
}
