/*
 * Runs a Minesweeper game on a flat rectangle of these blocks, where each block's TYPE value
 * encodes its cell: 0 to 8 is an opened cell showing its adjacent-mine count, 10 and 11 are
 * unopened safe and mine cells, and 12 and 13 are those cells flagged. A server-side left click
 * goes through openFromPlayer, which either flood-opens safe cells inside the board found by
 * findBoard or detonates a mine, while using the block toggles a flag. A win check follows each
 * flag toggle directly and each open two ticks later via MinesweeperScheduler; a finished board
 * turns into gold and diamond blocks.
 */
package com.rensavan.mcteunofficial;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public final class MinesweeperBlock extends Block implements EntityBlock {

    /**
     * Opened cells store 0 to 8, the count of mines among their eight neighbours, and the
     * constants below take 10 to 13, so this class never sets 9.
     */
    public static final IntegerProperty TYPE = IntegerProperty.create("type", 0, 13);
    public static final int NONE = 10;
    public static final int MINE = 11;
    public static final int NONE_FLAG = 12;
    public static final int MINE_FLAG = 13;

    public MinesweeperBlock(BlockBehaviour.Properties settings) {
        super(settings);
        // Placed blocks default to an unopened safe cell.
        registerDefaultState(stateDefinition.any().setValue(TYPE, NONE));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TYPE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MinesweeperBlockEntity(pos, state);
    }

    @Override
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Zero progress stops mining from ever wearing the block down, so a left click acts only
        // as an open through attack.
        return 0.0f;
    }

    @Override
    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
        if (!level.isClientSide) openFromPlayer(level, pos, player);
    }

    /**
     * Re-reads the state at pos rather than taking one from the caller, since the network handler
     * also enters here; flagged and already opened cells do nothing.
     */
    public void openFromPlayer(Level level, BlockPos pos, Player player) {
        if (level.isClientSide) return;
        BlockState state = level.getBlockState(pos);
        if (!state.is(this)) return;
        int type = state.getValue(TYPE);
        if (type == NONE) {
            BoardBounds board = findBoard(level, pos);
            open(level, pos, board);
            // The board bounds are computed before opening and captured by the deferred check;
            // schedule drops the check when the server is null.
            MinesweeperScheduler.schedule(player.getServer(), () -> checkWin(level, board, player));
        } else if (type == MINE) {
            // Opening an unflagged mine makes a power 4 explosion at the block centre credited to
            // the player, which can reach onExplosionHit on nearby mine cells.
            level.explode(player, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D,
                4.0F, Level.ExplosionInteraction.BLOCK);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        toggleFlag(state, level, pos, player);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        toggleFlag(state, level, pos, player);
        // Returns a side-aware success so the client also treats the click as handled, while
        // toggleFlag changes the cell only on the server.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    private void toggleFlag(BlockState state, Level level, BlockPos pos, Player player) {
        if (level.isClientSide) return;
        int type = state.getValue(TYPE);
        // 10 and 12 swap and 11 and 13 swap; opened cells keep their value, so using them only
        // reruns the win check.
        int next = switch (type) {
            case NONE -> NONE_FLAG;
            case MINE -> MINE_FLAG;
            case NONE_FLAG -> NONE;
            case MINE_FLAG -> MINE;
            default -> type;
        };
        if (next != type) {
            level.setBlock(pos, state.setValue(TYPE, next), Block.UPDATE_CLIENTS);
        }
        // The check runs after every toggle because flagging the last mine can be the move that
        // completes a board.
        checkWin(level, findBoard(level, pos), player);
    }

    @Override
    protected void onExplosionHit(BlockState state, Level level, BlockPos pos, Explosion explosion,
                                  BiConsumer<ItemStack, BlockPos> dropConsumer) {
        boolean chainedMine = state.getValue(TYPE) == MINE || state.getValue(TYPE) == MINE_FLAG;
        super.onExplosionHit(state, level, pos, explosion, dropConsumer);
        // Flagged and unflagged mines both chain: each one caught in a blast sets off its own
        // power 4 explosion with no source entity.
        if (chainedMine && !level.isClientSide) {
            level.explode(null, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D,
                4.0F, Level.ExplosionInteraction.BLOCK);
        }
    }

    /**
     * Breadth-first open: each reached unopened safe cell inside the board gets its neighbour mine
     * count, and only cells whose count is zero enqueue their eight same-level neighbours. Flags,
     * mines and opened cells stop the spread; visited and the 100000 cap bound the work. Example:
     * a zero cell beside a cell touching two mines opens that cell as 2, which then spreads no
     * further.
     */
    private void open(Level level, BlockPos start, BoardBounds board) {
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        queue.add(start);
        while (!queue.isEmpty() && visited.size() < 100000) {
            BlockPos pos = queue.removeFirst();
            if (!visited.add(pos) || !board.contains(pos)) continue;
            BlockState state = level.getBlockState(pos);
            if (!state.is(this) || state.getValue(TYPE) != NONE) continue;

            int mines = countAdjacentMines(level, pos, board);
            level.setBlock(pos, state.setValue(TYPE, mines), Block.UPDATE_CLIENTS);
            if (mines == 0) {
                for (int x = -1; x <= 1; x++) {
                    for (int z = -1; z <= 1; z++) {
                        if (x != 0 || z != 0) queue.add(pos.offset(x, 0, z));
                    }
                }
            }
        }
    }

    /**
     * The loop also visits the centre, which is NONE when open calls this and so never adds to the
     * count; positions off the board are ignored.
     */
    private int countAdjacentMines(Level level, BlockPos center, BoardBounds board) {
        int count = 0;
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                BlockPos pos = center.offset(x, 0, z);
                if (!board.contains(pos)) continue;
                BlockState state = level.getBlockState(pos);
                if (state.is(this)) {
                    int type = state.getValue(TYPE);
                    if (type == MINE || type == MINE_FLAG) count++;
                }
            }
        }
        return count;
    }

    /**
     * The board is complete only when every position in the rectangle holds this block and each is
     * either opened (0 to 8) or a flagged mine; a missing block, unopened safe cell, unflagged
     * mine or flag on a safe cell keeps it incomplete. A complete board turns opened cells into
     * gold blocks and flagged mines into diamond blocks, then messages the player.
     */
    private void checkWin(Level level, BoardBounds board, Player player) {
        boolean complete = true;
        // Testing complete in the outer condition ends the scan after an inner break.
        for (int x = board.minX; x <= board.maxX && complete; x++) {
            for (int z = board.minZ; z <= board.maxZ; z++) {
                BlockState state = level.getBlockState(new BlockPos(x, board.y, z));
                if (!state.is(this)) {
                    complete = false;
                    break;
                }
                int type = state.getValue(TYPE);
                if (type == NONE || type == MINE || type == NONE_FLAG) {
                    complete = false;
                    break;
                }
            }
        }
        if (!complete) return;

        for (int x = board.minX; x <= board.maxX; x++) {
            for (int z = board.minZ; z <= board.maxZ; z++) {
                BlockPos pos = new BlockPos(x, board.y, z);
                BlockState state = level.getBlockState(pos);
                // Reading TYPE without a block check relies on the first pass having found this
                // block at every position.
                int type = state.getValue(TYPE);
                if (type >= 0 && type <= 8) {
                    level.setBlock(pos, Blocks.GOLD_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
                } else if (type == MINE_FLAG) {
                    level.setBlock(pos, Blocks.DIAMOND_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
        player.sendSystemMessage(Component.translatable(
            "message.mcteunofficial.minesweeper.clear"));
    }

    /**
     * An initialized block entity supplies the X and Z rectangle, with Y from the clicked cell.
     * Otherwise a four-way flood fill over connected cells on the same level builds their bounding
     * box, which for an irregular group also covers positions that are not cells.
     */
    private BoardBounds findBoard(Level level, BlockPos start) {
        if (level.getBlockEntity(start) instanceof MinesweeperBlockEntity cell && cell.isInitialized()) {
            return new BoardBounds(cell.minX(), cell.maxX(), start.getY(), cell.minZ(), cell.maxZ());
        }
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        queue.add(start);
        int minX = start.getX(), maxX = start.getX(), minZ = start.getZ(), maxZ = start.getZ();
        while (!queue.isEmpty() && visited.size() < 100000) {
            BlockPos pos = queue.removeFirst();
            // Rejected positions are still marked visited, so each is tested once, and the 100000
            // cap bounds the search.
            if (!visited.add(pos) || pos.getY() != start.getY() || !level.getBlockState(pos).is(this)) continue;
            minX = Math.min(minX, pos.getX());
            maxX = Math.max(maxX, pos.getX());
            minZ = Math.min(minZ, pos.getZ());
            maxZ = Math.max(maxZ, pos.getZ());
            queue.add(pos.north());
            queue.add(pos.south());
            queue.add(pos.east());
            queue.add(pos.west());
        }
        return new BoardBounds(minX, maxX, start.getY(), minZ, maxZ);
    }

    /**
     * Inclusive rectangle on one Y level; contains clips both the flood open and the mine count to
     * the board.
     */
    private record BoardBounds(int minX, int maxX, int y, int minZ, int maxZ) {
        boolean contains(BlockPos pos) {
            return pos.getY() == y && pos.getX() >= minX && pos.getX() <= maxX
                && pos.getZ() >= minZ && pos.getZ() <= maxZ;
        }
    }
}
