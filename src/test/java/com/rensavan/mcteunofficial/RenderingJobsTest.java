package com.rensavan.mcteunofficial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.rensavan.mcteunofficial.CopyPreviewRenderer.PreviewBox;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 26 (rendering, one frame drawn through the renderers the Fabric client start registered) and the clone preview's boxes. */
class RenderingJobsTest extends HostTest {
    private static final Map<RenderType, BufferBuilder> BUFFERS = new HashMap<>();
    private static final MultiBufferSource SOURCE =
            t -> BUFFERS.computeIfAbsent(t, k -> new BufferBuilder(null, k.mode(), k.format()));

    /** Vertices written into the type's buffer since the last call. */
    private static int emitted(RenderType type) {
        BufferBuilder b = BUFFERS.remove(type);
        MeshData mesh = b == null ? null : b.build();
        return mesh == null ? 0 : mesh.vertexCount();
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void placedMiniatureItemsAndPreviewRenderInOneFrame() {
        String out = act("key reset", "set 1 64 1 minecraft:glowstone", "set 2 64 1 minecraft:dirt",
                "hold mcteunofficial:editor", "aim 1 64 1", "use", "aim 2 64 1", "use",
                "key copy", "type 47 Mini", "hold minecraft:air", "press 43", "esc", "aim 0 63 3", "use");
        assertTrue(out.contains("Gave 1 [Mini]"), out);
        Minecraft mc = Minecraft.getInstance();
        ItemStack mini = mc.player.getMainHandItem();

        // the master ghost block's renderer draws the miniature's 2 blocks (24 vertices a cube)
        BlockEntityRenderer ghost = BlockEntityRendererRegistry.get(ModBlocks.MINIATURE_GHOST_BE.get())
                .create(new BlockEntityRendererProvider.Context());
        ghost.render(mc.level.getBlockEntity(new BlockPos(0, 64, 3)), 0, new PoseStack(), SOURCE, 0xF000F0, 0);
        assertEquals(48, emitted(RenderType.solid()));

        // the item renderer: baked model drawn from its vertex buffer; an item without data: the fallback sprite
        BuiltinItemRendererRegistry.DynamicItemRenderer item = BuiltinItemRendererRegistry.INSTANCE.get(ModItems.MINIATURE_ITEM.get());
        long drawn = VertexBuffer.totalDrawnVertices;
        item.render(mini, ItemDisplayContext.GUI, new PoseStack(), SOURCE, 0xF000F0, 0);
        assertEquals(48, VertexBuffer.totalDrawnVertices - drawn);
        item.render(new ItemStack(ModItems.MINIATURE_ITEM.get()), ItemDisplayContext.GUI, new PoseStack(), SOURCE, 0xF000F0, 0);
        assertEquals(8, List.copyOf(BUFFERS.keySet()).stream().mapToInt(RenderingJobsTest::emitted).sum());

        // a legacy MiniatureEntity of that miniature; a miniature holding it renders through renderMiniatureData
        MiniatureEntity legacy = new MiniatureEntity(ModEntities.MINIATURE.get(), mc.level);
        legacy.setMiniatureUuid(MiniatureItem.getMiniatureId(mini));
        legacy.setPos(2.5, 64, 1.5);
        mc.level.addFreshEntity(legacy);
        drawn = VertexBuffer.totalDrawnVertices;
        ((EntityRenderer) EntityRendererRegistry.get(ModEntities.MINIATURE.get()).create(new EntityRendererProvider.Context()))
                .render(legacy, 0, 0, new PoseStack(), SOURCE, 0xF000F0);
        assertEquals(48, VertexBuffer.totalDrawnVertices - drawn);
        act("hold mcteunofficial:editor", "key copy", "type 47 Nest", "hold minecraft:air", "press 43", "esc");
        item.render(mc.player.getMainHandItem(), ItemDisplayContext.GUI, new PoseStack(), SOURCE, 0xF000F0, 0);
        assertEquals(96, emitted(RenderType.solid()));

        // clone preview (2 boxes) and import preview (1 box, as the import screen sets it): 12 lines a box, by the world-render hook
        act("hold mcteunofficial:editor", "key copy", "type 19 3", "type 28 2");
        CopyPreviewRenderer.setNGTOImportPreview(new BlockPos(0, 70, 0), new BlockPos(1, 71, 1), null);
        WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(new WorldRenderContext() {
            public PoseStack matrixStack() { return new PoseStack(); }
            public MultiBufferSource consumers() { return SOURCE; }
            public Camera camera() { return new Camera(); }
        });
        act("esc");
        CopyPreviewRenderer.clearNGTOImportPreview();
        assertEquals(72, emitted(RenderType.lines()));
    }

    @Test
    void clonePreviewFollowsTheEditorScreensFields() {
        act("key reset", "hold mcteunofficial:editor", "aim -1 63 -1", "use", "aim -2 63 -3", "use", "key copy",
                "type 19 3", "type 22 1", "type 25 -2", "type 28 2");
        assertEquals(List.of(new PreviewBox(new BlockPos(1, 64, -5), new BlockPos(2, 64, -3)),
                new PreviewBox(new BlockPos(4, 65, -7), new BlockPos(5, 65, -5))), CopyPreviewRenderer.previewBoxes);
        act("type 28 0");
        assertTrue(CopyPreviewRenderer.previewBoxes.isEmpty());
        act("type 28 1", "type 22 x");
        assertTrue(CopyPreviewRenderer.previewBoxes.isEmpty());
        act("esc");
        assertTrue(CopyPreviewRenderer.previewBoxes.isEmpty());
    }
}
