package com.rensavan.mcteunofficial;

import com.rensavan.mcteunofficial.filter.EditFilterBase;
import com.rensavan.mcteunofficial.filter.FilterConfig;
import com.rensavan.mcteunofficial.filter.FilterManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** Job 11 from the runner: the filter screen (key G), keys Delete and X, the editor screen's filter button and Do. */
class FilterJobsTest extends HostTest {
    static Path filters;

    /** A filter with a toggle and a list, which none of the nine has. */
    public static class Toggle extends EditFilterBase {
        @Override public void init(FilterConfig cfg) { super.init(cfg); cfg.addBoolean("On", false); cfg.addString("Mode", "a", "a", "b", "c"); }
        @Override public String getFilterName() { return "Toggle"; }
        @Override protected void apply(ServerLevel level, BlockPos pos1, BlockPos pos2, BlockState fillBlock) { }
    }

    @BeforeAll
    static void earlierSettings() throws Exception {
        filters = gameDir.resolve("config/mcteunofficial/filters");
        Files.createDirectories(filters);
        Files.writeString(filters.resolve("Random.cfg"), "Probability=7"); // saved by an earlier start
        FilterManager.INSTANCE.register("Toggle", Toggle.class);
    }

    static String select(String a, String b) {
        return act("hold mcteunofficial:editor", "aim " + a, "use", "aim " + b, "use");
    }

    @Test
    void filterScreenExecutesOnTheServerSavesAndUndoes() throws Exception {
        act("key reset");
        assertTrue(act("key filter").contains("[chat] Select a region first"));
        act("set 2 65 2 minecraft:glass");
        select("1 63 1", "2 65 2");
        String out, screen = act("hold minecraft:dirt", "key filter", "screen");
        for (String name : new String[]{"Copy", "Cut", "Fill", "Delete", "DeleteEntity", "Paste", "Random", "FillSurface", "PerlinNoise"})
            assertTrue(screen.contains("button \"" + name + "\""), name);
        out = act("press 13", "screen");
        assertTrue(out.contains("[20] edit \"7\""), out);
        assertTrue(act("press 17", "screen").contains("[20] edit \"0.05\""));
        out = act("press 15", "type 20 2", "press 21", "region 1 62 1 2 65 2");
        assertTrue(out.contains("[chat] Filter applied: FillSurface"), out);
        for (String line : new String[]{"1 62 1 Block{minecraft:stone}", "1 63 1 Block{minecraft:dirt}", "2 63 2 Block{minecraft:stone}",
                "2 64 2 Block{minecraft:dirt}", "2 65 2 Block{minecraft:dirt}"}) assertTrue(out.contains(line), out);
        assertEquals("Depth=2", Files.readString(filters.resolve("FillSurface.cfg")));
        out = act("key undo", "region 1 62 1 2 65 2");
        assertTrue(out.contains("Undo: Filter: FillSurface") && out.contains("1 63 1 Block{minecraft:stone}")
                && out.contains("2 65 2 Block{minecraft:glass}") && !out.contains("dirt"), out);
    }

    @Test
    void togglesAndListsCycleAndAreSent() throws Exception {
        select("-2 63 -2", "-1 63 -1");
        act("key filter", "press 19");
        String out = act("screen");
        assertTrue(out.contains("[20] button \"false\""), out);
        out = act("press 20", "press 23", "press 23", "screen");
        assertTrue(out.contains("[20] button \"true\"") && out.contains("[21] edit \"c\""), out);
        assertTrue(act("press 22", "screen").contains("[21] edit \"b\""));
        assertTrue(act("press 24").contains("Filter applied: Toggle"));
        assertEquals("On=true\nMode=b", Files.readString(filters.resolve("Toggle.cfg")));
    }

    @Test
    void deleteAndCutKeysAndTheEditorFilterButton() {
        select("-2 63 1", "-1 63 2");
        assertTrue(act("key delete", "region -2 63 1 -1 63 2").contains("Filter applied: Delete\n0 blocks"));
        assertTrue(act("key undo", "region -2 63 1 -1 63 2").contains("4 blocks"));
        assertTrue(act("key cut", "region -2 63 1 -1 63 2").contains("Filter applied: Cut\n0 blocks"));
        String out = act("key undo", "key copy", "screen");
        assertTrue(out.contains("button \"Fill\"\n  [33] button \"Do\""), out);
        out = act("press 32", "screen");
        assertTrue(out.contains("(FilterSettingScreen)"), out);
        out = act("press 6", "screen");
        assertTrue(out.contains("[32] button \"Delete\""), out);
        assertTrue(act("press 33", "region -2 63 1 -1 63 2").contains("Filter applied: Delete\n0 blocks"));
        act("esc", "key undo");
    }
}
