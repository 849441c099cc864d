/*
 * Checks after the runner's boot that the mod's blocks, items, creative tab entries, block
 * entities, entity, key mappings, network receivers and renderers are registered. It then checks
 * that a command, the HUD and the config screen answer.
 */
package com.rensavan.mcteunofficial;

import dev.architectury.networking.NetworkManager;
import dev.architectury.registry.CreativeTabRegistry;
import dev.architectury.registry.client.keymappings.KeyMappingRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import org.junit.jupiter.api.Test;

import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

/** The runner loads the mod from fabric.mod.json and everything the starts register is there. */
class LoadJobTest extends HostTest {
    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("mcteunofficial", path);
    }

    @Test
    void runnerStartRegistersTheMod() {
        for (String b : new String[]{"miniature_ghost", "port_in", "port_out", "minesweeper"})
            assertTrue(BuiltInRegistries.BLOCK.containsKey(id(b)), b);
        // Each item must be in the item registry and among the entries appended to the vanilla
        // Tools and Utilities tab.
        var tab = CreativeTabRegistry.getAppended(CreativeModeTabs.TOOLS_AND_UTILITIES);
        for (String i : new String[]{"editor", "miniature", "painter", "generator", "port_in", "port_out"})
            assertTrue(tab.contains(BuiltInRegistries.ITEM.get(id(i))) && BuiltInRegistries.ITEM.containsKey(id(i)), i);
        assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet().containsAll(Stream.of("miniature_ghost", "minesweeper").map(LoadJobTest::id).toList()));
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(id("miniature_entity")));

        var keys = KeyMappingRegistry.getMappings().stream().map(KeyMapping::getName).toList();
        for (String k : new String[]{"reset", "undo", "redo", "edit_mode", "delete", "cut", "copy_selection", "paste", "fill", "filter", "copy"})
            assertTrue(keys.contains("key.mcteunofficial." + k), k);
        // These are exact counts of client-to-server and server-to-client receivers, so adding or
        // dropping a packet handler changes them.
        assertEquals(14, NetworkManager.receivers(NetworkManager.Side.C2S).size());
        assertEquals(6, NetworkManager.receivers(NetworkManager.Side.S2C).size());

        // Each renderer must be found in Fabric's client renderer registries.
        assertNotNull(EntityRendererRegistry.get(ModEntities.MINIATURE.get()));
        assertNotNull(BlockEntityRendererRegistry.get(ModBlocks.MINIATURE_GHOST_BE.get()));
        assertNotNull(BuiltinItemRendererRegistry.INSTANCE.get(ModItems.MINIATURE_ITEM.get()));

        // Without a selection, the command refuses, and the HUD says so for a held editor.
        assertTrue(act("cmd mcte minesweeper").contains("Select a region with the editor first."));
        assertTrue(act("hold mcteunofficial:editor", "hud").contains("No selection"));
        assertTrue(act("config", "screen").contains("Screen: MCTE Unofficial Settings (MCTEUConfigScreen)"));
    }
}
