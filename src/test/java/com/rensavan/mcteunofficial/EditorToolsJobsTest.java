/*
 * Drives the booted runner with text actions and reads back screen dumps, chat lines and region
 * listings to check the editor screen's hole fill, its block-state screen and its entity delete.
 * One test instead calls AdvancedFillHandler directly and checks every position of small boxes.
 * All tests share one world per class, and each works in its own patch of coordinates.
 */
package com.rensavan.mcteunofficial;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

/** From the runner: the editor screen's advanced fill, block-state screen and entity delete; the fill rules. */
class EditorToolsJobsTest extends HostTest {
    /** Presses the first widget of the open screen with that label. */
    static String press(String label) {
        // The dump lists widgets as [index] button "label". The label is quoted into the pattern
        // so brackets or dots in it match literally, and the index of the first match is pressed;
        // edit boxes never match.
        String screen = act("screen");
        Matcher m = Pattern.compile("\\[(\\d+)] button \"" + Pattern.quote(label) + "\"").matcher(screen);
        assertTrue(m.find(), label + " in " + screen);
        return act("press " + m.group(1));
    }

    @Test
    void advancedFillButtonOpensTheScreenAndHoleFillsOnlyAir() {
        // With this glass, the box holds stone at y 63, air and one non-air block at y 64, so the
        // checks can tell that only air turned into the held sand.
        act("set 2 64 2 minecraft:glass");
        select("1 63 1", "2 64 2");
        act("hold minecraft:sand", "key copy");
        press("Adv");
        String out = act("screen");
        assertTrue(out.contains("(AdvancedFillScreen)") && out.contains("Selection: [1, 63, 1] -> [2, 64, 2]"), out);
        out = press("Hole Fill") + act("region 1 63 1 2 64 2");
        assertTrue(out.contains("[chat] HoleFill completed") && out.contains("2 64 2 Block{minecraft:glass}")
                && out.contains("1 64 1 Block{minecraft:sand}") && out.contains("1 63 1 Block{minecraft:stone}"), out);
        assertTrue(act("key undo", "region 1 64 1 2 64 2").contains("Undo: HoleFill\n2 64 2 Block{minecraft:glass}\n1 blocks"));
    }

    @Test
    void randomNoiseAndPatternRules() {
        act("hold minecraft:dirt");
        BlockPos a = new BlockPos(200, 70, 0), b = new BlockPos(203, 73, 3);
        // Each box is 4 by 4 by 4, so 64 positions, and the boxes sit 20 blocks apart in x. A
        // value of 0 must leave every position air, and 100 must fill every one with dirt.
        AdvancedFillHandler.executeRandomFill(a, b, 0, 1);
        AdvancedFillHandler.executeRandomFill(a.offset(20, 0, 0), b.offset(20, 0, 0), 100, 1);
        AdvancedFillHandler.executeNoiseFill(a.offset(40, 0, 0), b.offset(40, 0, 0), 30, 9);
        Set<BlockPos> low = new HashSet<>();
        for (int i = 0; i < 64; i++) {
            // Decodes i into a box position: for i = 37, x = 200 + 37 % 4 = 201, z = 9 % 4 = 1,
            // and y = 70 + 37 / 16 = 72.
            int x = 200 + i % 4, y = 70 + i / 16, z = i / 4 % 4;
            assertEquals(Blocks.AIR, at(x, y, z));
            assertEquals(Blocks.DIRT, at(x + 20, y, z));
            if (at(x + 40, y, z) == Blocks.DIRT) low.add(new BlockPos(x + 40, y, z));
        }
        act("hold minecraft:sand"); // a higher density keeps every position of the lower one (same seed)
        AdvancedFillHandler.executeNoiseFill(a.offset(40, 0, 0), b.offset(40, 0, 0), 70, 9);
        int sand = 0;
        for (int i = 0; i < 64; i++) if (at(240 + i % 4, 70 + i / 16, i / 4 % 4) == Blocks.SAND) sand++;
        for (BlockPos p : low) assertEquals(Blocks.SAND, at(p.getX(), p.getY(), p.getZ()));
        // sand counts every position that now holds sand, including those that were dirt, so it
        // must be above low's size while the box stays short of full.
        assertTrue(low.size() > 0 && sand > low.size() && sand < 64, low.size() + " < " + sand);

        // Sand is still held. Positions with an even x + y + z get it; the sums here run from 64
        // to 75, all positive, so % 2 yields only 0 or 1.
        AdvancedFillHandler.executePatternFill(new BlockPos(-3, 70, -3), new BlockPos(2, 71, 2));
        for (int x = -3; x <= 2; x++) for (int y = 70; y <= 71; y++) for (int z = -3; z <= 2; z++)
            assertEquals((x + y + z) % 2 == 0 ? Blocks.SAND : Blocks.AIR, at(x, y, z), x + " " + y + " " + z);
    }

