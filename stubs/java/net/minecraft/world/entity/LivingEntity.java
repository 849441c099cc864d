// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: an entity with hands that can keep using an item
// (the item's onUseTick runs each tick while it is held in use).
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private ItemStack useItem = ItemStack.EMPTY;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public abstract ItemStack getItemInHand(InteractionHand hand);

    /** Starts using the stack in hand, for as many ticks as the item's use duration (nothing if it has none). */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        int duration = stack.getItem().getUseDuration(stack, this);
        if (duration <= 0) return;
        useItem = stack;
        usedHand = hand;
        useItemRemaining = duration;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public InteractionHand getUsedItemHand() {
        return usedHand;
    }

    /** The button is released (or the use ran out). */
    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    @Override
    public void tick() {
        super.tick();
        if (isUsingItem()) {
            ItemStack inHand = getItemInHand(usedHand);
            if (inHand.getItem() != useItem.getItem()) {
                stopUsingItem();
                return;
            }
            useItem = inHand;
            useItem.getItem().onUseTick(level(), this, useItem, useItemRemaining);
            // When the use runs out, this stub just stops; Minecraft first completes it through
            // the item's finishUsingItem.
            if (--useItemRemaining <= 0) stopUsingItem();
        }
    }
}
