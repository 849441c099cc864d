// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the client's view of the shared world.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.SharedWorld;

public class ClientLevel extends Level {
    private final List<LocalPlayer> players = new ArrayList<>();

    public ClientLevel(SharedWorld world) {
        super(world, true);
    }

    @Override
    public List<LocalPlayer> players() {
        return players;
    }

    /** The entities and players a frame draws. */
    public List<Entity> entitiesForRendering() {
        return allEntities();
    }

    /** The player appears in the client's world. */
    public void addPlayer(LocalPlayer player) {
        players.add(player);
    }
}
