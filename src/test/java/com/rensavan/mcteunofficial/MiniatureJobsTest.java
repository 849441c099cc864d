/*
 * Makes miniatures through the editor screen with create, then places, picks, breaks, clones,
 * saves and loads them through runner actions. It checks the held item's custom data, the item
 * JSON files, the ghost blocks and MiniatureWorldData. placed reads the master positions the world
 * data would save. The last two tests call MiniatureNetwork.rotatedBlockPos and MiniatureWorldData
 * directly.
 */
package com.rensavan.mcteunofficial;

import dev.architectury.event.events.common.PlayerEvent;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Miniature create, place, settings; and the rules they rest on. */
class MiniatureJobsTest extends HostTest {
    /**
     * Reads a copy of the main-hand item's custom data, where the miniature's id, name, scale and
     * rotation are kept.
     */
    static CompoundTag held() { return Minecraft.getInstance().player.getMainHandItem().get(DataComponents.CUSTOM_DATA).copyTag(); }
    static Path itemFile(String id) { return gameDir.resolve("mattyaeditor/items/" + id + ".json"); }
    /**
     * Saves the world data into a fresh tag and reads list placed, whose elements are compound
     * tags (NBT type 10), each with a master position packed by BlockPos.asLong.
     */
    static List<Long> placed() {
        ListTag list = MiniatureWorldData.get(level()).save(new CompoundTag(), null).getList("placed", 10);
        List<Long> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.size(); i++) out.add(list.getCompound(i).getLong("pos"));
        return out;
    }
    /**
     * Returns the item entities whose boxes touch the one-block cube at x y z.
     */
    static List<ItemEntity> drops(int x, int y, int z) {
        return level().getEntitiesOfClass(ItemEntity.class, new AABB(x, y, z, x + 1, y + 1, z + 1), e -> true);
    }

    /** A row glowstone, dirt, dirt at x 1..3 made into a miniature on the editor screen; it lands in the empty hand. */
    static String create(int z, String name, String... extra) {
        // key copy with an empty hand brings up the editor screen for the selected row, and the
        // name goes into widget 47. extra runs before press 43, which makes the miniature.
        act("set 1 64 " + z + " minecraft:glowstone", "set 2 64 " + z + " minecraft:dirt", "set 3 64 " + z + " minecraft:dirt",
                "hold mcteunofficial:editor", "key reset", "aim 1 64 " + z, "use", "aim 3 64 " + z, "use",
                "hold minecraft:air", "key copy", "type 47 " + name);
        return act(extra) + act("press 43", "esc");
    }

    @Test
    void createGivesItemWithSavedData() throws Exception {
        String out = create(1, "Tiny", "press 42");
        assertTrue(out.contains("Gave 1 [Tiny] to Player"), out);
        CompoundTag tag = held();
        assertEquals("Tiny", tag.getString("miniatureName"));
        assertEquals(0.5f, tag.getFloat("scale"));
        // The item file named by miniatureId holds the three blocks in order, glowstone first, in
        // a 3 by 1 by 1 size.
        MiniatureData data = PlacedMiniatureManager.decodeItemData(Files.readString(itemFile(tag.getString("miniatureId"))));
        assertEquals(3, data.blocks.size());
        assertEquals("minecraft:glowstone", data.blocks.get(0).block);
        assertEquals(List.of(3, 1, 1), List.of(data.sizeX, data.sizeY, data.sizeZ));
    }

    @Test
    void placeUsePickAndBreakInSurvival() {
        create(-1, "Box");
        String id = held().getString("miniatureId");
        // Using the item on top of -2 63 -2 puts the master ghost at -2 64 -2. The listing shows
        // two ghosts: the master with light 0 and one with light 15.
        String out = act("aim -2 63 -2", "use", "region -5 64 -5 0 66 -1");
        assertTrue(out.contains("-2 64 -2 Block{mcteunofficial:miniature_ghost}[light_level=0]"), out);
        assertTrue(out.contains("[light_level=15]") && out.contains("2 blocks"), out);
        assertNotNull(MiniatureWorldData.get(level()).getMiniature(id));
        assertTrue(placed().contains(new BlockPos(-2, 64, -2).asLong()));
        // Using the ghost with an empty hand opens the settings screen. pick then puts the same
        // miniature id in the hand.
        assertTrue(act("hold minecraft:air", "aim -2 64 -2", "use", "screen", "esc").contains("Miniature Settings"));
        act("pick");
        assertEquals(id, held().getString("miniatureId"));
        // A survival break removes both ghosts and drops an item with the same id. It also clears
        // the placed entry and the stored data.
        out = act("gamemode survival", "aim -2 64 -2", "break", "gamemode creative", "region -5 64 -5 0 66 -1");
        assertTrue(out.contains("0 blocks"), out);
        List<ItemEntity> drops = drops(-2, 64, -2);
        assertEquals(id, drops.get(0).getItem().get(DataComponents.CUSTOM_DATA).copyTag().getString("miniatureId"));
        assertFalse(placed().contains(new BlockPos(-2, 64, -2).asLong()));
        assertNull(MiniatureWorldData.get(level()).getMiniature(id));
    }

    /** Turned 180 degrees in the settings, the light ghost lands at master x + 1; a clone by x - 1 puts a light ghost
     *  on the old master, which save prunes; breaking in creative drops nothing. */
    @Test
    void settingsApplyCloneSavePruneAndCreativeBreak() {
        create(-3, "Lamp");
        // Aimed at air, use opens the held item's settings. Widget 7 takes the yaw, 6 the name,
        // and 10 applies; chat then reports, in Japanese, that the settings were applied.
        String out = act("aim 0 80 0", "use", "type 7 180", "type 6 Lamp2", "press 10", "screen", "esc");
        assertTrue(out.contains("適用しました"), out);
        assertEquals(180f, held().getFloat("rotYaw"));
        assertEquals("Lamp2", held().getString("miniatureName"));
        out = act("aim -2 63 3", "use", "region -4 64 3 0 64 3");
        assertTrue(out.contains("-2 64 3 Block{mcteunofficial:miniature_ghost}[light_level=0]")
                && out.contains("-1 64 3 Block{mcteunofficial:miniature_ghost}[light_level=15]"), out);
        // Selects both ghosts. On the editor screen, buttons 18 and 35 clone them one block toward
        // -x, and three ticks pass before the listing.
        out = act("hold mcteunofficial:editor", "key reset", "aim -2 64 3", "use", "aim -1 64 3", "use",
                "key copy", "press 18", "press 35", "tick 3", "esc", "region -4 64 3 0 64 3");
        assertTrue(out.contains("-3 64 3 Block{mcteunofficial:miniature_ghost}[light_level=0]")
                && out.contains("-2 64 3 Block{mcteunofficial:miniature_ghost}[light_level=15]"), out);
        long oldMaster = new BlockPos(-2, 64, 3).asLong(), copy = new BlockPos(-3, 64, 3).asLong();
        // Both masters are recorded before the save, though the one at -2 64 3 now holds a light
        // ghost.
        assertTrue(placed().containsAll(List.of(oldMaster, copy)));
        act("save");
        assertFalse(placed().contains(oldMaster));
        assertTrue(placed().contains(copy));
        // In creative, the break clears the ghost and drops nothing.
        act("aim -3 64 3", "break");
        assertTrue(level().getBlockState(new BlockPos(-3, 64, 3)).isAir());
        assertTrue(drops(-3, 64, 3).isEmpty());
    }

    @Test
    void settingsSaveAndLoadNewngto() throws Exception {
        create(2, "Saved");
        // Widget 0 takes the scale. The dialog action answers the next file dialog with the path
        // that press 11 saves to and press 12 later loads from.
        act("aim 0 80 0", "use", "type 0 2.5", "dialog schematics/m.newngto", "press 11", "esc");
        assertTrue(Files.exists(gameDir.resolve("schematics/m.newngto")));
        String out = act("hold mcteunofficial:miniature", "use", "dialog schematics/m.newngto", "press 12", "screen", "esc");
        // The load reports the file name in Japanese, and the held item takes the saved scale,
        // name and blocks.
        assertTrue(out.contains("読み込み: m.newngto"), out);
        CompoundTag tag = held();
        assertEquals(2.5f, tag.getFloat("scale"));
        assertEquals("Saved", tag.getString("miniatureName"));
        assertEquals(3, PlacedMiniatureManager.loadItemData(tag.getString("miniatureId")).blocks.size());
    }

    @Test
    void spawnRefusedOnOccupiedMasterAndJoinSyncs() throws Exception {
        create(-2, "Join");
        String id = held().getString("miniatureId");
        // The spawn position is floored: 0.5, 63.5, -4.5 gives master 0 63 -5, which is stone, so
        // nothing is recorded. 64.001 gives 0 64 -5, which is free.
        MiniatureNetwork.sendSpawnRequest(id, 0.5, 63.5, -4.5, 0, 0, 0, 1, 3, 1, 1, "x", 0, true);
        assertEquals("Block{minecraft:stone}", level().getBlockState(new BlockPos(0, 63, -5)).toString());
        assertFalse(placed().contains(new BlockPos(0, 63, -5).asLong()));
        MiniatureNetwork.sendSpawnRequest(id, 0.5, 64.001, -4.5, 0, 0, 0, 1, 3, 1, 1, "x", 0, true);
        assertTrue(placed().contains(new BlockPos(0, 64, -5).asLong()));
        // With the file and the cache gone, the join event writes the item file again with all
        // three blocks.
        Files.delete(itemFile(id));
        PlacedMiniatureManager.clearDataCache();
        PlayerEvent.PLAYER_JOIN.invoker().join(Minecraft.getInstance().getSingleplayerServer().getPlayerList().getPlayers().get(0));
        assertEquals(3, PlacedMiniatureManager.decodeItemData(Files.readString(itemFile(id))).blocks.size());
    }

    @Test
    void rotatedBlockPos() {
        Vec3 o = new Vec3(10.5, 64, 10.5);
        // Each result is checked against origin block 10 64 10. Cells 0 and 1 of the three-cell
        // row land at x 9 and 10. 90 in the seventh argument moves cell 0 to z 11, and 180 in the
        // eighth takes y 0 to 63.
        assertEquals(new BlockPos(9, 64, 10), MiniatureNetwork.rotatedBlockPos(0, 0, 0, 3, 1, 1, 0, 0, 0, o));
        assertEquals(new BlockPos(10, 64, 11), MiniatureNetwork.rotatedBlockPos(0, 0, 0, 3, 1, 1, 90, 0, 0, o));
        assertEquals(new BlockPos(10, 65, 10), MiniatureNetwork.rotatedBlockPos(1, 1, 0, 3, 1, 1, 0, 0, 0, o));
        assertEquals(new BlockPos(10, 63, 10), MiniatureNetwork.rotatedBlockPos(1, 0, 0, 3, 1, 1, 0, 180, 0, o));
        assertEquals(new BlockPos(9, 65, 10), MiniatureNetwork.rotatedBlockPos(2, 1, 0, 3, 1, 1, 0, 0, 90, o));
        assertEquals(new BlockPos(14, 74, 10), MiniatureNetwork.rotatedBlockPos(2, 2, 0, 3, 1, 4, 0, 0, 0, o));
    }

    /** Save / load keeps both maps; pruning drops masters with no ghost in loaded places and the data no master reaches. */
    @Test
    void worldDataSaveLoadAndPrune() {
        // root sits at y 400, above the overworld's height, and names child through an entity
        // entry. gone sits at y 64 with no ghost there, and orphan is stored but named by no one.
        MiniatureData child = new MiniatureData(), root = new MiniatureData();
        MiniatureData.EntityEntry e = new MiniatureData.EntityEntry();
        e.miniatureId = "child";
        root.entities.add(e);
        MiniatureWorldData data = new MiniatureWorldData();
        data.addPlaced("root", new BlockPos(20, 400, 20), root);
        data.putMiniature("child", child);
        data.addPlaced("gone", new BlockPos(20, 64, 20), new MiniatureData());
        data.putMiniature("orphan", new MiniatureData());
        // After a save and load, all four miniatures are back.
        MiniatureWorldData loaded = MiniatureWorldData.load(data.save(new CompoundTag(), null), null);
        assertEquals(4, loaded.getMiniatures().size());
        assertEquals(1, loaded.getMiniature("root").entities.size());
        // The prune reports 1 and leaves only root and child, with one placed entry.
        assertEquals(1, loaded.pruneLoadedMissingMiniatures(level()));
        assertEquals(java.util.Set.of("root", "child"), loaded.getMiniatures().keySet());
        assertEquals(1, loaded.save(new CompoundTag(), null).getList("placed", 10).size());
    }
}
