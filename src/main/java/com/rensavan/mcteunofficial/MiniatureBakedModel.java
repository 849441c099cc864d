/*
 * Bakes the blocks of a MiniatureData into static GPU vertex buffers, one per render type, and
 * caches the result under a string key so later frames reuse it. bake renders each block through
 * the vanilla block renderer into a CapturingSource that gathers vertices per render type, then
 * uploads the finished meshes and frees their CPU memory. draw replays every buffer inside its
 * render type's state. invalidate and clearAll drop cache entries and defer closing the buffers to
 * the render thread through RenderSystem.recordRenderCall.
 */
package com.rensavan.mcteunofficial;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

/**
 * GPU キャッシュ: blockEntries を VertexBuffer にベイクして使い回す。
 * キー: UUID 文字列
 */
public final class MiniatureBakedModel {

    /**
     * Entries stay until invalidate or clearAll removes them.
     */
    private static final ConcurrentHashMap<String, MiniatureBakedModel> CACHE = new ConcurrentHashMap<>();

    private final Map<RenderType, VertexBuffer> buffers;

    // ── 公開 API ──────────────────────────────────────────────
    public static MiniatureBakedModel getOrBake(String uuid, MiniatureData data) {
        // A cached model is returned whatever data is passed, so changed data needs invalidate on
        // its key first.
        MiniatureBakedModel cached = CACHE.get(uuid);
        if (cached != null) return cached;
        MiniatureBakedModel model = bake(data);
        CACHE.put(uuid, model);
        return model;
    }

    public static void invalidate(String uuid) {
        MiniatureBakedModel old = CACHE.remove(uuid);
        // GPU メモリ解放は次の GL render call で
        if (old != null) RenderSystem.recordRenderCall(old::closeVBOs);
    }

    public static void clearAll() {
        // The values are copied before clearing so the deferred render call still holds every
        // model it must close.
        List<MiniatureBakedModel> snapshot = new ArrayList<>(CACHE.values());
        CACHE.clear();
        RenderSystem.recordRenderCall(() -> snapshot.forEach(MiniatureBakedModel::closeVBOs));
    }

    // ── コンストラクタ ────────────────────────────────────────
    private MiniatureBakedModel(Map<RenderType, VertexBuffer> buffers) {
        this.buffers = buffers;
    }

    public boolean isEmpty() {
        return buffers.isEmpty();
    }

    // ── 描画 (render スレッド / GL コンテキスト有り) ───────────
    public void draw(Matrix4f modelView, Matrix4f projection) {
        for (Map.Entry<RenderType, VertexBuffer> e : buffers.entrySet()) {
            RenderType rt = e.getKey();
            VertexBuffer vbo = e.getValue();
            // setupRenderState selects the shader, which is then read back from RenderSystem; a
            // type that leaves no shader set draws nothing but still has its state cleared.
            rt.setupRenderState();
            ShaderInstance shader = RenderSystem.getShader();
            if (shader != null) {
                vbo.bind();
                vbo.drawWithShader(modelView, projection, shader);
                VertexBuffer.unbind();
            }
            rt.clearRenderState();
        }
    }

    // ── 内部: VBO 解放 ────────────────────────────────────────
    private void closeVBOs() {
        // Clearing the map after closing leaves the model empty, so a later draw binds nothing.
        buffers.values().forEach(VertexBuffer::close);
        buffers.clear();
    }

    // ── ベイク本体 ────────────────────────────────────────────
    private static MiniatureBakedModel bake(MiniatureData data) {
        CapturingSource cap = new CapturingSource();
        PoseStack ps = new PoseStack();

        if (data.blocks != null) {
            int rendered = 0;
            for (MiniatureData.BlockEntry be : data.blocks) {
                // At most MiniatureEntityRenderer.MAX_BLOCKS_PER_ENTITY non-air blocks are baked;
                // air entries are skipped without counting toward that limit.
                if (rendered >= MiniatureEntityRenderer.MAX_BLOCKS_PER_ENTITY) break;
                BlockState state = be.toBlockState();
                if (state.isAir()) continue;
                ps.pushPose();
                // Each block is shifted to its integer offset, so one buffer holds the whole
                // structure in a single coordinate space.
                ps.translate(be.x, be.y, be.z);
                Minecraft.getInstance().getBlockRenderer()
                    .renderSingleBlock(state, ps, cap, 0xF000F0, OverlayTexture.NO_OVERLAY);
                ps.popPose();
                rendered++;
            }
        }

        Map<RenderType, MeshData> meshes = cap.finish();
        Map<RenderType, VertexBuffer> vbos = new LinkedHashMap<>();
        for (Map.Entry<RenderType, MeshData> e : meshes.entrySet()) {
            VertexBuffer vbo = new VertexBuffer(VertexBuffer.Usage.STATIC);
            vbo.bind();
            vbo.upload(e.getValue());
            VertexBuffer.unbind();
            // Once uploaded, the CPU-side mesh is closed; the backing ByteBufferBuilders are
            // closed together later by cap.close.
            e.getValue().close();
            vbos.put(e.getKey(), vbo);
        }
        cap.close();
        return new MiniatureBakedModel(vbos);
    }

    // ── MultiBufferSource ベースの Source（ベイク用） ──────────
    private static final class CapturingSource implements MultiBufferSource, AutoCloseable {
        private final Map<RenderType, ByteBufferBuilder> byteBuilders = new LinkedHashMap<>();
        private final Map<RenderType, BufferBuilder>     builders     = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return builders.computeIfAbsent(type, t -> {
                // Starts with room for 1024 vertices and at least 4096 bytes; a 32-byte vertex
                // format, for example, gives 32768 bytes.
                int initCap = Math.max(4096, t.format().getVertexSize() * 1024);
                ByteBufferBuilder bb = new ByteBufferBuilder(initCap);
                byteBuilders.put(t, bb);
                return new BufferBuilder(bb, t.mode(), t.format());
            });
        }

        /** ベイク完了後に MeshData マップを返す */
        public Map<RenderType, MeshData> finish() {
            Map<RenderType, MeshData> result = new LinkedHashMap<>();
            for (Map.Entry<RenderType, BufferBuilder> e : builders.entrySet()) {
                MeshData mesh = e.getValue().build();
                // A builder that received no vertices returns null from build, and its type is
                // left out.
                if (mesh != null) result.put(e.getKey(), mesh);
            }
            return result;
        }

        @Override
        public void close() {
            byteBuilders.values().forEach(ByteBufferBuilder::close);
            byteBuilders.clear();
            builders.clear();
        }
    }
}
