/*
 * Carries painter settings from the client to the server and applies them to the held item.
 * sendUpdate writes the fields in a fixed order, and handleUpdate reads them back in that same
 * order, so the two must change together. register has to run before packets on UPDATE_ID can be
 * received. The server clamps drawMode and size, then, on the game thread, writes the settings
 * only if the chosen hand still holds a PainterItem.
 */
package com.rensavan.mcteunofficial;

import dev.architectury.networking.NetworkManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * ペインター設定のC2S通信
 * パケット構成:
 *   mainHand(bool) | fillBlock(utf) | rewriteBlock(utf) | fill(bool) | rewrite(bool)
 *   drawMode(byte) | size(varInt)
 * サーバー側で値を範囲内に丸め、手に持ったペインターの CUSTOM_DATA に反映する。
 */
public final class PainterNetwork {

    private static final ResourceLocation UPDATE_ID =
            ResourceLocation.fromNamespaceAndPath("mcteunofficial", "update_painter_item");

    private PainterNetwork() {}

    public static void register() {
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, UPDATE_ID, PainterNetwork::handleUpdate);
    }

    /** クライアント→サーバーへの設定送信 */
    public static void sendUpdate(InteractionHand hand,
                                  String fillBlock, String rewriteBlock,
                                  boolean fill, boolean rewrite,
                                  int drawMode, int size) {
        RegistryFriendlyByteBuf buf = ClientNetworkHelper.createServerboundBuffer();
        // The hand is sent as one boolean, where true means the main hand.
        buf.writeBoolean(hand == InteractionHand.MAIN_HAND);
        // Both block strings are limited to 256 characters, the same limit readUtf uses on the
        // server.
        buf.writeUtf(fillBlock, 256);
        buf.writeUtf(rewriteBlock, 256);
        buf.writeBoolean(fill);
        buf.writeBoolean(rewrite);
        // writeByte keeps only the low 8 bits of the int; the server clamps the result.
        buf.writeByte(drawMode);
        buf.writeVarInt(size);
        NetworkManager.sendToServer(UPDATE_ID, buf);
    }

    /** サーバー側でパケット受信・処理 */
    private static void handleUpdate(RegistryFriendlyByteBuf buf,
                                     NetworkManager.PacketContext ctx) {
        boolean mainHand   = buf.readBoolean();
        String fillBlock   = buf.readUtf(256);
        String rewriteBlock= buf.readUtf(256);
        boolean fill       = buf.readBoolean();
        boolean rewrite    = buf.readBoolean();
        // readByte is signed, so values are clamped to 0..1. For example, 5 becomes 1 and -1
        // becomes 0.
        int drawMode       = Math.max(0, Math.min(1, buf.readByte()));
        int size           = Math.max(1, Math.min(32, buf.readVarInt()));

        // The stack is changed inside queue, which runs the work on the server's game thread and
        // not on the network thread.
        ctx.queue(() -> {
            Player ctxPlayer = ctx.getPlayer();
            if (ctxPlayer instanceof ServerPlayer sp) {
                InteractionHand hand = mainHand ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
                ItemStack stack = sp.getItemInHand(hand);
                // If the hand no longer holds a painter when the task runs, the packet is ignored.
                if (!(stack.getItem() instanceof PainterItem)) return;
                PainterItem.setClientSettings(stack, fillBlock, rewriteBlock, fill, rewrite, drawMode, size);
                // Puts the updated stack back into the same hand slot.
                sp.setItemInHand(hand, stack);
            }
        });
    }
}
