package com.rensavan.mcteunofficial;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** /mcte minesweeper boards, opening, flagging, mines, the win check; each cell knows its board. */
class MinesweeperJobsTest extends HostTest {

    /** Makes a mine-free board on the selection, then sets the cells' types (the block entities stay). */
    static String board(int x1, int z1, int x2, int z2, String mine) {
        String out = act("cmd mcte minesweeper 1000");
        // Setting the state keeps each cell's block entity and its board; type 10 is a hidden safe
        // cell and type 11 a hidden mine.
        for (int x = x1; x <= x2; x++) for (int z = z1; z <= z2; z++) act("set " + x + " 63 " + z + " mcteunofficial:minesweeper[type=10]");
        if (mine != null) act("set " + mine + " mcteunofficial:minesweeper[type=11]");
        return out;
    }

    static long count(String s, String what) {
        // The limit -1 keeps trailing empty strings, so a match at the very end is still counted;
        // what is a regex.
        return s.split(what, -1).length - 1;
    }

    @Test
    void openingFloodFillsAndFlaggingTheLastMineWins() {
        select("1 63 1", "3 63 3");
        assertTrue(board(1, 1, 3, 3, "1 63 3").contains("[chat] Minesweeper board created: 9 cells"));
        // The three ticks run before the board is read.
        act("hold minecraft:dirt", "aim 3 63 1", "attack", "tick 3");
        String r = act("region 1 63 1 3 63 3");
        // the zeros open their neighbours; the three cells beside the mine show 1, the mine stays hidden
        assertEquals(5, count(r, "type=0]"), r);
        assertTrue(r.contains("1 63 2 Block{mcteunofficial:minesweeper}[type=1]") && r.contains("2 63 2 Block{mcteunofficial:minesweeper}[type=1]")
            && r.contains("2 63 3 Block{mcteunofficial:minesweeper}[type=1]") && r.contains("1 63 3 Block{mcteunofficial:minesweeper}[type=11]"), r);
        // Flagging the only mine while every safe cell is open wins the game.
        assertTrue(act("aim 1 63 3", "use").contains("[chat] Cleared! Every safe cell is open."));
        r = act("region 1 63 1 3 63 3");
        // The eight safe cells turn to gold and the mine turns to diamond.
        assertEquals(8, count(r, "gold_block"), r);
        assertTrue(r.contains("1 63 3 Block{minecraft:diamond_block}"), r);
    }

    @Test
    void aCellOpensOnlyTheBoardItsBlockEntityNames() {
        select("1 63 -3", "2 63 -2");
        board(1, -3, 2, -2, null);
        select("3 63 -3", "4 63 -2");
        board(3, -3, 4, -2, null);
        // The two boards touch at x 2 and x 3, and every cell on both is a zero.
        act("hold minecraft:dirt", "aim 1 63 -2", "attack");
        // without the board from the block entity, the cell would take both boards for one and open all eight
        String r = act("region 1 63 -3 4 63 -2");
        assertEquals(4, count(r, "type=0]"), r);
        assertEquals(4, count(r, "type=10]"), r);
        assertTrue(r.contains("3 63 -2 Block{mcteunofficial:minesweeper}[type=10]"), r);
    }

    @Test
    void aMineExplodesAndChainsItsNeighbours() {
        select("-4 63 1", "-15 63 1");
        // Here the row has 12 cells and every one is a mine.
        assertTrue(act("cmd mcte minesweeper 1").contains("12 cells, 12 mines"));
        act("hold minecraft:dirt", "aim -4 63 1", "attack");
        // one blast reaches 4 blocks; only the chain clears the whole row
        assertEquals("0 blocks", act("region -15 63 1 -4 63 1").trim());
    }

    @Test
    void refusesWithoutASingleLayerOrWhenTooLarge() {
        assertTrue(act("cmd mcte clear", "cmd mcte minesweeper").contains("[chat] Select a region with the editor first."));
        act("set 0 64 -5 minecraft:dirt");
        // The selection spans y 63 and y 64, which makes it two layers.
        assertTrue(select("0 63 -4", "0 64 -5").contains("Selection complete"));
        assertTrue(act("cmd mcte minesweeper").contains("[chat] The selection must be a single layer"));
        // Sets the selection directly to 1001 x 1000 = 1,001,000 cells in a single layer at y 40.
        SelectionNetwork.sendClientSelection(new BlockPos(0, 40, 0), new BlockPos(1000, 40, 999));
        assertTrue(act("cmd mcte minesweeper").contains("[chat] The selection is too large"));
    }
}
