// Stand-in for Minecraft's net.minecraft.server.Bootstrap: fills the built-in registries with the vanilla blocks,
// items and entity types; the host calls bootStrap() before the mod registers its own.
package net.minecraft.server;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {
    }

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        // Loading each class registers its entries.
        Blocks.AIR.getClass();
        Items.AIR.getClass();
        EntityType.ITEM.getClass();
    }
}
