// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource: one vertex consumer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** A source that draws each render type's batch on endBatch; the host hands out plain sources, so nothing
     *  here makes one (the mod only checks for it). */
    abstract class BufferSource implements MultiBufferSource {
        public void endBatch(RenderType type) {
        }
    }
}
