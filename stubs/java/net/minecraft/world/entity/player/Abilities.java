// Stand-in for Minecraft's net.minecraft.world.entity.player.Abilities: what the game mode allows the player.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative: blocks break at once and nothing is used up. */
    public boolean instabuild;
}
