/*
 * Registers the /mcte command tree. clear drops the player's server-side selection. minesweeper
 * reads the selection from SelectionNetwork, checks that it is complete, one block tall and at
 * most a million cells, then replaces each cell with a minesweeper block. Each cell is a mine with
 * chance 1/difficulty, and its block entity is told the x/z bounds of the board.
 */
package com.rensavan.mcteunofficial;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.architectury.event.events.common.CommandRegistrationEvent;

import java.util.Random;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.block.Block;

public final class MCTECommands {

    private MCTECommands() {}

    public static void register() {
        CommandRegistrationEvent.EVENT.register((dispatcher, registry, selection) -> {
            // Only minesweeper requires permission level 2; clear has no such check. Running
            // minesweeper without an argument passes 0, which means the default for the world's
            // difficulty.
            LiteralArgumentBuilder<CommandSourceStack> minesweeper = Commands.literal("minesweeper")
                .requires(source -> source.hasPermission(2))
                .executes(ctx -> createMinesweeper(ctx.getSource().getPlayerOrException(), 0))
                .then(Commands.argument("difficulty", IntegerArgumentType.integer(1, 1000))
                    .executes(ctx -> createMinesweeper(ctx.getSource().getPlayerOrException(),
                        IntegerArgumentType.getInteger(ctx, "difficulty"))));

            dispatcher.register(Commands.literal("mcte")
                .then(Commands.literal("clear")
                    .executes(ctx -> {
                        ServerPlayer player = ctx.getSource().getPlayerOrException();
                        SelectionNetwork.clearServerSelection(player);
                        return 1;
                    }))
                .then(minesweeper));
        });
    }

    private static int createMinesweeper(ServerPlayer player, int requestedDifficulty) {
        SelectionNetwork.ServerSelection selection = SelectionNetwork.getServerSelection(player);
        if (selection == null || selection.pos1() == null || selection.pos2() == null) {
            player.sendSystemMessage(Component.translatable("message.mcteunofficial.minesweeper.select"));
            return 0;
        }

        // For example, on NORMAL with no argument, difficulty is 7, so each cell is a mine about
        // one time in seven.
        int difficulty = requestedDifficulty > 0 ? requestedDifficulty : defaultDifficulty(player.level().getDifficulty());
        BlockPos a = selection.pos1();
        BlockPos b = selection.pos2();
        int minX = Math.min(a.getX(), b.getX());
        int maxX = Math.max(a.getX(), b.getX());
        int minY = Math.min(a.getY(), b.getY());
        int maxY = Math.max(a.getY(), b.getY());
        int minZ = Math.min(a.getZ(), b.getZ());
        int maxZ = Math.max(a.getZ(), b.getZ());

        // The board must be a single layer, since the cells only store x/z bounds.
        if (minY != maxY) {
            player.sendSystemMessage(Component.translatable("message.mcteunofficial.minesweeper.one_layer"));
            return 0;
        }

        // Computed as a long so that a huge selection cannot overflow int before the limit check.
        long size = (long) (maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1);
        if (size > 1_000_000) {
            player.sendSystemMessage(Component.translatable("message.mcteunofficial.minesweeper.too_large"));
            return 0;
        }

        ServerLevel level = player.serverLevel();
        Random random = new Random();
        int mines = 0;

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    // nextInt(difficulty) == 0 has chance 1/difficulty; difficulty 1 makes every
                    // cell a mine.
                    boolean mine = random.nextInt(difficulty) == 0;
                    if (mine) mines++;
                    BlockPos pos = new BlockPos(x, y, z);
                    level.setBlock(
                        pos,
                        ModBlocks.MINESWEEPER.get()
                            .defaultBlockState()
                            .setValue(MinesweeperBlock.TYPE, mine ? MinesweeperBlock.MINE : MinesweeperBlock.NONE),
                        Block.UPDATE_CLIENTS
                    );
                    // The block entity exists only after setBlock has placed the block, so the
                    // board bounds are set right after.
                    if (level.getBlockEntity(pos) instanceof MinesweeperBlockEntity cell) {
                        cell.setBoard(minX, maxX, minZ, maxZ);
                    }
                }
            }
        }

        player.sendSystemMessage(Component.translatable("message.mcteunofficial.minesweeper.created", size, mines));
        // Returns the cell count; the clamp cannot trigger here because size has already been
        // checked to be at most 1,000,000.
        return (int) Math.min(Integer.MAX_VALUE, size);
    }

    /**
     * A harder world gives a smaller divisor and therefore more mines, from 1/9 on PEACEFUL to 1/6
     * on HARD.
     */
    private static int defaultDifficulty(Difficulty difficulty) {
        return switch (difficulty) {
            case PEACEFUL -> 9;
            case EASY -> 8;
            case NORMAL -> 7;
            case HARD -> 6;
        };
    }
}
