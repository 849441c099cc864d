// Stand-in for Minecraft's com.mojang.blaze3d.vertex.ByteBufferBuilder: the memory a BufferBuilder writes to (none here).
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    public ByteBufferBuilder(int capacity) {
    }

    @Override
    public void close() {
    }
}
