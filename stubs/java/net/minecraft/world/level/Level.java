// Stand-in for Minecraft's net.minecraft.world.level.Level: one view of the shared world (ServerLevel: server side,
// ClientLevel: client side). Blocks, block entities, entities, rays, explosions and redstone signals.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements LevelReader {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    protected final SharedWorld world;

    protected Level(SharedWorld world, boolean isClientSide) {
        this.world = world;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    /** The one dimension of the stand-in game. */
    public ResourceKey<Level> dimension() {
        return OVERWORLD;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    /** The server running this level; a client view has none. */
    public MinecraftServer getServer() {
        return null;
    }

    public long getGameTime() {
        return world.gameTime;
    }

    public Difficulty getDifficulty() {
        return world.difficulty;
    }

    /** The players seen by this view (the server's or the client's). */
    public abstract List<? extends Player> players();

    // ---- blocks ----

    /** Whether the player may change the block there: no spawn protection (the integrated server has none) and no
     *  world border in the stand-in. */
    public boolean mayInteract(Player player, BlockPos pos) {
        return true;
    }

    public boolean isLoaded(BlockPos pos) {
        // Only y is checked here; Minecraft also rejects x or z of 30,000,000 or more, and
        // unloaded chunks.
        return pos.getY() >= SharedWorld.MIN_Y && pos.getY() <= SharedWorld.MAX_Y;
    }

    @Override
    public boolean hasChunkAt(BlockPos pos) {
        return isLoaded(pos);
    }

    /** Every chunk is loaded. */
    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    /** Loads a chunk: nothing to do, every chunk is loaded. */
    public void getChunk(int chunkX, int chunkZ) {
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Above or below the height range this gives air; Minecraft gives void air there.
        return isLoaded(pos) ? world.get(pos) : Blocks.AIR.defaultBlockState();
    }

    /**
     * Replaces the state. When it changes: the old state's onRemove (which drops the block entity if the block
     * changed), the new state's onPlace (on the server), the new block's entity for an EntityBlock, and with flag 1
     * the neighbours' neighborChanged.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!isLoaded(pos)) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        long key = pos.asLong();
        world.changed.put(key, state);
        old.onRemove(this, pos, state, (flags & 64) != 0);
        if (!isClientSide) state.onPlace(this, pos, old, (flags & 64) != 0);
        if (getBlockState(pos) == state && state.getBlock() instanceof EntityBlock entityBlock
                && !world.blockEntities.containsKey(key)) {
            BlockEntity be = entityBlock.newBlockEntity(pos, state);
            if (be != null) {
                be.setLevel(this);
                world.blockEntities.put(key, be);
            }
        }
        // Neighbours' shapes are never updated here; Minecraft updates them unless flag 16 is set.
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            updateNeighborsAt(pos, old.getBlock());
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (movedByPiston ? 64 : 0));
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return world.blockEntities.get(pos.asLong());
    }

    /** Host side: the stored block entities (a rendered frame draws them). */
    public List<BlockEntity> blockEntities() {
        return new ArrayList<>(world.blockEntities.values());
    }

    public void removeBlockEntity(BlockPos pos) {
        world.blockEntities.remove(pos.asLong());
    }

    /** Tells clients a block changed; both views read one world, so they see it already. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Calls neighborChanged of the six neighbours of pos. */
    public void updateNeighborsAt(BlockPos pos, Block changedBlock) {
        // Goes in Direction order (down, up, north, south, west, east); Minecraft updates west,
        // east, down, up, north, south.
        for (Direction d : Direction.values()) {
            BlockPos neighbor = pos.relative(d);
            getBlockState(neighbor).handleNeighborChanged(this, neighbor, changedBlock, pos, false);
        }
    }

    /** The largest signal that one of the six neighbours sends towards pos. */
    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) {
            BlockPos neighbor = pos.relative(d);
            // Only the neighbour's own signal counts here; Minecraft also counts a solid
            // neighbour's strongest direct input.
            best = Math.max(best, getBlockState(neighbor).getSignal(this, neighbor, d));
        }
        return best;
    }

    /** Walks the ray block by block from its start; the first non-air block is hit on the face the ray entered. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        BlockPos pos = BlockPos.containing(from);
        int x = pos.getX(), y = pos.getY(), z = pos.getZ();
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tDeltaX = dx == 0 ? Double.MAX_VALUE : Math.abs(1 / dx);
        double tDeltaY = dy == 0 ? Double.MAX_VALUE : Math.abs(1 / dy);
        double tDeltaZ = dz == 0 ? Double.MAX_VALUE : Math.abs(1 / dz);
        double tMaxX = dx == 0 ? Double.MAX_VALUE : (stepX > 0 ? (x + 1 - from.x) : (from.x - x)) * tDeltaX;
        double tMaxY = dy == 0 ? Double.MAX_VALUE : (stepY > 0 ? (y + 1 - from.y) : (from.y - y)) * tDeltaY;
        double tMaxZ = dz == 0 ? Double.MAX_VALUE : (stepZ > 0 ? (z + 1 - from.z) : (from.z - z)) * tDeltaZ;
        Direction face = nearest(-dx, -dy, -dz);
        double t = 0;
        while (t <= 1) {
            BlockPos here = new BlockPos(x, y, z);
            if (!getBlockState(here).isAir()) {
                Vec3 at = new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t);
                return new BlockHitResult(at, face, here, t == 0);
            }
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                t = tMaxX;
                tMaxX += tDeltaX;
                x += stepX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY <= tMaxZ) {
                t = tMaxY;
                tMaxY += tDeltaY;
                y += stepY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tMaxZ;
                tMaxZ += tDeltaZ;
                z += stepZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        // The miss face points along the ray here; Minecraft's points back toward the start.
        return BlockHitResult.miss(to, nearest(dx, dy, dz), BlockPos.containing(to));
    }

    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ay >= ax && ay >= az) return y >= 0 ? Direction.UP : Direction.DOWN;
        if (ax >= az) return x >= 0 ? Direction.EAST : Direction.WEST;
        return z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /** A blast at (x, y, z) that removes the blocks within radius, each through its onExplosionHit. */
    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, x, y, z, radius);
        explosion.explode();
        return explosion;
    }

    public enum ExplosionInteraction {
        BLOCK
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        // An entity with a UUID already stored replaces the old one here; Minecraft refuses it and
        // returns false.
        world.entities.put(entity.getUUID(), entity);
        return true;
    }

    /** The entities (and this view's players) whose box meets box, except except, that pass the predicate. */
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> result = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (e != except && e.getBoundingBox().intersects(box) && predicate.test(e)) result.add(e);
        }
        return result;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(box)) {
                T t = type.cast(e);
                if (predicate.test(t)) result.add(t);
            }
        }
        return result;
    }

    /** A stored entity by UUID (null if there is none or it was removed). */
    protected Entity storedEntity(UUID uuid) {
        Entity e = world.entities.get(uuid);
        return e == null || e.isRemoved() ? null : e;
    }

    protected DimensionDataStorage dataStorage() {
        return world.dataStorage;
    }

    /**
     * One tick of the shared world: game time, this view's players and the stored entities tick (removed ones are
     * dropped), then each block entity whose block gives a ticker runs it.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickWorld() {
        world.gameTime++;
        for (Player p : new ArrayList<>(players())) p.tick();
        for (Entity e : new ArrayList<>(world.entities.values())) {
            if (!e.isRemoved()) e.tick();
        }
        world.entities.values().removeIf(Entity::isRemoved);
        for (BlockEntity be : new ArrayList<>(world.blockEntities.values())) {
            BlockState state = getBlockState(be.getBlockPos());
            if (world.blockEntities.get(be.getBlockPos().asLong()) != be
                    || !(state.getBlock() instanceof EntityBlock entityBlock)) continue;
            BlockEntityTicker ticker = entityBlock.getTicker(this, state, be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
        }
    }

    protected List<Entity> allEntities() {
        List<Entity> all = new ArrayList<>(players());
        for (Entity e : world.entities.values()) {
            if (!e.isRemoved()) all.add(e);
        }
        return all;
    }
}
