/*
 * Binds a client key (K by default) and, after each client tick, turns its queued presses into an
 * editor-opening action. A painter item held in the main hand takes priority and goes to
 * PainterItem.openSettings. Otherwise both selection corners in MCTEUnoffficialClient must be set
 * before AdvancedEditorScreen is shown, or a chat line asks for a selection. register must run
 * during client setup so the mapping exists before the tick listener reads it.
 */
package com.rensavan.mcteunofficial;

import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.registry.client.keymappings.KeyMappingRegistry;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

public class CopyMenuHandler {
    private static KeyMapping copyKeyBinding;

    public static void register() {
        copyKeyBinding = new KeyMapping(
                "key.mcteunofficial.copy",
                GLFW.GLFW_KEY_K,
                "category.mcteunofficial"
        );

        KeyMappingRegistry.register(copyKeyBinding);

        ClientTickEvent.CLIENT_POST.register((Minecraft minecraft) -> {
            // Loops until consumeClick returns false, so every press queued since the last tick is
            // drained; presses made while any screen is open are consumed and dropped, not kept
            // for later.
            while (copyKeyBinding.consumeClick()) {

                if (minecraft.screen != null) continue;

                handleCopyMenuOpen(minecraft);
            }
        });
    }

    private static void handleCopyMenuOpen(Minecraft minecraft) {
        // ペイントツール優先
        if (minecraft.player != null) {
            ItemStack main = minecraft.player.getMainHandItem();
            if (main.is(ModItems.PAINTER_ITEM.get())) {
                PainterItem.openSettings(main, InteractionHand.MAIN_HAND);
                return;
            }
        }
        BlockPos pos1 = MCTEUnoffficialClient.pos1;
        BlockPos pos2 = MCTEUnoffficialClient.pos2;

        if (pos1 == null || pos2 == null) {
            if (minecraft.player != null) ModLog.chat(minecraft,"選択範囲を設定してからコピーメニューを開いてください");
            return;
        }

        minecraft.setScreen(new AdvancedEditorScreen());
    }
}
