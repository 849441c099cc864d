/*
 * Shared setup: registers blocks, items and entities, then network channels, schedulers and
 * commands. It resends miniature world data to a player on join and on dimension change.
 */
package com.rensavan.mcteunofficial;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;

public class MCTEUnoffficialCommon {
    public static final String MOD_ID = "mcteunofficial";

    public static void init() {
        ModBlocks.init();
        ModItems.init();

        ModEntities.init();
        MiniatureNetwork.register();
        PainterNetwork.register();
        FilterNetwork.register();
        WorldEditNetwork.register();
        SelectionNetwork.register();
        MinesweeperNetwork.register();
        MinesweeperScheduler.register();
        MCTECommands.register();
        ServerCloneScheduler.register();

        PlayerEvent.PLAYER_JOIN.register(MiniatureNetwork::syncWorldDataToPlayer);
        PlayerEvent.CHANGE_DIMENSION.register((player, oldLevel, newLevel) -> MiniatureNetwork.syncWorldDataToPlayer(player));
        // Each level save prunes loaded miniatures whose data is missing for that level.
        LifecycleEvent.SERVER_LEVEL_SAVE.register(level ->
                MiniatureWorldData.get(level).pruneLoadedMissingMiniatures(level));
    }
}
