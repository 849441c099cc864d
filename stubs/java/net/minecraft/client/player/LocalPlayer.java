// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: the client's view of the player, sharing the
// ServerPlayer's inventory, abilities, UUID, position, look and sneaking.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;

    public LocalPlayer(ClientLevel level, ClientPacketListener connection, ServerPlayer serverView) {
        super(level, serverView.getName().getString(), serverView.getInventory(), serverView.getAbilities());
        this.connection = connection;
        linkViews(serverView, this);
    }
}
