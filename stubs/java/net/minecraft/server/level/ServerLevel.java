// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: the server's view of the shared world, with its
// players, entity lookup by UUID, saved data and tick.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.SharedWorld;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, SharedWorld world) {
        super(world, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    public void addNewPlayer(ServerPlayer player) {
        players.add(player);
    }

    /** The entity or player with this UUID in the level. */
    public Entity getEntity(UUID uuid) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(uuid)) return p;
        }
        return storedEntity(uuid);
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage();
    }

    /** Saves the level's data (each changed SavedData writes itself); the host fires SERVER_LEVEL_SAVE first. */
    public void save() {
        dataStorage().save();
    }

    public void tick() {
        tickWorld();
    }
}
