/*
 * Client entry point for Fabric. After the shared client setup in MCTEUnoffficialClient.init(), it
 * registers renderers for the miniature entity, the miniature ghost block entity and the miniature
 * item. It hooks CopyPreviewRenderer.render into the world-render event that runs after
 * translucent geometry, passing the event's matrix stack, buffer source and camera position
 * straight through; render returns early when the buffer source is null. The item renderer is
 * fetched through getInstance() on every draw rather than created here. Finally it registers
 * MCTEUConfigScreen as the mod's configuration screen through Architectury.
 */
package com.rensavan.mcteunofficial.fabric;

import com.rensavan.mcteunofficial.CopyPreviewRenderer;
import com.rensavan.mcteunofficial.MCTEUConfigScreen;
import com.rensavan.mcteunofficial.MCTEUnoffficialClient;
import com.rensavan.mcteunofficial.MCTEUnoffficialCommon;
import com.rensavan.mcteunofficial.MiniatureEntityRenderer;
import com.rensavan.mcteunofficial.MiniatureGhostBlockEntityRenderer;
import com.rensavan.mcteunofficial.MiniatureItemRenderer;
import com.rensavan.mcteunofficial.ModBlocks;
import com.rensavan.mcteunofficial.ModEntities;
import com.rensavan.mcteunofficial.ModItems;

import dev.architectury.platform.Platform;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

public class MCTEUnoffficialFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        MCTEUnoffficialClient.init();

        EntityRendererRegistry.register(ModEntities.MINIATURE.get(), MiniatureEntityRenderer::new);
        BlockEntityRendererRegistry.register(ModBlocks.MINIATURE_GHOST_BE.get(), MiniatureGhostBlockEntityRenderer::new);

        // ミニチュアアイテム (models/item/miniature.json: builtin/entity) の描画
        // インスタンスは初回描画時に作る（起動時はまだ描画ディスパッチャが無い）
        BuiltinItemRendererRegistry.INSTANCE.register(ModItems.MINIATURE_ITEM.get(),
                (stack, mode, poseStack, buffers, light, overlay) ->
                        MiniatureItemRenderer.getInstance().renderByItem(stack, mode, poseStack, buffers, light, overlay));

        // クローン / インポートのプレビュー枠
        WorldRenderEvents.AFTER_TRANSLUCENT.register(context ->
                CopyPreviewRenderer.render(context.matrixStack(), context.consumers(), context.camera().getPosition()));

        Platform.getMod(MCTEUnoffficialCommon.MOD_ID).registerConfigurationScreen(MCTEUConfigScreen::new);
    }
}
