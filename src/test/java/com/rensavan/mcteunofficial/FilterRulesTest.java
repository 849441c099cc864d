/*
 * Runs each filter class straight on the runner's server world through run, with no screens, and
 * checks blocks, the server clipboard and entities afterwards. The last test checks FilterConfig's
 * parsing, clamping, export order and file round trip. Every run gives its filter a fresh
 * FilterConfig, and every edit places dirt.
 */
package com.rensavan.mcteunofficial;

import com.rensavan.mcteunofficial.filter.EditFilterBase;
import com.rensavan.mcteunofficial.filter.FilterConfig;
import com.rensavan.mcteunofficial.filter.FilterManager;
import com.rensavan.mcteunofficial.filter.filters.*;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The filters' rules on the runner's world, and FilterConfig's parsing, clamping and file round trip. */
class FilterRulesTest extends HostTest {
    static final BlockState DIRT = Blocks.DIRT.defaultBlockState(), GLASS = Blocks.GLASS.defaultBlockState();

    /**
     * Flag 2 sends the change to clients without neighbour block updates.
     */
    static void set(int x, int y, int z, BlockState s) { level().setBlock(new BlockPos(x, y, z), s, 2); }

    /**
     * init hands the filter an empty config to fill with its own entries. params are
     * comma-separated name=value pairs; "" splits into one empty entry, which carries no pair.
     */
    static void run(EditFilterBase f, String params, int x1, int y1, int z1, int x2, int y2, int z2) {
        f.init(new FilterConfig());
        f.getCfg().load(List.of(params.split(",")));
        f.edit(level(), new BlockPos(x1, y1, z1), new BlockPos(x2, y2, z2), DIRT);
    }

    @Test
    void copyPasteAndCutKeepTheBoxInTheClipboard() {
        set(100, 70, 0, DIRT); set(101, 71, 1, GLASS);
        // The corners are given high first. The clipboard holds all 8 positions of the 2 by 2 by 2
        // box, keyed from its low corner, so the glass at 101 71 1 sits at 1 1 1.
        run(new EditFilterCopy(), "", 101, 71, 1, 100, 70, 0);
        assertEquals(Blocks.GLASS, at(101, 71, 1));
        assertEquals(8, FilterManager.INSTANCE.getServerClipboard().size());
        assertEquals(GLASS, FilterManager.INSTANCE.getServerClipboard().get(new BlockPos(1, 1, 1)));
        run(new EditFilterPaste(), "", 110, 70, 0, 110, 71, 1); // one block wide: x + 1 lies outside and is skipped
        assertEquals(Blocks.DIRT, at(110, 70, 0));
        assertEquals(Blocks.AIR, at(111, 71, 1));
        // Cut empties the source and refills the clipboard, so the later paste into a full-size
        // box places both blocks.
        run(new EditFilterCut(), "", 100, 70, 0, 101, 71, 1);
        assertEquals(Blocks.AIR, at(100, 70, 0));
        assertEquals(Blocks.AIR, at(101, 71, 1));
        run(new EditFilterPaste(), "", 120, 70, 0, 121, 71, 1);
        assertEquals(Blocks.DIRT, at(120, 70, 0));
        assertEquals(Blocks.GLASS, at(121, 71, 1));
    }

    @Test
    void fillSurfaceLeavesAnAllAirColumn() {
        // The column 132, 70..72 holds no block, and nothing is added to it.
        run(new EditFilterFillSurface(), "Depth=2", 132, 70, 0, 132, 72, 0);
        assertEquals(Blocks.AIR, at(132, 70, 0));
    }

    @Test
    void randomAtZeroAndHundred() {
        run(new EditFilterRandom(), "Probability=0", 140, 70, 0, 143, 73, 3);
        run(new EditFilterRandom(), "Probability=100", 140, 80, 0, 143, 83, 3);
        for (int i = 0; i < 64; i++) {
            assertEquals(Blocks.AIR, at(140 + i % 4, 70 + i / 16, i / 4 % 4));
            assertEquals(Blocks.DIRT, at(140 + i % 4, 80 + i / 16, i / 4 % 4));
        }
    }

    @Test
    void perlinNoiseFillsBelowItsHeightAndNotAbove() {
        run(new EditFilterPerlinNoise(), "Scale=0.13,Seed=5", 150, 70, 0, 165, 79, 15);
        int low = 99, high = -1;
        for (int x = 150; x <= 165; x++) for (int z = 0; z <= 15; z++) {
            int h = 0;
            while (h < 10 && at(x, 70 + h, z) == Blocks.DIRT) h++;
            for (int y = 70 + h; y <= 79; y++) assertEquals(Blocks.AIR, at(x, y, z), x + " " + y + " " + z);
            low = Math.min(low, h); high = Math.max(high, h);
        }
        // Heights must differ between columns, and at least one column must hold dirt.
        assertTrue(low < high && high > 0, low + ".." + high);
    }

    @Test
    void deleteEntitySparesThePlayer() {
        ItemEntity inside = new ItemEntity(level(), 1.5, 64.2, 1.5, new ItemStack(Items.WATER_BUCKET));
        ItemEntity outside = new ItemEntity(level(), 1.5, 64.2, 9.5, new ItemStack(Items.WATER_BUCKET));
        level().addFreshEntity(inside); level().addFreshEntity(outside);
        run(new EditFilterDeleteEntity(), "", -1, 63, -1, 2, 66, 2); // the player stands at 0 64 0
        assertTrue(inside.isRemoved());
        assertFalse(outside.isRemoved());
        assertFalse(Minecraft.getInstance().player.isRemoved());
    }

    @Test
    void filterConfigParsesClampsAndRoundTrips() {
        FilterConfig cfg = config();
        // Spaces around name and value are trimmed. An entry with no '=', an unknown name and an
        // unparsable value are all skipped, so F keeps its default 0.5. export lists entries in
        // the order they were added.
        cfg.load(List.of(" I = 7 ", "no pair", "Unknown=3", "F=abc"));
        assertArrayEquals(new String[]{"I=7", "F=0.5"}, cfg.export());
        // Values are clamped to each entry's range: 99 becomes 10, and -2 becomes 0.
        cfg.load(List.of("I=99", "F=-2"));
        assertEquals(10, cfg.getInt("I"));
        assertEquals(0f, cfg.getFloat("F"));
        // -5 clamps to 1 and 3.5 to 1. The later I=x does not parse and leaves the clamped 1.
        cfg.load(List.of("I=-5", "F=3.5", "I=x"));
        assertEquals(1, cfg.getInt("I"));
        assertEquals(1f, cfg.getFloat("F"));
        // The sub directories do not exist yet. read starts at I=5, F=0.5 while cfg holds I=1,
        // F=1, so equal exports show the file was written and read back.
        Path file = gameDir.resolve("cfgtest/sub/T.cfg");
        cfg.saveToFile(file);
        FilterConfig read = config();
        read.loadFromFile(file);
        assertArrayEquals(cfg.export(), read.export());
        // A missing file leaves the values as they were.
        read.loadFromFile(gameDir.resolve("missing.cfg"));
        assertArrayEquals(cfg.export(), read.export());
    }

    static FilterConfig config() {
        FilterConfig cfg = new FilterConfig();
        cfg.addInt("I", 5, 1, 10);
        cfg.addFloat("F", 0.5f, 0f, 1f);
        return cfg;
    }
}
