// Stand-in for Minecraft's net.minecraft.client.model.geom.EntityModelSet: the baked entity models (none needed).
package net.minecraft.client.model.geom;

public class EntityModelSet {
}
