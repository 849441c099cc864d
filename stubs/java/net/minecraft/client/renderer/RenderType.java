// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType: named render types with format, mode and shader.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    // vertex sizes: position 12, colour 4, uv 8, overlay 4, light 4, normal 4 bytes
    private static final VertexFormat BLOCK = new VertexFormat(32);
    private static final VertexFormat ENTITY = new VertexFormat(36);
    private static final VertexFormat LINES = new VertexFormat(20);

    private static final RenderType SOLID = new RenderType("solid", BLOCK, VertexFormat.Mode.QUADS);
    private static final RenderType CUTOUT = new RenderType("cutout", BLOCK, VertexFormat.Mode.QUADS);
    private static final RenderType CUTOUT_MIPPED = new RenderType("cutout_mipped", BLOCK, VertexFormat.Mode.QUADS);
    private static final RenderType TRANSLUCENT = new RenderType("translucent", BLOCK, VertexFormat.Mode.QUADS);
    private static final RenderType LINES_TYPE = new RenderType("lines", LINES, VertexFormat.Mode.LINES);
    private static final Map<ResourceLocation, RenderType> ENTITY_CUTOUT_NO_CULL = new HashMap<>();

    private final String name;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final ShaderInstance shader;

    private RenderType(String name, VertexFormat format, VertexFormat.Mode mode) {
        this.name = name;
        this.format = format;
        this.mode = mode;
        this.shader = new ShaderInstance(name);
    }

    public static RenderType solid() {
        return SOLID;
    }

    public static RenderType cutout() {
        return CUTOUT;
    }

    public static RenderType cutoutMipped() {
        return CUTOUT_MIPPED;
    }

    public static RenderType translucent() {
        return TRANSLUCENT;
    }

    public static RenderType lines() {
        return LINES_TYPE;
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return ENTITY_CUTOUT_NO_CULL.computeIfAbsent(texture,
                t -> new RenderType("entity_cutout_no_cull[" + t + "]", ENTITY, VertexFormat.Mode.QUADS));
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    /** Makes this type's shader the current one. */
    public void setupRenderState() {
        // Only the shader is set here, whereas Minecraft's version also applies texture, blending,
        // depth and other state.
        RenderSystem.setShader(shader);
    }

    /**
     * Empty here, unlike Minecraft, where it undoes the state that setupRenderState applied.
     */
    public void clearRenderState() {
    }

    @Override
    public String toString() {
        return name;
    }
}
