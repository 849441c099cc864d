// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockRenderDispatcher: a non-air block is drawn as a
// plain unit cube (6 faces, 24 vertices) into the solid buffer, so that renderers' output can be counted.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

public class BlockRenderDispatcher {
    // each face: normal, then its 4 corners (counter-clockwise seen from outside)
    private static final float[][] FACES = {
            {0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1},
            {0, 1, 0, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0},
            {0, 0, -1, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0},
            {0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1},
            {-1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0},
            {1, 0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1},
    };
    private static final float[][] UV = {{0, 1}, {1, 1}, {1, 0}, {0, 0}};

    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource buffers,
                                  int packedLight, int packedOverlay) {
        if (state.isAir()) return;
        // Always the solid buffer here, whatever render type the block's model has in Minecraft.
        VertexConsumer consumer = buffers.getBuffer(RenderType.solid());
        PoseStack.Pose pose = poseStack.last();
        Matrix4f matrix = pose.pose();
        for (float[] f : FACES) {
            for (int i = 0; i < 4; i++) {
                consumer.addVertex(matrix, f[3 + i * 3], f[4 + i * 3], f[5 + i * 3])
                        .setColor(255, 255, 255, 255)
                        .setUv(UV[i][0], UV[i][1])
                        .setOverlay(packedOverlay)
                        .setLight(packedLight)
                        .setNormal(pose, f[0], f[1], f[2]);
            }
        }
    }
}
