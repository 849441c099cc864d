// Stand-in helper (no such class in Minecraft): the one world that the server view (ServerLevel) and the client view
// (ClientLevel) both read and write - block states, block entities, entities, game time, difficulty, saved data.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

public final class SharedWorld {
    /** Lowest and highest block y; every position between them is loaded. */
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 319;

    private final Function<BlockPos, BlockState> generator;
    final Map<Long, BlockState> changed = new HashMap<>();
    final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    final Map<UUID, Entity> entities = new LinkedHashMap<>();
    final DimensionDataStorage dataStorage = new DimensionDataStorage(RegistryAccess.BUILT_IN);
    long gameTime;
    final Difficulty difficulty = Difficulty.NORMAL;

    /** generator: the state of a position nobody has set yet (e.g. a flat world: stone at y 63 and below, air above). */
    public SharedWorld(Function<BlockPos, BlockState> generator) {
        this.generator = generator;
    }

    BlockState get(BlockPos pos) {
        BlockState state = changed.get(pos.asLong());
        return state != null ? state : generator.apply(pos);
    }
}
