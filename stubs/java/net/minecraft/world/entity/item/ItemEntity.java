// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity: an item stack lying in the world (a drop).
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(EntityType.ITEM, level);
        setPos(x, y, z);
        this.item = stack;
    }

    public ItemStack getItem() {
        return item;
    }

    /** The wait before a player can pick it up (nobody picks items up here). */
    public void setDefaultPickUpDelay() {
    }
}
