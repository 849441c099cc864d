/*
 * Carries Minesweeper opens from client to server: a left click on a Minesweeper block is
 * cancelled on both sides, and a main-hand click on the client sends the block position as a
 * packet. The server handler checks the player, loaded chunk and distance before passing the
 * position to MinesweeperBlock.openFromPlayer. register installs both the packet receiver and the
 * click hook.
 */
package com.rensavan.mcteunofficial;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.InteractionEvent;
import dev.architectury.networking.NetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class MinesweeperNetwork {

    private static final ResourceLocation OPEN_ID = ResourceLocation.fromNamespaceAndPath("mcteunofficial", "minesweeper_open");

    private MinesweeperNetwork() {
    }

    public static void register() {
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, OPEN_ID, MinesweeperNetwork::handleOpen);
        InteractionEvent.LEFT_CLICK_BLOCK.register((player, hand, pos, face) -> {
            if (!player.level().getBlockState(pos).is(ModBlocks.MINESWEEPER.get())) {
                return EventResult.pass();
            }
            if (player.level().isClientSide() && hand == InteractionHand.MAIN_HAND) {
                sendOpen(pos);
            }
            // Interrupting the event for every Minesweeper block on either side keeps vanilla
            // block breaking from starting; only the client path sends a packet.
            return EventResult.interruptTrue();
        });
    }

    public static void sendOpen(BlockPos pos) {
        RegistryFriendlyByteBuf buf = ClientNetworkHelper.createServerboundBuffer();
        // The position travels as one long from BlockPos.asLong and is unpacked by BlockPos.of in
        // handleOpen.
        buf.writeLong(pos.asLong());
        NetworkManager.sendToServer(OPEN_ID, buf);
    }

    private static void handleOpen(RegistryFriendlyByteBuf buf, NetworkManager.PacketContext context) {
        BlockPos pos = BlockPos.of(buf.readLong());
        // The checks and the open run inside context.queue, which runs them on the game thread
        // rather than the network thread.
        context.queue(() -> {
            Player contextPlayer = context.getPlayer();
            if (!(contextPlayer instanceof ServerPlayer player)) return;
            if (!player.serverLevel().hasChunkAt(pos)) return;
            // A squared distance of 100 limits opens to cells whose centre is within 10 blocks of
            // the player.
            if (player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) > 100.0D) return;
            BlockState state = player.serverLevel().getBlockState(pos);
            Block block = state.getBlock();
            if (block instanceof MinesweeperBlock minesweeper) {
                minesweeper.openFromPlayer(player.serverLevel(), pos, player);
            }
        });
    }
}
