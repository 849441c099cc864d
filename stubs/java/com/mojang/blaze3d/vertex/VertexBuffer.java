// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexBuffer: a GPU buffer; here it keeps the mesh's vertex count.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

public class VertexBuffer implements AutoCloseable {
    /** Vertices drawn from vertex buffers since start (the host counts a frame's from it). */
    public static long totalDrawnVertices;

    private int vertexCount;

    public VertexBuffer(Usage usage) {
    }

    public void bind() {
    }

    public static void unbind() {
    }

    public void upload(MeshData mesh) {
        vertexCount = mesh.vertexCount();
    }

    /**
     * The matrices and shader are ignored; only the vertex count is added.
     */
    public void drawWithShader(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
        totalDrawnVertices += vertexCount;
    }

    @Override
    public void close() {
        vertexCount = 0;
    }

    public enum Usage {
        STATIC
    }
}
