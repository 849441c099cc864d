// Part of the stand-in host: one rendered frame - each block entity and entity with a registered renderer, the held
// item through its builtin renderer, then the world-render hook (AFTER_TRANSLUCENT) - printing the vertices each emitted.
package host;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import static host.HostRunner.mc;

/**
 * Renderers are cached by block entity or entity type in RENDERERS and made on first need, and
 * types with no registered renderer are skipped. Each call gets a new PoseStack, full light
 * LightTexture.pack(15, 15), no overlay and partial tick 0; the held item uses the GUI display
 * context, and the camera sits at the player's eyes. count adds the vertices written to its
 * per-RenderType BufferBuilders to the rise in VertexBuffer.totalDrawnVertices during the call.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
final class Frame {
    private static final int LIGHT = LightTexture.pack(15, 15);
    /** Renderers are made once, as the game makes them when its resources load. */
    private static final Map<Object, Object> RENDERERS = new HashMap<>();

    private Frame() {
    }

    static void render() {
        for (BlockEntity be : mc.level.blockEntities()) {
            BlockEntityRendererProvider provider = BlockEntityRendererRegistry.get(be.getType());
            if (provider == null) continue;
            BlockEntityRenderer renderer = (BlockEntityRenderer) RENDERERS.computeIfAbsent(be.getType(),
                    t -> provider.create(new BlockEntityRendererProvider.Context()));
            BlockPos p = be.getBlockPos();
            count(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(be.getType()).getPath() + " " + p.getX() + " " + p.getY() + " " + p.getZ(),
                    source -> renderer.render(be, 0, new PoseStack(), source, LIGHT, OverlayTexture.NO_OVERLAY));
        }
        for (Entity e : mc.level.entitiesForRendering()) {
            EntityRendererProvider provider = EntityRendererRegistry.get(e.getType());
            if (provider == null) continue;
            EntityRenderer renderer = (EntityRenderer) RENDERERS.computeIfAbsent(e.getType(),
                    t -> provider.create(new EntityRendererProvider.Context()));
            BlockPos p = e.blockPosition();
            count(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath() + " " + p.getX() + " " + p.getY() + " " + p.getZ(),
                    source -> renderer.render(e, e.getYRot(), 0, new PoseStack(), source, LIGHT));
        }
        ItemStack held = mc.player.getMainHandItem();
        BuiltinItemRendererRegistry.DynamicItemRenderer item = BuiltinItemRendererRegistry.INSTANCE.get(held.getItem());
        if (item != null) {
            count("item " + BuiltInRegistries.ITEM.getKey(held.getItem()),
                    source -> item.render(held, ItemDisplayContext.GUI, new PoseStack(), source, LIGHT, OverlayTexture.NO_OVERLAY));
        }
        Camera camera = new Camera(mc.player.getEyePosition());
        count("world hook", source -> WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(new WorldRenderContext() {
            public PoseStack matrixStack() { return new PoseStack(); }
            public MultiBufferSource consumers() { return source; }
            public Camera camera() { return camera; }
        }));
    }

    /** Runs one renderer on fresh buffers; prints the vertices it wrote into them and drew from vertex buffers. */
    private static void count(String name, Consumer<MultiBufferSource> renderer) {
        Map<RenderType, BufferBuilder> buffers = new HashMap<>();
        long vertices = -VertexBuffer.totalDrawnVertices;
        renderer.accept(type -> buffers.computeIfAbsent(type, t -> new BufferBuilder(null, t.mode(), t.format())));
        vertices += VertexBuffer.totalDrawnVertices;
        for (BufferBuilder buffer : buffers.values()) {
            MeshData mesh = buffer.build();
            if (mesh != null) vertices += mesh.vertexCount();
        }
        System.out.println(name + ": " + vertices + " vertices");
    }
}