    @Test
    void blockStateScreenCyclesTheSlotStateForFillAndReplace() {
        select("1 63 -2", "2 63 -1");
        act("hold mcteunofficial:port_in", "key copy", "click 155 255", "click 80 145", "click 155 255", "click 80 165");
        String out = act("click 80 145 1", "screen");
        assertTrue(out.contains("(BlockStateMenuScreen)") && out.contains("button \"power = 0\""), out);
        assertTrue(act("press 0", "screen").contains("button \"power = 1\""));
        act("press 1", "click 80 165 1", "press 0", "press 0", "press 1");
        // Fill writes the first slot's power 1 state into the 2 by 2 selection, then Replace turns
        // those blocks into the second slot's power 2 state.
        out = press("Fill") + act("region 1 63 -2 1 63 -2") + press("Replace") + act("region 1 63 -2 2 63 -1");
        assertTrue(out.contains("1 63 -2 Block{mcteunofficial:port_in}[power=1]\n1 blocks"), out);
        // Counting by split works because the listing ends with its block count line, so no match
        // sits at the very end, where split would drop the trailing empty piece.
        assertEquals(4, out.split("port_in}\\[power=2]").length - 1, out);
        act("click 80 145 1");
        // The reopened first slot holds power 1, so 14 presses reach 15, and one more wraps to 0.
        for (int i = 0; i < 14; i++) act("press 0");
        assertTrue(act("screen").contains("button \"power = 15\""));
        assertTrue(act("press 0", "screen").contains("button \"power = 0\""));
        act("press 1", "esc");
    }

    @Test
    void entityDeleteKillsInCreativeAndRemovesOnTheClientInSurvival() {
        ItemEntity inside = new ItemEntity(level(), -0.5, 64.2, -0.5, new ItemStack(Items.WATER_BUCKET));
        ItemEntity outside = new ItemEntity(level(), 5.5, 64.2, 5.5, new ItemStack(Items.WATER_BUCKET));
        ItemEntity beside = new ItemEntity(level(), 1.5, 64.2, -0.5, new ItemStack(Items.WATER_BUCKET));   // one block past x 0
        level().addFreshEntity(inside); level().addFreshEntity(outside); level().addFreshEntity(beside);
        act("set -1 64 -1 minecraft:glass");
        select("0 63 0", "-1 64 -1"); // the player stands at 0 64 0, inside
        act("key copy");
        Locale.setDefault(Locale.GERMANY);   // a decimal comma must not reach the command
        String out = press("Delete Entities");
        Locale.setDefault(Locale.ROOT);
        // In creative, chat reports that the delete command ran. Only the entity inside x -1..0 is
        // removed.
        assertTrue(out.contains("エンティティ削除コマンドを実行しました") && inside.isRemoved() && !outside.isRemoved() && !beside.isRemoved(), out);
        ItemEntity second = new ItemEntity(level(), -0.5, 63.5, -0.5, new ItemStack(Items.WATER_BUCKET));
        level().addFreshEntity(second);
        act("gamemode survival");
        out = press("Delete Entities");
        assertTrue(out.contains("エンティティを1個削除しました") && second.isRemoved() && !outside.isRemoved(), out);
        assertFalse(Minecraft.getInstance().player.isRemoved());
        act("gamemode creative", "esc");
    }
}
