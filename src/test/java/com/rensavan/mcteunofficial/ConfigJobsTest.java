/*
 * Tests of the configuration screen, item tooltips and ModConfig loading, driven through
 * HostTest's act commands. The screen test cycles the selection-mode button, edits and steps the
 * reach field, then saves and checks both the written file and the in-memory value. The load test
 * writes raw JSON and checks the version upgrade and value clamping.
 */
package com.rensavan.mcteunofficial;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The configuration screen and tooltips, and ModConfig's clamping and version upgrade. */
class ConfigJobsTest extends HostTest {
    /**
     * ModConfig's file under the test game directory; the tests overwrite it directly.
     */
    static Path config() {
        return gameDir.resolve("mattyaeditor/config.json");
    }

    @Test
    void configScreenCyclesModesAdjustsReachAndSaves() throws Exception {
        // The starting mode is pinned so the button labels are known: mode 1 shows the MCTE label,
        // and each press steps to 2 (WorldEdit), then 0, then back to 1.
        ModConfig.setSelectionMode(1);
        assertTrue(act("config", "screen").contains("[0] button \"Next click starts again at Pos1 (MCTE)\""));
        assertTrue(act("press 0", "screen").contains("[0] button \"Next click replaces Pos1 (WorldEdit)\""));
        String third = act("press 0", "screen");
        assertFalse(third.contains("(MCTE)") || third.contains("(WorldEdit)"), third);
        assertTrue(act("press 0", "screen").contains("(MCTE)"));
        // One more press leaves mode 2, the value checked after saving.
        act("press 0");
        assertTrue(act("type 1 abc", "press 4", "screen").contains("| Invalid reach: enter a number from 0 to 100."));
        // From 3, button 2 lowers the reach and stops at 0; from 98, button 3 raises it and stops
        // at 100.
        assertTrue(act("type 1 3", "press 2", "screen").contains("[1] edit \"0\""));
        assertTrue(act("type 1 98", "press 3", "screen").contains("[1] edit \"100\""));
        // 100 lowered once gives 95, so each step is 5; 95 is the value expected in the saved
        // file.
        assertTrue(act("press 2", "press 4", "screen").contains("| Settings saved."));
        String saved = Files.readString(config());
        assertTrue(saved.contains("\"selectionMode\": 2") && saved.contains("\"selectionReach\": 95.0"), saved);
        assertEquals(2, ModConfig.getSelectionMode());
        // Button 5 closes the screen.
        assertTrue(act("press 5", "screen").contains("No screen open"));
    }

    @Test
    void tooltipsComeFromTheLangFile() {
        String editor = act("hold mcteunofficial:editor", "tooltip");
        // The editor tooltip has nine lines in all.
        assertTrue(editor.startsWith("Editor\nRight-click a block: set Pos1, then Pos2\n") && editor.lines().count() == 9, editor);
        assertEquals("Painter\nHold right-click to paint; sneak + right-click shows the block state; K: settings\n",
                act("hold mcteunofficial:painter", "tooltip"));
        assertEquals("Terrain Generator\nRight-click a block to build terrain from PNG images\n",
                act("hold mcteunofficial:generator", "tooltip"));
        assertFalse(editor.contains("usage."));
    }

    @Test
    void loadUpgradesOldVersionsAndValuesAreClamped() throws Exception {
        Files.writeString(config(), "{\"configVersion\": 1, \"chatLog\": true, \"selectionMode\": 7, \"selectionReach\": 50}");
        ModConfig.load();
        // A version-1 file comes back with reach 0.0 and its mode 7 clamped to 2, and the file is
        // rewritten as version 2.
        assertEquals(0.0, ModConfig.getSelectionReach());
        assertEquals(2, ModConfig.getSelectionMode());
        assertTrue(Files.readString(config()).contains("\"configVersion\": 2"));
        Files.writeString(config(), "{\"configVersion\": 2, \"chatLog\": true, \"selectionMode\": -1, \"selectionReach\": 250}");
        ModConfig.load();
        // In a version-2 file, reach 250 is clamped to 100 and mode -1 to 0.
        assertEquals(100.0, ModConfig.getSelectionReach());
        assertEquals(0, ModConfig.getSelectionMode());
    }
}
