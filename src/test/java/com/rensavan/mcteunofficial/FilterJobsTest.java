/*
 * Writes a saved Random.cfg into the temp game directory, then drives the filter screen, the
 * Delete and Cut keys and the editor screen's filter button by widget index. It checks chat lines,
 * region listings, the written FillSurface.cfg and undo.
 */
package com.rensavan.mcteunofficial;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** From the runner: the filter screen (key G), keys Delete and X, the editor screen's filter button and Do. */
class FilterJobsTest extends HostTest {
    static Path filters;

    /**
     * JUnit runs HostTest.boot before this, so the file appears after the runner has started. The
     * 7 it holds is what edit box 18 must show in the first test.
     */
    @BeforeAll
    static void earlierSettings() throws Exception {
        filters = gameDir.resolve("config/mcteunofficial/filters");
        Files.createDirectories(filters);
        Files.writeString(filters.resolve("Random.cfg"), "Probability=7"); // saved by an earlier start
    }

    @Test
    void filterScreenExecutesOnTheServerSavesAndUndoes() throws Exception {
        act("key reset");
        // key reset has cleared the selection, so the filter key refuses.
        assertTrue(act("key filter").contains("[chat] Select a region first"));
        act("set 2 65 2 minecraft:glass");
        select("1 63 1", "2 65 2");
        String out, screen = act("hold minecraft:dirt", "key filter", "screen");
        for (String name : new String[]{"Copy", "Cut", "Fill", "Delete", "DeleteEntity", "Paste", "Random", "FillSurface", "PerlinNoise"})
            assertTrue(screen.contains("button \"" + name + "\""), name);
        out = act("press 13", "screen");
        assertTrue(out.contains("[18] edit \"7\""), out);
        assertTrue(act("press 17", "screen").contains("[18] edit \"0.05\""));
        // Picks FillSurface, sets its field to 2 and applies. The listing starts at y 62, one
        // below the selection, to show that layer is untouched.
        out = act("press 15", "type 18 2", "press 19", "region 1 62 1 2 65 2");
        assertTrue(out.contains("[chat] Filter applied: FillSurface"), out);
        for (String line : new String[]{"1 62 1 Block{minecraft:stone}", "1 63 1 Block{minecraft:dirt}", "2 63 2 Block{minecraft:stone}",
                "2 64 2 Block{minecraft:dirt}", "2 65 2 Block{minecraft:dirt}"}) assertTrue(out.contains(line), out);
        // Applying writes the filter's settings as a single name=value line.
        assertEquals("Depth=2", Files.readString(filters.resolve("FillSurface.cfg")));
        out = act("key undo", "region 1 62 1 2 65 2");
        assertTrue(out.contains("Undo: Filter: FillSurface") && out.contains("1 63 1 Block{minecraft:stone}")
                && out.contains("2 65 2 Block{minecraft:glass}") && !out.contains("dirt"), out);
    }

    @Test
    void deleteAndCutKeysAndTheEditorFilterButton() {
        select("-2 63 1", "-1 63 2");
        // Delete leaves the 2 by 2 layer empty, and undo brings back all 4 blocks.
        assertTrue(act("key delete", "region -2 63 1 -1 63 2").contains("Filter applied: Delete\n0 blocks"));
        assertTrue(act("key undo", "region -2 63 1 -1 63 2").contains("4 blocks"));
        assertTrue(act("key cut", "region -2 63 1 -1 63 2").contains("Filter applied: Cut\n0 blocks"));
        String out = act("key undo", "key copy", "screen");
        // key copy brings up the editor screen, where the filter button (Fill) comes right before
        // Do at index 33.
        assertTrue(out.contains("button \"Fill\"\n  [33] button \"Do\""), out);
        out = act("press 32", "screen");
        assertTrue(out.contains("(FilterSettingScreen)"), out);
        out = act("press 6", "screen");
        assertTrue(out.contains("[32] button \"Delete\""), out);
        // After Delete is chosen in FilterSettingScreen, button 32 names it and Do runs it on the
        // selection.
        assertTrue(act("press 33", "region -2 63 1 -1 63 2").contains("Filter applied: Delete\n0 blocks"));
        act("esc", "key undo");
    }
}
