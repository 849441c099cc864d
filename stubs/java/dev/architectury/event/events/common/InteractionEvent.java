// Replacement for Architectury's InteractionEvent: block clicks (fired on client and server) and right click in the air.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventResult;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

/**
 * Block right and left clicks return an EventResult that can stop later listeners; the right click
 * in the air returns nothing.
 */
public interface InteractionEvent {
    Event<RightClickBlock> RIGHT_CLICK_BLOCK = Event.of(RightClickBlock.class);
    Event<LeftClickBlock> LEFT_CLICK_BLOCK = Event.of(LeftClickBlock.class);
    Event<ClientRightClickAir> CLIENT_RIGHT_CLICK_AIR = Event.of(ClientRightClickAir.class);

    interface RightClickBlock {
        EventResult click(Player player, InteractionHand hand, BlockPos pos, Direction face);
    }

    interface LeftClickBlock {
        EventResult click(Player player, InteractionHand hand, BlockPos pos, Direction face);
    }

    interface ClientRightClickAir {
        void click(Player player, InteractionHand hand);
    }
}
