/*
 * Checks the editor's selection flow. Clicks set Pos1 and Pos2 on the client and the server, which
 * /mcte minesweeper then uses, and key reset or /mcte clear drops them on both sides. It also
 * covers the edit-mode key, a mode-2 paste, and how ModConfig's selection mode and reach decide a
 * click.
 */
package com.rensavan.mcteunofficial;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Select, reset, edit mode, /mcte clear, and the selection modes and reach they rest on. */
class SelectionJobsTest extends HostTest {
    /**
     * This is the chat text a command answers with when it needs a selection and none is held.
     */
    static final String NO_SELECTION = "Select a region with the editor first.";

    @BeforeEach
    void fresh() {
        // ModConfig is static state that single tests change, so each test starts again from mode
        // 1 and reach 0.
        ModConfig.setSelectionMode(1);
        ModConfig.setSelectionReach(0);
        act("esc", "key reset", "hold mcteunofficial:editor");
    }

    static String click(int x, int y, int z) {
        return act("aim " + x + " " + y + " " + z, "use");
    }

    @Test
    void twoClicksGiveTheServerTheSelection() {
        assertTrue(click(1, 63, 1).contains("[chat] Pos1: BlockPos{x=1, y=63, z=1}"));
        String second = click(3, 63, 2);
        assertTrue(second.contains("[chat] Pos2: BlockPos{x=3, y=63, z=2}") && second.contains("Selection complete"), second);
        // x 1..3, z 1..2 and a single y give 3, 2 and 1, so 6 blocks; the board made on the server
        // has the same 6 cells.
        assertTrue(act("hud").startsWith("Pos1: [1, 63, 1]\nPos2: [3, 63, 2]\nSize: 3x2x1 (6 blocks)\n"));
        assertTrue(act("cmd mcte minesweeper 5").contains("Minesweeper board created: 6 cells"));
        act("key copy", "press 5", "press 15", "esc");   // editor screen: Start Y >, End Z <
        // Start Y > raised Pos1 from y 63 to 64, and End Z < lowered Pos2 from z 2 to 1.
        assertEquals(new BlockPos(1, 64, 1), MCTEUnoffficialClient.pos1);
        assertEquals(new BlockPos(3, 63, 1), MCTEUnoffficialClient.pos2);
    }

    @Test
    void resetClearsSelectionAndClonePreview() {
        click(-1, 63, 1);
        click(-2, 63, 2);
        act("key copy", "type 19 3", "press 48", "esc");   // the preview stays when the advanced fill screen closes
        assertTrue(CopyPreviewRenderer.hasActivePreview());
        assertTrue(act("key reset").contains("[chat] Selection reset."));
        // Reset must also drop the preview that stayed after the fill screen closed.
        assertFalse(CopyPreviewRenderer.hasActivePreview());
        assertTrue(act("hud").startsWith("No selection"));
        assertTrue(act("cmd mcte minesweeper").contains(NO_SELECTION));
    }

    @Test
    void mcteClearClearsServerAndClientSelection() {
        click(-1, 63, -1);
        click(-2, 63, -2);
        act("cmd mcte clear");
        assertTrue(act("hud").startsWith("No selection"));
        assertTrue(act("cmd mcte minesweeper").contains(NO_SELECTION));
    }

    @Test
    void editModeCyclesAndModeTwoPastesOnTheFaceInFront() {
        // Before any copy, the key flips between 0 and 1; after copy_selection it gives 2 and then
        // flips between 2 and 3.
        assertTrue(act("key edit_mode").contains("Set EditMode : 1"));
        assertTrue(act("key edit_mode").contains("Set EditMode : 0"));
        act("set 2 64 -3 minecraft:dirt");
        click(2, 64, -3);
        click(2, 64, -3);
        assertTrue(act("key copy_selection").contains("Copied 1 blocks"));
        assertTrue(act("key edit_mode").contains("Set EditMode : 2"));
        act("aim -3 63 -3", "key paste");
        // Mode 2 put the copied dirt one block above the aimed block at -3 63 -3.
        assertEquals("-3 64 -3 Block{minecraft:dirt}\n1 blocks\n", act("region -3 64 -3 -3 64 -3"));
        assertTrue(act("key edit_mode").contains("Set EditMode : 3"));
        assertTrue(act("key edit_mode").contains("Set EditMode : 2"));
    }

    @Test
    void eachSelectionModeHandlesTheThirdClick() {
        String[] huds = {
                "Pos1: [5, 63, 0]\nPos2: [7, 63, 0]\n",   // 0: replace Pos2
                "Pos1: [7, 63, 0]\nPos2: [",              // 1: start again at Pos1 (Pos2 only previewed)
                "Pos1: [7, 63, 0]\nPos2: [6, 63, 0]\n"};  // 2: replace Pos1
        for (int mode = 0; mode < 3; mode++) {
            ModConfig.setSelectionMode(mode);
            act("key reset");
            click(5, 63, 0);
            click(6, 63, 0);
            click(7, 63, 0);
            String hud = act("hud");
            // Mode 1 keeps the third click as a previewed Pos2, so only the start of that line is
            // compared and (Preview) must show.
            assertTrue(hud.startsWith(huds[mode]) && (mode != 1 || hud.contains("(Preview)")), mode + ": " + hud);
        }
    }

    @Test
    void reachPercentLimitsTheClick() {
        assertTrue(click(60, 63, 0).contains("Pos1: BlockPos{x=60"));  // 0 %: 128 blocks
        ModConfig.setSelectionReach(3);                                  // 5 + 123 * 3 % = 8.7 blocks
        // The reset makes the next accepted click a Pos1 again, which the checks below look for.
        act("key reset");
        assertFalse(click(7, 63, 7).contains("Pos1"));               // 9.3 blocks away
        ModConfig.setSelectionReach(5);                                  // 11.2 blocks
        assertTrue(click(7, 63, 7).contains("Pos1: BlockPos{x=7, y=63, z=7}"));
    }
}
