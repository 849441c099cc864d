/*
 * Draws a placed miniature at its master ghost cell. It loads the miniature's data by id and
 * passes it to the miniature entity renderer under the stored offset, rotation, scale and
 * centring. Nothing is drawn for non-master cells, for cells without an id, or when the data is
 * missing or has neither blocks nor entities. The pose is pushed before the transform and popped
 * afterwards, so it stays local to this call.
 */
package com.rensavan.mcteunofficial;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/**
 * ミニチュアのゴーストブロックのレンダラー。
 *
 * Master ブロックのみが見た目を持ち、非Master はスキップ。
 * 保存されたオフセット・回転・スケールを適用し、
 * MiniatureEntityRenderer.renderMiniatureData() で描画する。
 */
public class MiniatureGhostBlockEntityRenderer
        implements BlockEntityRenderer<MiniatureGhostBlockEntity> {

    public MiniatureGhostBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        // 特別なコンテキストは不要
    }

    @Override
    public void render(MiniatureGhostBlockEntity blockEntity,
                       float partialTick,
                       PoseStack poseStack,
                       MultiBufferSource bufferSource,
                       int packedLight,
                       int packedOverlay) {

        // Master のみ描画（非Master はスキップ）
        if (!blockEntity.isMaster()) return;

        String uuid = blockEntity.getMiniatureUuid();
        if (uuid == null || uuid.isEmpty()) return;

        // The data is loaded by id on every render call; a null result skips drawing for that
        // frame.
        MiniatureData data = PlacedMiniatureManager.loadItemData(uuid);
        if (data == null) return;
        if (isEmpty(data.blocks) && isEmpty(data.entities)) return;

        poseStack.pushPose();

        // originOffset を適用する。
        poseStack.translate(blockEntity.getOriginOffsetX(),
                            blockEntity.getOriginOffsetY(),
                            blockEntity.getOriginOffsetZ());

        // ヨー → ピッチ → ロールの順で回転し、スケール後に X/Z をサイズの半分だけずらして中心を合わせる。
        poseStack.mulPose(Axis.YP.rotationDegrees(-blockEntity.getYaw()));
        poseStack.mulPose(Axis.XP.rotationDegrees(blockEntity.getPitch()));
        poseStack.mulPose(Axis.ZP.rotationDegrees(blockEntity.getRoll()));
        poseStack.scale(blockEntity.getScale(), blockEntity.getScale(), blockEntity.getScale());
        // This shift comes after scaling, so it is in model units: sizeX 5 and sizeZ 3 shift by
        // -2.5 and -1.5, which the scale then shrinks along with the model. Y is not shifted, so
        // the model's base sits at the origin.
        poseStack.translate(-blockEntity.getSizeX() / 2.0, 0, -blockEntity.getSizeZ() / 2.0);

        // 再帰防止セットを渡す（自身の uuid を登録）
        Set<String> visited = new HashSet<>();
        visited.add(uuid);

        MiniatureEntityRenderer.renderMiniatureData(data, poseStack, bufferSource,
                                                    packedLight,
                                                    blockEntity.getEntityBrightness(),
                                                    blockEntity.isEmissive(),
                                                    visited);
        // The pop matches the push above and restores the pose for whatever renders next.
        poseStack.popPose();
    }

    private static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
