/*
 * Draws a miniature entity on the client. It looks up the entity's stored block and entity data by
 * id and renders that data under the entity's yaw, pitch, roll and scale, centred on its X/Z
 * footprint. With no id or no contents it draws a small textured billboard instead. A miniature
 * without nested entities goes through a baked model drawn directly with the current matrices.
 * Otherwise, or when the bake is empty, blocks are drawn one by one and nested miniatures are
 * drawn recursively, with a visited-id set stopping cycles and a shared block budget capping the
 * work.
 */
package com.rensavan.mcteunofficial;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

public class MiniatureEntityRenderer extends EntityRenderer<MiniatureEntity> {

    private static final ResourceLocation FALLBACK_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("mcteunofficial", "textures/item/itemminiature.png");

    /**
     * Static set reused by each top-level recursive draw: it is cleared and seeded with the root
     * id each time, and the recursion only reads it and copies it for each child.
     */
    private static final Set<String> VISITED_UUIDS = new HashSet<>();

    /**
     * Cap on non-air blocks drawn for one entity, counted across all nesting levels together.
     */
    static final int MAX_BLOCKS_PER_ENTITY = 8192;

    public MiniatureEntityRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(MiniatureEntity entity, float yaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        String uuid = entity.getMiniatureUuid();
        // A null or empty id leaves nothing to load, so the billboard is drawn in the entity's
        // unrotated pose.
        if (uuid == null || uuid.isEmpty()) {
            renderFallbackBillboard(poseStack, bufferSource);
            super.render(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
            return;
        }

        MiniatureData data = PlacedMiniatureManager.loadItemData(uuid);
        // A miniature with neither blocks nor entities also falls back to the billboard.
        if (data == null || (isEmpty(data.blocks) && isEmpty(data.entities))) {
            renderFallbackBillboard(poseStack, bufferSource);
            super.render(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
            return;
        }

        float scale = entity.getEntityScale();

        // Yaw and pitch are interpolated between the previous and current tick; roll and scale are
        // used as synced, without interpolation.
        float yawRot   = Mth.lerp(partialTick, entity.yRotO, entity.getYRot());
        float pitchRot = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        float rotZ = entity.getRotZ();
        int sizeX = entity.getSizeX(), sizeZ = entity.getSizeZ();

        float brightness = entity.getBrightness();
        boolean emissive = entity.isEmissive();

        // The order matters: rotations and scale act about the entity origin, then the translate
        // (in scaled units) moves the model so its X/Z footprint is centred there; for example
        // sizeX 4 shifts by -2 along X.
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(-yawRot));
        poseStack.mulPose(Axis.XP.rotationDegrees(pitchRot));
        poseStack.mulPose(Axis.ZP.rotationDegrees(rotZ));
        poseStack.scale(scale, scale, scale);

        poseStack.translate(-sizeX / 2.0, 0, -sizeZ / 2.0);

        boolean hasNestedEntities = !isEmpty(data.entities);
        // The baked path is taken only when no nested miniatures exist, and brightness and
        // emissive are not passed to it.
        if (!hasNestedEntities) {
            MiniatureBakedModel baked = MiniatureBakedModel.getOrBake(uuid, data);
            if (!baked.isEmpty()) {
                // The baked model draws without the buffer source, so it needs the full model-view
                // matrix: a copy of the global matrix multiplied by the pose stack's current
                // transform, which leaves the global matrix unchanged.
                Matrix4f modelView = new Matrix4f(RenderSystem.getModelViewMatrix()).mul(poseStack.last().pose());
                Matrix4f proj = RenderSystem.getProjectionMatrix();
                baked.draw(modelView, proj);
                // Pops before super.render and returns early, so the pose stack stays balanced.
                poseStack.popPose();
                super.render(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
                return;
            }
        }

        // Seeding with the root id makes any nested entry that points back at this miniature get
        // skipped.
        VISITED_UUIDS.clear();
        VISITED_UUIDS.add(uuid);
        renderMiniatureData(data, poseStack, bufferSource, packedLight, brightness, emissive, VISITED_UUIDS);

        poseStack.popPose();
        super.render(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    @SuppressWarnings("deprecation")
    public ResourceLocation getTextureLocation(MiniatureEntity entity) {
        // Fixed texture path handed to the base renderer; the draws in this class pick their own
        // render types.
        return ResourceLocation.withDefaultNamespace("textures/block/stone.png");
    }

    /**
     * Draws a quad one block wide and one block tall, standing on the entity origin in the XY
     * plane. It is written twice, with reversed vertex order and opposite normals, so both sides
     * show. It always uses full-bright light 0xF000F0, the packed maximum block and sky level.
     */
    private void renderFallbackBillboard(PoseStack poseStack, MultiBufferSource bufferSource) {
        PoseStack.Pose pose = poseStack.last();
        VertexConsumer vc = bufferSource.getBuffer(RenderType.entityCutoutNoCull(FALLBACK_TEXTURE));
        vc.addVertex(pose.pose(), -0.5f, 1f, 0f).setColor(255, 255, 255, 255).setUv(0f, 0f)
          .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(pose, 0f, 0f, 1f);
        vc.addVertex(pose.pose(), -0.5f, 0f, 0f).setColor(255, 255, 255, 255).setUv(0f, 1f)
          .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(pose, 0f, 0f, 1f);
        vc.addVertex(pose.pose(), 0.5f, 0f, 0f).setColor(255, 255, 255, 255).setUv(1f, 1f)
          .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(pose, 0f, 0f, 1f);
        vc.addVertex(pose.pose(), 0.5f, 1f, 0f).setColor(255, 255, 255, 255).setUv(1f, 0f)
          .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(pose, 0f, 0f, 1f);
        vc.addVertex(pose.pose(), 0.5f, 1f, 0f).setColor(255, 255, 255, 255).setUv(1f, 0f)
          .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(pose, 0f, 0f, -1f);
        vc.addVertex(pose.pose(), 0.5f, 0f, 0f).setColor(255, 255, 255, 255).setUv(1f, 1f)
          .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(pose, 0f, 0f, -1f);
        vc.addVertex(pose.pose(), -0.5f, 0f, 0f).setColor(255, 255, 255, 255).setUv(0f, 1f)
          .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(pose, 0f, 0f, -1f);
        vc.addVertex(pose.pose(), -0.5f, 1f, 0f).setColor(255, 255, 255, 255).setUv(0f, 0f)
          .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(pose, 0f, 0f, -1f);
    }

    static void renderMiniatureData(MiniatureData data, PoseStack poseStack,
                                    MultiBufferSource bufferSource, int parentLight,
                                    float brightness, boolean emissive,
                                    Set<String> visited) {
        // Entry point that starts with the full per-entity budget and drops the returned count.
        renderMiniatureData(data, poseStack, bufferSource, parentLight, brightness, emissive, visited, MAX_BLOCKS_PER_ENTITY);
    }

    /**
     * ブロック・エンティティを再帰的に描画する。
     *
     * @param brightness  0.0=周囲の光に依存 / 1.0=最大発光
     * @param emissive    発光ブロックを最大輝度で描画するフラグ
     */
    static int renderMiniatureData(MiniatureData data, PoseStack poseStack,
                                    MultiBufferSource bufferSource, int parentLight,
                                    float brightness, boolean emissive,
                                    Set<String> visited, int blockBudget) {
        // Light for ordinary blocks at this level, derived from this level's brightness and the
        // entity's light.
        int baseLight = computeBaseLight(brightness, parentLight);
        int rendered = 0;

        if (data.blocks != null) {
            // Stops once the budget is used up; air entries are skipped before counting, so only
            // drawn blocks use budget.
            for (int i = 0, n = data.blocks.size(); i < n && rendered < blockBudget; i++) {
                MiniatureData.BlockEntry be = data.blocks.get(i);
                BlockState state = be.toBlockState();
                if (state.isAir()) continue;

                // When emissive is on, blocks that give off light are drawn full-bright; all other
                // blocks get the base light.
                int light = (emissive && state.getLightEmission() > 0) ? 0xF000F0 : baseLight;
                poseStack.pushPose();
                poseStack.translate(be.x, be.y, be.z);
                Minecraft.getInstance().getBlockRenderer()
                        .renderSingleBlock(state, poseStack, bufferSource, light, OverlayTexture.NO_OVERLAY);
                poseStack.popPose();
                rendered++;
            }
        }

        if (data.entities == null) return rendered;
        // The budget is checked before each nested entry, and a child may draw only what is left.
        for (MiniatureData.EntityEntry ee : data.entities) {
            if (rendered >= blockBudget) break;
            // Only entries typed "miniature" are followed, and only if their id is non-empty and
            // not already on the current path; other entity types are not drawn here.
            if (!"miniature".equals(ee.type)) continue;
            if (ee.miniatureId == null || ee.miniatureId.isEmpty()) continue;
            if (visited.contains(ee.miniatureId)) continue;
            MiniatureData nested = PlacedMiniatureManager.loadItemData(ee.miniatureId);
            if (nested == null) continue;
            if (isEmpty(nested.blocks) && isEmpty(nested.entities)) continue;

            // Copied per child so the set holds only ancestors: the same miniature may appear as
            // several siblings but never inside itself; for example, with A holding B and B
            // holding A, drawing stops at the second A.
            Set<String> childVisited = new HashSet<>(visited);
            childVisited.add(ee.miniatureId);

            // Same transform order as the top-level entity, using the entry's own offset,
            // rotation, scale and footprint.
            poseStack.pushPose();
            poseStack.translate(ee.x, ee.y, ee.z);
            poseStack.mulPose(Axis.YP.rotationDegrees(-ee.yaw));
            poseStack.mulPose(Axis.XP.rotationDegrees(ee.pitch));
            poseStack.mulPose(Axis.ZP.rotationDegrees(ee.roll));
            poseStack.scale(ee.scale, ee.scale, ee.scale);
            poseStack.translate(-ee.sizeX / 2.0, 0, -ee.sizeZ / 2.0);

            // Passes the entity's light rather than this level's base light, so a child's
            // brightness applies to the original light instead of stacking; the child's drawn
            // count is added to this level's count.
            rendered += renderMiniatureData(nested, poseStack, bufferSource, parentLight,
                    ee.brightness, ee.emissive, childVisited, blockBudget - rendered);
            poseStack.popPose();
        }
        return rendered;
    }

    /**
     * Brightness 0 or less keeps the entity's light, and 1 or more gives full-bright. In between,
     * block and sky levels (0-15) each move that fraction of the way toward 15, truncated; for
     * example block 4 and sky 10 at 0.5 give block 4+(int)5.5=9 and sky 10+(int)2.5=12.
     */
    static int computeBaseLight(float brightness, int parentLight) {
        if (brightness <= 0f) return parentLight;
        if (brightness >= 1f) return 0xF000F0;
        int blockL = LightTexture.block(parentLight);
        int skyL   = LightTexture.sky(parentLight);
        blockL = blockL + (int)((15 - blockL) * brightness);
        skyL   = skyL   + (int)((15 - skyL)   * brightness);
        return LightTexture.pack(blockL, skyL);
    }

    /**
     * Null counts as empty, so missing lists in loaded data need no separate check.
     */
    private static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
