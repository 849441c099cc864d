// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource: one vertex consumer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    static BufferSource immediate(ByteBufferBuilder buffer) {
        return new BufferSource(buffer);
    }

    /** Collects vertices per render type until endBatch "draws" (drops) them. */
    class BufferSource implements MultiBufferSource {
        private final ByteBufferBuilder buffer;
        private final Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();

        protected BufferSource(ByteBufferBuilder buffer) {
            this.buffer = buffer;
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return builders.computeIfAbsent(type, t -> new BufferBuilder(buffer, t.mode(), t.format()));
        }

        public void endBatch(RenderType type) {
            BufferBuilder builder = builders.remove(type);
            if (builder == null) return;
            MeshData mesh = builder.build();
            if (mesh != null) {
                type.setupRenderState();
                mesh.close();
                type.clearRenderState();
            }
        }

        public void endBatch() {
            for (RenderType type : new ArrayList<>(builders.keySet())) endBatch(type);
        }
    }
}
