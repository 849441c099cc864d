// Stand-in for Minecraft's net.minecraft.client.renderer.LightTexture: packing of block / sky light levels.
package net.minecraft.client.renderer;

public final class LightTexture {
    private LightTexture() {
    }

    public static int pack(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }

    public static int block(int packedLight) {
        return packedLight >>> 4 & 15;
    }

    public static int sky(int packedLight) {
        return packedLight >>> 20 & 15;
    }
}
