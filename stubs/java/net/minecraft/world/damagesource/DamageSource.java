// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource: what hurt an entity (the mod only receives it in Entity.hurt).
package net.minecraft.world.damagesource;

public class DamageSource {
}
