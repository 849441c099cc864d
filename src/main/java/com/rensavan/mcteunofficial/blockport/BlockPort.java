/*
 * Defines a redstone port block whose single POWER property (0–15) plays one of two roles, fixed
 * by its PortType. An IN port is a signal source: each server-side right-click raises POWER by
 * one, wrapping after 15, and the signal methods emit that level. An OUT port emits nothing. When
 * placed, and on every neighbor change, it reads the strongest incoming signal and stores it in
 * POWER, where getPowerLevel exposes it. All state lives in the block state.
 */
package com.rensavan.mcteunofficial.blockport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * I/O BlockPort ブロック。
 *
 * IN  : ユーザーが右クリックで 0〜15 にレベルを設定。設定値がレッドストン信号として伝播する。
 * OUT : 周囲から入力されたレッドストン信号の強さを POWER に保存する。
 *
 * BlockEntity なし（永続データは持たない）。
 */
public class BlockPort extends Block {

    /**
     * Shared by both port types; IN uses it as its output level and OUT as the last input level it
     * recorded.
     */
    public static final IntegerProperty POWER = IntegerProperty.create("power", 0, 15);

    /**
     * Fixed at construction, so one registered block is always IN or always OUT.
     */
    private final PortType portType;

    public BlockPort(Properties props, PortType portType) {
        super(props);
        this.portType = portType;
        registerDefaultState(this.stateDefinition.any().setValue(POWER, 0));
    }

    public PortType getPortType() { return portType; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWER);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // A newly placed port always starts at 0; OUT corrects this right after placement through
        // onPlace.
        return this.defaultBlockState().setValue(POWER, 0);
    }

    // IN: レッドストン信号を出力する
    @Override
    public boolean isSignalSource(BlockState state) {
        return portType == PortType.IN;
    }

    @Override
    public int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        if (portType == PortType.IN) {
            // The same level goes out on every side, because direction is not consulted.
            return state.getValue(POWER);
        }
        return 0;
    }

    @Override
    public int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        if (portType == PortType.IN) {
            // Returning the level as direct power too lets a solid block touching an IN port pass
            // the signal on.
            return state.getValue(POWER);
        }
        return 0;
    }

    /** 右クリックで POWER を 0〜15 で循環。 */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // PASS lets the click fall through to other handling instead of consuming it on an OUT
        // port.
        if (portType != PortType.IN) return InteractionResult.PASS;
        // The client only reports success; the value changes on the server and reaches the client
        // through setBlock.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Example: POWER 14 becomes 15, and 15 wraps to 0.
        int next = (state.getValue(POWER) + 1) % 16;
        level.setBlock(pos, state.setValue(POWER, next), Block.UPDATE_ALL);
        level.updateNeighborsAt(pos, this);
        return InteractionResult.SUCCESS;
    }

    /** OUT: 設置したときも、すでに入力されているレッドストン信号を POWER に保存する。 */
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Reuses the neighbor logic so an OUT port records a signal that is already present when
        // it is placed; for IN it returns at once.
        neighborChanged(state, level, pos, this, pos, movedByPiston);
    }

    /** OUT: レッドストン信号が外部から入力されたときに POWER に保存する。 */
    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos,
                                Block neighborBlock,
                                BlockPos neighborPos, boolean movedByPiston) {
        if (portType != PortType.OUT) return;
        if (level.isClientSide()) return;
        // Takes the strongest signal reaching the block from any side, 0 to 15.
        int signal = level.getBestNeighborSignal(pos);
        // Writing only on change avoids block updates when the input is unchanged.
        if (signal != state.getValue(POWER)) {
            level.setBlock(pos, state.setValue(POWER, signal), Block.UPDATE_CLIENTS);
        }
    }

    public int getPowerLevel(BlockState state) {
        return state.getValue(POWER);
    }
}
