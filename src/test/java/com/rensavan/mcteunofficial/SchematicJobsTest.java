/*
 * Moves a small built scene through NGTO files: new-format export, legacy export and import of
 * both, with block-entity data kept. Other tests call NGTObject and NGTOLegacyConverter directly
 * to pin the id table, the byte or int index arrays and the legacy name and meta mapping.
 * legacyFile writes hand-made legacy files, and names turns an IdList into comparable strings.
 */
package com.rensavan.mcteunofficial;

import com.rensavan.mcteunofficial.ngto.NGTOBlockSet;
import com.rensavan.mcteunofficial.ngto.NGTOHandler;
import com.rensavan.mcteunofficial.ngto.NGTOLegacyConverter;
import com.rensavan.mcteunofficial.ngto.NGTObject;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import static org.junit.jupiter.api.Assertions.*;

/** Schematic export (.newngto), legacy export (.ngto), import of both; the NGTO format rules. */
class SchematicJobsTest extends HostTest {
    /** glowstone, a minesweeper cell (type 5, its board in the block entity) with dirt on it, at x -3..-2, z -1. */
    static void build() {
        // The board values 1 to 4 are all distinct, so a later read of boardMaxX 2 or minZ 3 shows
        // which field survived a copy.
        act("set -2 64 -1 minecraft:glowstone", "set -3 64 -1 mcteunofficial:minesweeper[type=5]", "set -3 65 -1 minecraft:dirt");
        ((MinesweeperBlockEntity) level().getBlockEntity(new BlockPos(-3, 64, -1))).setBoard(1, 2, 3, 4);
    }

