/*
 * Renders one frame holding a placed miniature, a miniature entity, the held miniature item and
 * the clone preview, then checks each source's vertex count. It also checks that the preview's
 * boxes follow the editor screen's offset and count fields, and that they vanish on a count of 0,
 * a non-numeric field or a closed screen.
 */
package com.rensavan.mcteunofficial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rensavan.mcteunofficial.CopyPreviewRenderer.PreviewBox;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** Rendering (one frame of the runner drawn through the renderers the Fabric client start registered) and the clone preview's boxes. */
class RenderingJobsTest extends HostTest {
    @Test
    void placedMiniatureHeldItemLegacyEntityAndPreviewRenderInOneFrame() {
        String out = act("key reset", "set 1 64 1 minecraft:glowstone", "set 2 64 1 minecraft:dirt",
                "hold mcteunofficial:editor", "aim 1 64 1", "use", "aim 2 64 1", "use",
                "key copy", "type 47 Mini", "hold minecraft:air", "press 43", "esc", "aim 0 63 3", "use");
        assertTrue(out.contains("Gave 1 [Mini]"), out);
        Minecraft mc = Minecraft.getInstance();
        MiniatureEntity legacy = new MiniatureEntity(ModEntities.MINIATURE.get(), mc.level);   // as a world of an earlier version holds it
        // Giving it the held item's miniature id makes it draw the same two blocks as the item.
        legacy.setMiniatureUuid(MiniatureItem.getMiniatureId(mc.player.getMainHandItem()));
        legacy.setPos(2.5, 64, 1.5);
        mc.level.addFreshEntity(legacy);
        // 2 blocks of 24 vertices each; the clone preview's 2 boxes of 12 lines
        out = act("key copy", "type 19 3", "type 28 2", "render", "esc");
        // Every source draws 48. The world hook's 2 boxes of 12 lines, with two points per line,
        // also give 2 * 12 * 2 = 48.
        assertEquals("miniature_ghost 0 64 3: 48 vertices\nminiature_entity 2 64 1: 48 vertices\n"
                + "item mcteunofficial:miniature: 48 vertices\nworld hook: 48 vertices\n", out);
    }

    @Test
    void clonePreviewFollowsTheEditorScreensFields() {
        act("key reset", "hold mcteunofficial:editor", "aim -1 63 -1", "use", "aim -2 63 -3", "use", "key copy",
                "type 19 3", "type 22 1", "type 25 -2", "type 28 2");
        // The selection runs from -2 63 -3 to -1 63 -1. With fields 19, 22 and 25 at 3, 1 and -2,
        // the first copy spans 1 64 -5 to 2 64 -3. The second copy doubles the offset and spans 4
        // 65 -7 to 5 65 -5.
        assertEquals(List.of(new PreviewBox(new BlockPos(1, 64, -5), new BlockPos(2, 64, -3)),
                new PreviewBox(new BlockPos(4, 65, -7), new BlockPos(5, 65, -5))), CopyPreviewRenderer.previewBoxes);
        act("type 28 0");
        assertTrue(CopyPreviewRenderer.previewBoxes.isEmpty());
        act("type 28 1", "type 22 x");
        assertTrue(CopyPreviewRenderer.previewBoxes.isEmpty());
        act("esc");
        assertTrue(CopyPreviewRenderer.previewBoxes.isEmpty());
    }
}
