/*
 * Drives the painter through the host's act commands: the copy key opens its settings screen,
 * numbered fields are typed and buttons pressed, then a use at an aimed block paints. Results are
 * read from region dumps, the screen text and chat, and the settings stay on the item between
 * openings.
 */
package com.rensavan.mcteunofficial;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The painter, its settings screen (K) and its sphere brush. */
class PainterJobsTest extends HostTest {

    @Test
    void settingsGoIntoThePainterAndUsePaintsASphereOfAir() {
        act("hold mcteunofficial:painter", "key copy", "type 0 minecraft:glass", "type 7 3", "press 8");
        act("aim 2 63 2", "use");
        // The 5x5x5 dump counts 60 non-air blocks: the 10 glass blocks plus 50 from the two full
        // 5x5 layers at y 62 and 63.
        String r = act("region 0 62 0 4 66 4");
        // size 3 = radius 2 around 2 63 2: the 9 air blocks at y 64 and the top one at y 65; stone kept
        assertTrue(r.contains("60 blocks") && r.contains("2 65 2 Block{minecraft:glass}") && r.contains("3 64 3 Block{minecraft:glass}"), r);
        assertTrue(act("key copy", "screen", "esc").contains("[7] edit \"3\""));
        assertTrue(act("sneak on", "aim 2 64 2", "use", "sneak off").contains("[chat] Block{minecraft:glass}"));
    }

    @Test
    void rewriteKeepsBedrockAndAirAndTheHandPointerPaintsEightAhead() {
        act("set -2 63 -2 minecraft:bedrock", "hold mcteunofficial:painter", "key copy", "type 0 minecraft:dirt",
            "type 2 minecraft:stone", "press 4", "press 5", "type 7 2", "press 8", "aim -2 63 -2", "use");
        String r = act("region -3 62 -3 -1 64 -1");
        assertTrue(r.contains("18 blocks") && r.contains("-2 63 -2 Block{minecraft:bedrock}"), r);
        // Splitting on dirt counts its occurrences; the -1 limit keeps a match at the very end
        // counted.
        assertEquals(5, r.split("dirt", -1).length - 1, r);

        act("key copy", "type 0 minecraft:glass", "press 4", "press 5", "press 6", "type 7 1", "press 8");
        act("aim 0 67 -12 south", "hold-use 4");
        r = act("region -2 64 -10 2 68 -6");
        // Only one block is in the 5x5x5 box, so the size-1 brush painted glass at 0 66 -8 and
        // nothing else there.
        assertTrue(r.contains("1 blocks") && r.contains("0 66 -8 Block{minecraft:glass}"), r);
    }

    @Test
    void anUnknownOrMalformedBlockIdIsRefused() {
        act("hold mcteunofficial:painter", "key copy", "type 0 minecraft:glass", "press 8");
        for (String id : new String[]{"minecraft:nonexistent", "Stone!"})
            assertTrue(act("key copy", "type 0 " + id, "press 8", "screen", "esc").contains("| Invalid block id."), id);
        // Field 0 still shows glass, so neither refused id replaced the saved one.
        assertTrue(act("key copy", "screen", "esc").contains("[0] edit \"minecraft:glass\""));
    }
}