    /**
     * Formats each IdList entry as its Block name, then @ and the Meta when a Meta tag exists,
     * then the Properties key set; planks with meta 2 and no properties reads
     * minecraft:planks@2[].
     */
    static List<String> names(ListTag idList) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < idList.size(); i++) {
            CompoundTag set = idList.getCompound(i).getCompound("Set");
            out.add(set.getString("Block") + (set.contains("Meta") ? "@" + set.getByte("Meta") : "") + set.getCompound("Properties").getAllKeys());
        }
        return out;
    }

    @Test
    void exportLegacyExportAndImportBoth() {
        build();
        // The corners span x -3..-2, y 64..65 and z -1, which is four cells including the air at
        // -2 65 -1; the messages report this as 4 blocks, 2x2x1.
        String out = act("hold mcteunofficial:editor", "aim -3 65 -1", "use", "aim -2 64 -1", "use", "key copy",
                "dialog schematics/a.newngto", "press 44", "dialog schematics/b.ngto", "press 46",
                "dialog schematics/a.newngto", "press 45", "screen");
        assertTrue(out.contains("エクスポート完了: a.newngto  (4 ブロック, 2x2x1)"), out);
        assertTrue(out.contains("旧式出力完了: b.ngto  (4 ブロック, 2x2x1)"), out);
        assertTrue(out.contains("NGTOImportScreen") && out.contains("| 2x2x1 (4blk)"), out);
        assertEquals(new BlockPos(1, 65, 0), CopyPreviewRenderer.importBox.max());
        act("type 1 -6", "type 7 -4");
        // Typing fields 1 and 7 moves the import box's minimum to x -6 and z -4, while its y stays
        // 64.
        assertEquals(new BlockPos(-6, 64, -4), CopyPreviewRenderer.importBox.min());
        // The dump skips air, so the four cells show as 3 blocks.
        out = act("press 11", "region -6 64 -4 -5 65 -4");
        assertTrue(out.contains("-6 64 -4 Block{mcteunofficial:minesweeper}[type=5]") && out.contains("-5 64 -4 Block{minecraft:glowstone}")
                && out.contains("-6 65 -4 Block{minecraft:dirt}") && out.contains("3 blocks"), out);
        // minZ 3 at the new spot shows that the board set in build came through export and import.
        assertEquals(3, ((MinesweeperBlockEntity) level().getBlockEntity(new BlockPos(-6, 64, -4))).minZ());
        assertNull(CopyPreviewRenderer.importBox);
        out = act("dialog schematics/b.ngto", "key copy", "press 45", "screen", "type 1 -6", "type 7 -6", "press 11", "region -6 64 -6 -5 65 -6");
        assertTrue(out.contains("| b.ngto") && out.contains("-5 64 -6 Block{minecraft:glowstone}") && out.contains("-6 65 -6 Block{minecraft:dirt}"), out);
    }

    /** Writes a 1.7.10 file (ByteData wrapper around gzipped NBT, numeric ids with metas) into the game directory. */
    static Path legacyFile(String name, int sx, int sy, int sz, int[] blocks, byte[] metas) throws Exception {
        CompoundTag old = new CompoundTag();
        old.putInt("SizeX", sx); old.putInt("SizeY", sy); old.putInt("SizeZ", sz);
        old.putIntArray("Blocks", blocks);
        old.putByteArray("Metas", metas);
        ByteArrayOutputStream inner = new ByteArrayOutputStream();
        // Closing the GZIP stream writes its trailer, so inner holds a complete gzip before
        // toByteArray runs.
        try (DataOutputStream dos = new DataOutputStream(new GZIPOutputStream(inner))) { NbtIo.write(old, dos); }
        CompoundTag wrapper = new CompoundTag();
        wrapper.putByteArray("ByteData", inner.toByteArray());
        Path file = gameDir.resolve(name);
        // The outer wrapper goes to disk as plain NBT; only the inner ByteData is gzipped.
        try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(file.toFile()))) { NbtIo.write(wrapper, dos); }
        return file;
    }

    /** A 1.7.10 file with eight snow layers and a lilac (its top half meta 8) places them so; exported as legacy and
     *  imported again, they stay so. */
    @Test
    void legacySnowLayersAndTallPlantHalves() throws Exception {
        // With sizes 2, 2, 1, the entries come out as snow, air, lower lilac and upper lilac,
        // matching x 2 y 64, x 2 y 65, x 3 y 64 and x 3 y 65. Meta 7 gives layers=8.
        legacyFile("plants.ngto", 2, 2, 1, new int[]{78, 0, 175, 175}, new byte[]{7, 0, 1, 8});
        String out = act("dialog plants.ngto", "hold mcteunofficial:editor", "key copy", "press 45", "type 1 2", "type 7 -2", "press 11", "region 2 64 -2 3 65 -2");
        assertTrue(out.contains("2 64 -2 Block{minecraft:snow}[layers=8]") && out.contains("3 64 -2 Block{minecraft:lilac}[half=lower]")
                && out.contains("3 65 -2 Block{minecraft:lilac}[half=upper]"), out);
        // The placed blocks are selected again, exported as legacy and imported at z -4, and must
        // keep the same snow and lilac halves.
        out = select("2 64 -2", "3 65 -2") + act("key copy", "dialog schematics/plants.ngto", "press 46",
                "dialog schematics/plants.ngto", "press 45", "type 1 2", "type 7 -4", "press 11", "region 2 64 -4 3 65 -4");
        assertTrue(out.contains("2 64 -4 Block{minecraft:snow}[layers=8]") && out.contains("3 64 -4 Block{minecraft:lilac}[half=lower]")
                && out.contains("3 65 -4 Block{minecraft:lilac}[half=upper]"), out);
    }

    /** Write / read keeps sizes, states and block-entity NBT; equal sets share one id, unequal ones (props, NBT) do not;
     *  more than 256 ids go to IData. */
    @Test
    void ngtObjectRoundTripAndBlockSetEquality() {
        build();
        NGTObject o = NGTObject.fromWorld(level(), new BlockPos(-3, 64, -1), new BlockPos(-2, 65, -1));
        NGTObject r = NGTObject.readFromNBT(o.writeToNBT());
        // The read copy keeps the 2x2x1 size and the origin at the selection's minimum corner.
        assertEquals(List.of(2, 2, 1, -3, 64, -1), List.of(r.xSize, r.ySize, r.zSize, r.origX, r.origY, r.origZ));
        assertEquals(o.blockList, r.blockList);
        // Entry 0 is the minesweeper at the minimum corner, so its board NBT and type property
        // come back.
        assertEquals(2, r.blockList.get(0).blockEntityNBT.getInt("boardMaxX"));
        assertEquals("5", r.blockList.get(0).properties.get("type"));

        CompoundTag nbt = new CompoundTag();
        nbt.putInt("boardMinX", 1);
        NGTObject sets = new NGTObject(0, 5, 1, 1, 0, 0, 0);
        sets.blockList.add(new NGTOBlockSet(Blocks.DIRT, Map.of(), null));
        sets.blockList.add(new NGTOBlockSet(Blocks.DIRT, Map.of(), null));
        sets.blockList.add(new NGTOBlockSet(Blocks.DIRT, Map.of("a", "1"), null));
        sets.blockList.add(new NGTOBlockSet(Blocks.DIRT, Map.of(), nbt));
        sets.blockList.add(NGTOBlockSet.AIR);
        CompoundTag w = sets.writeToNBT();
        // The two plain dirt sets are equal and share an id, while the property map and the NBT
        // each need a new one; with air, that makes 4 entries.
        assertEquals(4, w.getList("IdList", 10).size());
        // Each cell stores its id minus 128 as a byte. Air is 0 and gives -128, and the dirt ids
        // 1, 2 and 3 give -127, -126 and -125.
        assertArrayEquals(new byte[]{-127, -127, -126, -125, -128}, w.getByteArray("BData"));

        NGTObject many = new NGTObject(0, 300, 1, 1, 0, 0, 0);
        for (int i = 0; i < 300; i++) {
            CompoundTag t = new CompoundTag();
            t.putInt("i", i);
            many.blockList.add(new NGTOBlockSet(Blocks.STONE, Map.of(), t));
        }
        CompoundTag m = many.writeToNBT();
        // The 300 sets differ by NBT, which is more ids than a byte holds, so the indices go to
        // IData and BData is absent.
        assertTrue(m.contains("IData") && !m.contains("BData"));
        assertEquals(many.blockList, NGTObject.readFromNBT(m).blockList);
    }

    /** A hand-made 1.7.10 file (ByteData wrapper, numeric ids with metas) reads as 1.21 blocks; written back as legacy it
     *  holds the old names with metas, and those read back to the same blocks. The palette form reads too. */
    @Test
    void legacyConverterBothWays() throws Exception {
        Path file = legacyFile("old.ngto", 2, 1, 2, new int[]{1, 5, 89, 3}, new byte[]{0, 2, 0, 1});

        CompoundTag now = NGTOHandler.readFromFile(file);
        // Numeric ids with metas become current names: the meta-2 planks entry becomes
        // birch_planks and the meta-1 dirt entry becomes coarse_dirt.
        assertEquals(List.of("minecraft:stone[]", "minecraft:birch_planks[]", "minecraft:glowstone[]", "minecraft:coarse_dirt[]"),
                names(now.getList("IdList", 10)));
        assertEquals(Blocks.GLOWSTONE, NGTObject.readFromNBT(now).blockList.get(2).block);

        CompoundTag back = NGTOLegacyConverter.toOldFormatNBT(now);
        assertEquals(List.of("minecraft:stone@0[]", "minecraft:planks@2[]", "minecraft:glowstone@0[]", "minecraft:dirt@1[]"),
                names(back.getList("IdList", 10)));
        assertTrue(NGTOLegacyConverter.isLegacyFormat(back));
        // Converting the legacy tag again gives the same names as the first read, so the mapping
        // holds both ways.
        assertEquals(names(now.getList("IdList", 10)), names(NGTOLegacyConverter.convert(back).getList("IdList", 10)));

        CompoundTag palette = new CompoundTag();
        // In the palette form, NB gives the entry count, and BlockIds and BlockMetas hold one id
        // and meta per entry.
        palette.putInt("NB", 2);
        palette.putIntArray("BlockIds", new int[]{0, 35});
        palette.putIntArray("BlockMetas", new int[]{0, 14});
        assertEquals(List.of("minecraft:air[]", "minecraft:red_wool[]"), names(NGTOLegacyConverter.convert(palette).getList("IdList", 10)));
    }
}
