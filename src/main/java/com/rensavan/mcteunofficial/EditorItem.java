/*
 * Defines a single-stack item whose tooltip is eight gray lines built from translation keys.
 */
package com.rensavan.mcteunofficial;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public final class EditorItem extends Item {

    public EditorItem() {
        super(new Properties().stacksTo(1));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        // 詳細説明
        for (int i = 0; i < 8; i++) {
            tip.add(Component.translatable("usage.mcteunofficial.editor." + i).withStyle(ChatFormatting.GRAY));
        }
    }
}
