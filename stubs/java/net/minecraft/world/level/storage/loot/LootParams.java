// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootParams: the context of a loot roll (block drops).
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;

public class LootParams {
    /** What getDrops receives: the level the drops happen in. */
    public static class Builder {
        private final ServerLevel level;

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public ServerLevel getLevel() {
            return level;
        }
    }
}
