// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexFormat: a vertex layout's size in bytes and draw modes.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final int vertexSize;

    public VertexFormat(int vertexSize) {
        this.vertexSize = vertexSize;
    }

    public int getVertexSize() {
        return vertexSize;
    }

    public enum Mode {
        /**
         * The game's Mode has more, such as TRIANGLES.
         */
        LINES,
        QUADS
    }
}
