/*
 * Defines an item that stacks only to 1 and, when used on a block on the client, hands the
 * position next to the clicked face to a static callback that opens a screen. While the callback
 * is null, using the item does nothing but still reports success.
 */
package com.rensavan.mcteunofficial;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;

public final class GeneratorItem extends Item {

    public GeneratorItem() {
        super(new Properties().stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (context.getLevel().isClientSide && openScreenCallback != null) {
            // relative(face) targets the space in front of the clicked face. For example, clicking
            // the top of a block at y 64 passes y 65.
            openScreenCallback.open(context.getClickedPos().relative(context.getClickedFace()));
        }
        // Success is returned on both server and client, even when no screen opens.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx,
                                List<Component> tooltip, TooltipFlag tooltipFlag) {
        tooltip.add(
            Component.translatable("usage.mcteunofficial.generator")
                .withStyle(ChatFormatting.GRAY)
        );
    }

    public static OpenScreenCallback openScreenCallback;

    @FunctionalInterface
    public interface OpenScreenCallback {
        void open(net.minecraft.core.BlockPos targetPos);
    }
}
