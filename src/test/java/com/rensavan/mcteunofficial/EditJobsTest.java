/*
 * Integration tests of the editing features, driven by HostTest's act commands, key presses and
 * editor-screen buttons. region lists each non-air block of a box followed by a total, so tests
 * count blocks by splitting its output on a block name. Only the transform test is given an order,
 * because it needs the clipboard still empty.
 */
package com.rensavan.mcteunofficial;

import com.rensavan.mcteunofficial.blockport.BlockPort;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.*;

/** Fill, replace, copy / paste, transform, clone, undo / redo and /bcl, each in its own area; the rules they
 *  rest on (block-state props, six transforms, clone limits, undo limit, redo cleared). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EditJobsTest extends HostTest {
    /**
     * Shorthand for the region command; box is "x1 y1 z1 x2 y2 z2".
     */
    private static String region(String box) {
        return act("region " + box);
    }

    /**
     * Holds the item, then rewrites the held stack so it carries BlockPort.POWER = power.
     */
    private static void holdWithPower(String id, int power) {
        act("hold " + id);
        var p = Minecraft.getInstance().player;
        p.setItemInHand(InteractionHand.MAIN_HAND, BlockStateItemHelper.withProperty(p.getMainHandItem(), BlockPort.POWER, power));
    }

    @Test
    void fillWithKeyAndEditorScreenThenUndo() {
        // A 3×1×2 selection, so six blocks.
        select("1 63 1", "3 63 2");
        String out = act("hold minecraft:dirt", "key fill");
        assertTrue(out.contains("Fill completed"), out);
        // split yields one more piece than there are matches, hence the -1.
        assertEquals(6, region("1 63 1 3 63 2").split("minecraft:dirt").length - 1);
        out = act("hold mcteunofficial:editor", "key copy", "press 30", "esc");   // editor screen's Fill, no block: air
        // region lists no air, so a fully cleared box prints only "0 blocks".
        assertTrue(out.contains("Fill completed") && region("1 63 1 3 63 2").equals("0 blocks\n"), out);
        // Undo restores the six dirt blocks from the first fill, not the cleared state.
        assertTrue(act("key undo").contains("Undo: Fill"));
        assertEquals(6, region("1 63 1 3 63 2").split("minecraft:dirt").length - 1);
    }

    @Test
    void fillAndReplaceCarryBlockStateProps() {
        select("1 63 5", "3 63 5");
        holdWithPower("mcteunofficial:port_in", 5);
        act("key fill", "set 2 63 5 mcteunofficial:port_in[power=7]", "offhand minecraft:glass");
        // Three port_in blocks at power 5, then the middle one is set to power 7, leaving two at
        // 5.
        assertEquals(2, region("1 63 5 3 63 5").split("port_in}\\[power=5]").length - 1);
        act("key copy", "press 31", "esc");                        // exact state: power=7 stays
        String r = region("1 63 5 3 63 5");
        // Two glass blocks give three split pieces.
        assertTrue(r.contains("2 63 5 Block{mcteunofficial:port_in}[power=7]") && r.split("glass").length == 3, r);
        act("hold mcteunofficial:port_in", "key copy", "press 31", "esc");   // no props: any state of the block
        assertEquals(3, region("1 63 5 3 63 5").split("minecraft:glass").length - 1);
    }

    @Test
    void replaceWithTheEditorScreenSlots() {
        select("1 63 8", "3 63 8");
        act("set 2 63 8 minecraft:dirt", "hold minecraft:dirt", "key copy", "click 155 255", "click 75 145",
                "hold minecraft:glass", "click 155 255", "click 75 160", "press 31", "esc");
        // Only the dirt at 2 63 8 became glass; the stone at either side is the test world's
        // ground at y 63.
        assertEquals("1 63 8 Block{minecraft:stone}\n2 63 8 Block{minecraft:glass}\n3 63 8 Block{minecraft:stone}\n3 blocks\n",
                region("1 63 8 3 63 8"));
    }

    @Test
    void copyThenPasteAtTheTargetWithClipboardOnHud() {
        select("1 63 11", "2 63 12");
        String out = act("set 2 63 12 minecraft:dirt", "key copy_selection", "hud");
        // A 2×1×2 selection is four blocks, and the HUD shows the same count.
        assertTrue(out.contains("Copied 4 blocks") && out.contains("Clipboard: 4 blocks"), out);
        out = act("aim -4 63 -4", "key paste");
        assertTrue(out.contains("Paste 1/1 completed"), out);
        // Dirt at (2,63,12) is offset (1,0,1) from the selection's min (1,63,11), so pasting at
        // (-4,63,-4) puts it at (-3,63,-3).
        assertTrue(region("-4 63 -4 -3 63 -3").contains("-3 63 -3 Block{minecraft:dirt}\n4 blocks"));
    }

    @Test
    @Order(1)   // before any copy of this start: the clipboard is empty
    void transformNeedsACopyThenTheNextPasteShowsIt() {
        select("1 63 17", "2 63 17");
        // Button 36 needs a clipboard, so with none it refuses.
        assertTrue(act("set 1 63 17 minecraft:dirt", "key copy", "press 36", "esc").contains("Copy a selection first"));
        // The dirt at relative x 0 of a 2-wide copy moves to x 1 after the mirror, hence dirt at
        // -3 and stone at -4.
        act("key copy_selection", "key copy", "press 39", "esc", "aim -4 63 2", "key paste");   // Mirror X
        assertEquals("-4 63 2 Block{minecraft:stone}\n-3 63 2 Block{minecraft:dirt}\n2 blocks\n", region("-4 63 2 -3 63 2"));
    }

    @Test
    void rotatingTurnsTheAxisOfLogs() {
        act("set 1 64 26 minecraft:oak_log[axis=x]", "set 2 64 26 minecraft:oak_log[axis=x]");
        select("1 64 26", "2 64 26");
        // Turning the copy about Y moves a run along X onto Z and turns each log's axis property
        // from x to z.
        act("key copy_selection", "key copy", "press 37", "esc", "aim -2 63 3", "key paste");   // Rotate Y
        assertEquals("-2 63 3 Block{minecraft:oak_log}[axis=z]\n-2 63 4 Block{minecraft:oak_log}[axis=z]\n2 blocks\n",
                region("-2 63 3 -2 63 4"));
    }

    @Test
    void sixTransformsOfTheClipboard() {
        // The glass block sits at relative (1,0,1) inside the captured 2×3×4 box.
        act("set 21 70 21 minecraft:glass");   // clipboard 2x3x4 from (20,70,20), one block at (1,0,1)
        // Row t is the glass block's expected offset from the paste corner after transform t.
        int[][] expected = {{1, 2, 0}, {1, 0, 0}, {2, 1, 1}, {0, 0, 1}, {1, 2, 1}, {1, 0, 2}};
        for (int t = 0; t < 6; t++) {
            // The clipboard is captured afresh on each pass, so every transform starts from the
            // untransformed copy instead of compounding.
            BlockCopyHandler.captureSelection(new BlockPos(20, 70, 20), new BlockPos(21, 72, 23));
            assertTrue(BlockCopyHandler.transformClipboard(t));
            // Pastes are 10 blocks apart along X so no result overlaps the next; the checked
            // region spans 5 blocks per axis, enough for any orientation of a 2×3×4 box.
            int x = 30 + 10 * t;
            BlockCopyHandler.pasteAt(new BlockPos(x, 100, 20));
            assertEquals((x + expected[t][0]) + " " + (100 + expected[t][1]) + " " + (20 + expected[t][2])
                    + " Block{minecraft:glass}\n1 blocks\n", region(x + " 100 20 " + (x + 4) + " 104 24"), "transform " + t);
        }
    }

    @Test
    void cloneLandsEachCopyOverTicksWithStatus() {
        select("1 63 14", "2 63 14");
        // Two copies, each shifted 2 further along X, fill x 3..6 next to the original at x 1..2.
        act("set 1 63 14 minecraft:dirt", "set 2 63 14 minecraft:glass", "key copy", "press 20", "press 20", "press 29");   // offset X 2, repeat 2
        // Right after starting, the status shows 1 of 2 copies; "tick 2" finishes the run and the
        // status line disappears.
        assertTrue(act("press 35", "hud").contains("Status: 設置中 1/2"));
        String out = act("tick 2", "hud");
        assertTrue(out.contains("Clone 1/2") && out.contains("Clone 2/2") && !out.contains("Status"), out);
        // x 7 keeps its stone because only two copies were made.
        assertEquals("1 63 14 Block{minecraft:dirt}\n2 63 14 Block{minecraft:glass}\n3 63 14 Block{minecraft:dirt}\n4 63 14 Block{minecraft:glass}\n"
                + "5 63 14 Block{minecraft:dirt}\n6 63 14 Block{minecraft:glass}\n7 63 14 Block{minecraft:stone}\n7 blocks\n", region("1 63 14 7 63 14"));
        act("esc");
    }

    @Test
    void cloneRefusesZeroCopies() {
        select("1 63 20", "1 63 20");
        act("set 1 63 20 minecraft:dirt");
        // With a repeat count of zero the clone is refused with a message, and no copy appears at
        // x 2.
        assertTrue(act("key copy", "press 27", "press 35", "esc", "tick 2").contains("コピー回数は1以上"));
        assertEquals("1 63 20 Block{minecraft:dirt}\n2 63 20 Block{minecraft:stone}\n2 blocks\n", region("1 63 20 2 63 20"));
    }

    @Test
    void undoRedoByKeysAndBclCommand() {
        select("1 63 23", "2 63 23");
        // History is cleared first so the later counts start from zero.
        act("cmd bcl history clear", "hold minecraft:dirt", "key fill");
        assertTrue(act("key undo").contains("Undo: Fill") && !region("1 63 23 2 63 23").contains("dirt"));
        assertTrue(act("key redo").contains("Redo: Fill") && region("1 63 23 2 63 23").contains("2 63 23 Block{minecraft:dirt}"));
        assertTrue(act("cmd bcl undo").contains("Undo: Fill") && !region("1 63 23 2 63 23").contains("dirt"));
        assertTrue(act("cmd bcl redo").contains("Redo: Fill") && region("1 63 23 2 63 23").contains("dirt"));
        // After undo, redo, undo and redo, the one Fill is back on the undo stack and nothing is
        // left to redo.
        assertTrue(act("cmd bcl history").contains("Undo: 1, Redo: 0"));
        String out = act("cmd bcl history clear", "cmd bcl history", "key undo", "cmd bcl what");
        // After clearing, undo has nothing to do, and the "bcl what" output mentions the clear
        // command.
        assertTrue(out.contains("Undo: 0, Redo: 0") && out.contains("Undoできる操作がありません") && out.contains("/bcl history clear"), out);
    }

    @Test
    void undoLimitAndRedoClearedByANewAction() {
        act("cmd bcl history clear", "hold mcteunofficial:editor");
        MCTEUnoffficialClient.pos1 = new BlockPos(100, 200, 100);
        // 50 × 40 × 25 = 50,000 blocks.
        MCTEUnoffficialClient.pos2 = new BlockPos(149, 239, 124);   // 50,000 blocks: recorded
        assertTrue(act("key fill").contains("Fill completed\n"));
        // 40 × 32 × 40 = 51,200 blocks; the undo limit falls between these two sizes, so this fill
        // runs but history stays at one entry.
        MCTEUnoffficialClient.pos2 = new BlockPos(139, 231, 139);   // 51,200 blocks: not recorded
        assertTrue(act("key fill").contains("too large to record undo"));
        assertTrue(act("cmd bcl history").contains("Undo: 1, Redo: 0"));
        MCTEUnoffficialClient.pos2 = new BlockPos(100, 200, 100);
        // A single-block fill after an undo pushes a new entry and empties the redo stack, giving
        // Undo 1, Redo 0.
        act("key undo", "key fill");
        String out = act("cmd bcl history", "key redo");
        assertTrue(out.contains("Undo: 1, Redo: 0") && out.contains("Redoできる操作がありません"), out);
    }
}
