/*
 * Draws miniature item stacks as a scaled-down copy of their saved contents. renderByItem loads
 * the data through the same id as MiniatureItem, fits the bounding box into a unit cube, and then
 * draws it either as a baked block-only model with the current matrices or through
 * MiniatureEntityRenderer. A missing id, missing data or empty data draws a flat two-sided
 * textured quad instead. One shared instance is built lazily from the client's block-entity
 * dispatcher and entity models.
 */
package com.rensavan.mcteunofficial;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public class MiniatureItemRenderer extends BlockEntityWithoutLevelRenderer {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static MiniatureItemRenderer instance;

    private static final ResourceLocation FALLBACK_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("mcteunofficial", "textures/item/itemminiature.png");

    public MiniatureItemRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet modelSet) {
        super(dispatcher, modelSet);
    }

    public static MiniatureItemRenderer getInstance() {
        if (instance == null) {
            Minecraft mc = Minecraft.getInstance();
            instance = new MiniatureItemRenderer(
                    mc.getBlockEntityRenderDispatcher(),
                    mc.getEntityModels()
            );
        }
        return instance;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext,
                             PoseStack poseStack, MultiBufferSource buffer,
                             int packedLight, int packedOverlay) {

        String id = MiniatureItem.getMiniatureId(stack);
        if (id == null || id.isEmpty()) {
            // Uses the constant light 15728880 rather than the incoming packedLight, as every draw
            // path in this method does.
            renderFallbackSprite(poseStack, buffer, 15728880, packedOverlay);
            return;
        }

        MiniatureData data = PlacedMiniatureManager.loadItemData(id);
        if (data == null) {
            renderFallbackSprite(poseStack, buffer, 15728880, packedOverlay);
            return;
        }

        boolean hasBlocks   = data.blocks   != null && !data.blocks.isEmpty();
        boolean hasEntities = data.entities != null && !data.entities.isEmpty();
        if (!hasBlocks && !hasEntities) {
            renderFallbackSprite(poseStack, buffer, 15728880, packedOverlay);
            return;
        }

        int bboxX = Math.max(1, data.sizeX);
        int bboxY = Math.max(1, data.sizeY);
        int bboxZ = Math.max(1, data.sizeZ);
        // The longest side is scaled to one unit. For example, a size of 4×2×8 gives fitScale
        // 0.125, and the offsets below become cx 0.25, cy 0.375 and cz 0, so the shorter sides sit
        // centred in the cube.
        float fitScale = 1f / Math.max(bboxX, Math.max(bboxY, bboxZ));

        poseStack.pushPose();

        // In GUI and item-frame contexts the model is tilted 30° about X and turned 225° about Y
        // around the cube centre; all other contexts draw it unrotated.
        if (displayContext == ItemDisplayContext.GUI ||
            displayContext == ItemDisplayContext.FIXED) {
            poseStack.translate(0.5, 0.5, 0.5);
            poseStack.mulPose(Axis.XP.rotationDegrees(30f));
            poseStack.mulPose(Axis.YP.rotationDegrees(225f));
            poseStack.translate(-0.5, -0.5, -0.5);
        }

        double cx = 0.5 - (bboxX * fitScale) * 0.5;
        double cy = 0.5 - (bboxY * fitScale) * 0.5;
        double cz = 0.5 - (bboxZ * fitScale) * 0.5;
        poseStack.translate(cx, cy, cz);
        poseStack.scale(fitScale, fitScale, fitScale);

        // The baked path is taken only for block-only data. Data with entities, or a baked model
        // that comes out empty, falls through to the general renderer below.
        if (hasBlocks && !hasEntities) {
            MiniatureBakedModel baked = MiniatureBakedModel.getOrBake(id, data);
            if (!baked.isEmpty()) {
                // Queued geometry in these layers is flushed first, because baked.draw draws
                // straight away rather than going through the buffer; otherwise the order would be
                // mixed up. Other buffer types skip the flush.
                if (buffer instanceof MultiBufferSource.BufferSource bs) {
                    bs.endBatch(RenderType.solid());
                    bs.endBatch(RenderType.cutout());
                    bs.endBatch(RenderType.cutoutMipped());
                    bs.endBatch(RenderType.translucent());
                }
                // The global model-view is combined with the pose stack's top matrix so the direct
                // draw gets the same transforms that were pushed above.
                Matrix4f modelView = new Matrix4f(RenderSystem.getModelViewMatrix())
                        .mul(poseStack.last().pose());
                Matrix4f proj = RenderSystem.getProjectionMatrix();
                baked.draw(modelView, proj);
                // Popping before this early return keeps the push and pop balanced.
                poseStack.popPose();
                return;
            }
        }

        // Starts with this miniature's own id and is handed to renderMiniatureData.
        Set<String> visited = new HashSet<>();
        visited.add(id);
        MiniatureEntityRenderer.renderMiniatureData(
                data, poseStack, buffer, 15728880, 1.0f, true, visited);

        poseStack.popPose();

        // Flushes after the pop, so what renderMiniatureData queued into these layers is drawn
        // before the method returns.
        if (buffer instanceof MultiBufferSource.BufferSource bs) {
            bs.endBatch(RenderType.solid());
            bs.endBatch(RenderType.cutout());
            bs.endBatch(RenderType.cutoutMipped());
            bs.endBatch(RenderType.translucent());
        }
    }
    /**
     * Emits two quads over x and y from 0 to 1 at z 0.5 with the current pose and no push. The
     * first faces +Z and the second repeats the corners in reverse order with a −Z normal, so the
     * sprite shows from both sides.
     */
    private void renderFallbackSprite(PoseStack poseStack, MultiBufferSource buffer,
                                      int packedLight, int packedOverlay) {
        PoseStack.Pose pose = poseStack.last();
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(FALLBACK_TEXTURE));

        consumer.addVertex(pose.pose(), 0.0f, 1.0f, 0.5f)
                .setColor(255, 255, 255, 255)
                .setUv(0.0f, 0.0f)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(pose, 0.0f, 0.0f, 1.0f);
        consumer.addVertex(pose.pose(), 0.0f, 0.0f, 0.5f)
                .setColor(255, 255, 255, 255)
                .setUv(0.0f, 1.0f)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(pose, 0.0f, 0.0f, 1.0f);
        consumer.addVertex(pose.pose(), 1.0f, 0.0f, 0.5f)
                .setColor(255, 255, 255, 255)
                .setUv(1.0f, 1.0f)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(pose, 0.0f, 0.0f, 1.0f);
        consumer.addVertex(pose.pose(), 1.0f, 1.0f, 0.5f)
                .setColor(255, 255, 255, 255)
                .setUv(1.0f, 0.0f)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(pose, 0.0f, 0.0f, 1.0f);
        // This second quad uses the same corners and UVs as the first, in reverse winding.
        consumer.addVertex(pose.pose(), 1.0f, 1.0f, 0.5f)
                .setColor(255, 255, 255, 255)
                .setUv(1.0f, 0.0f)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(pose, 0.0f, 0.0f, -1.0f);
        consumer.addVertex(pose.pose(), 1.0f, 0.0f, 0.5f)
                .setColor(255, 255, 255, 255)
                .setUv(1.0f, 1.0f)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(pose, 0.0f, 0.0f, -1.0f);
        consumer.addVertex(pose.pose(), 0.0f, 0.0f, 0.5f)
                .setColor(255, 255, 255, 255)
                .setUv(0.0f, 1.0f)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(pose, 0.0f, 0.0f, -1.0f);
        consumer.addVertex(pose.pose(), 0.0f, 1.0f, 0.5f)
                .setColor(255, 255, 255, 255)
                .setUv(0.0f, 0.0f)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(pose, 0.0f, 0.0f, -1.0f);
    }
}
