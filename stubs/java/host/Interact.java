// Part of the stand-in host: the player's hands and look - aim, right click (use / hold-use), left click (attack),
// breaking and picking a block - done the way the client and then the integrated server do them.
package host;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.client.ClientRawInputEvent;
import dev.architectury.event.events.common.InteractionEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import static host.HostRunner.level;
import static host.HostRunner.mc;
import static host.HostRunner.player;
import static host.HostRunner.serverPlayer;

final class Interact {
    private Interact() {
    }

    /** The game's pick: the block the player looks at within reach (5 in creative, 4.5 otherwise). */
    static void updateHitResult() {
        Vec3 eye = player.getEyePosition();
        double reach = player.isCreative() ? 5.0 : 4.5;
        mc.hitResult = mc.level.clip(new ClipContext(eye, eye.add(player.getViewVector(1f).scale(reach)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
    }

    static BlockHitResult aimed() {
        return mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK ? hit : null;
    }

    /** Turns to look at the centre of the block's face, then prints the targeted block as the debug screen does. */
    static void aim(BlockPos pos, String face) {
        Direction d = Direction.valueOf(face.toUpperCase());
        Vec3 eye = player.getEyePosition();
        double dx = pos.getX() + 0.5 + d.getStepX() * 0.5 - eye.x;
        double dy = pos.getY() + 0.5 + d.getStepY() * 0.5 - eye.y;
        double dz = pos.getZ() + 0.5 + d.getStepZ() * 0.5 - eye.z;
        player.setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
        player.setXRot((float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        updateHitResult();
        BlockHitResult hit = aimed();
        if (hit == null) {
            System.out.println("Targeted Block: none");
        } else {
            BlockPos p = hit.getBlockPos();
            System.out.println("Targeted Block: " + p.getX() + ", " + p.getY() + ", " + p.getZ() + " "
                    + BuiltInRegistries.BLOCK.getKey(level.getBlockState(p).getBlock()) + " (" + hit.getDirection().getName() + ")");
        }
    }

    /** Right button: pressed, held for holdTicks ticks, released; a plain click lets one tick pass after it. */
    static void use(int holdTicks) throws InterruptedException {
        if (mc.screen != null) return;
        if (ClientRawInputEvent.MOUSE_CLICKED_PRE.invoker().mouseClicked(mc, 1, 1, 0).interruptsFurtherEvaluation()) {
            HostRunner.tick(Math.max(1, holdTicks));
            return;
        }
        startUseItem();
        HostRunner.tick(holdTicks);
        player.stopUsingItem();
        serverPlayer.stopUsingItem();
        if (holdTicks == 0) HostRunner.tick(1);
    }

    private static void startUseItem() {
        for (InteractionHand hand : InteractionHand.values()) {
            BlockHitResult hit = aimed();
            if (hit != null) {
                EventResult event = InteractionEvent.RIGHT_CLICK_BLOCK.invoker().click(player, hand, hit.getBlockPos(), hit.getDirection());
                if (event.interruptsFurtherEvaluation()) return;
                InteractionResult result = useItemOn(player, hand, hit);
                if (!InteractionEvent.RIGHT_CLICK_BLOCK.invoker().click(serverPlayer, hand, hit.getBlockPos(), hit.getDirection())
                        .interruptsFurtherEvaluation()) {
                    useItemOn(serverPlayer, hand, hit);
                }
                if (result.consumesAction() || result == InteractionResult.FAIL) return;
            }
            ItemStack stack = player.getItemInHand(hand);
            if (stack.isEmpty()) {
                if (hit == null) InteractionEvent.CLIENT_RIGHT_CLICK_AIR.invoker().click(player, hand);
                continue;
            }
            InteractionResult result = useItem(player, hand);
            useItem(serverPlayer, hand);
            if (result.consumesAction()) return;
        }
    }

    /** The block's use (with the item, then without), then the item's useOn - on the player's side. */
    static InteractionResult useItemOn(Player p, InteractionHand hand, BlockHitResult hit) {
        Level side = p.level();
        BlockState state = side.getBlockState(hit.getBlockPos());
        ItemStack stack = p.getItemInHand(hand);
        boolean bypass = p.isShiftKeyDown() && !(p.getMainHandItem().isEmpty() && p.getOffhandItem().isEmpty());
        if (!bypass) {
            ItemInteractionResult r = state.useItemOn(stack, side, p, hand, hit);
            if (r.result().consumesAction()) return r.result();
            if (r == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult r2 = state.useWithoutItem(side, p, hit);
                if (r2.consumesAction()) return r2;
            }
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        return stack.getItem().useOn(new UseOnContext(p, hand, hit));
    }

    private static InteractionResult useItem(Player p, InteractionHand hand) {
        ItemStack stack = p.getItemInHand(hand);
        InteractionResultHolder<ItemStack> r = stack.getItem().use(p.level(), p, hand);
        if (r.getObject() != stack) p.setItemInHand(hand, r.getObject());
        return r.getResult();
    }

    /** Left button on the aimed block: LEFT_CLICK_BLOCK (client, then server), then the block's attack on the server. */
    static void attack() throws InterruptedException {
        BlockHitResult hit = aimed();
        if (hit == null || mc.screen != null) return;
        BlockPos pos = hit.getBlockPos();
        if (InteractionEvent.LEFT_CLICK_BLOCK.invoker().click(player, InteractionHand.MAIN_HAND, pos, hit.getDirection())
                .interruptsFurtherEvaluation()
                || InteractionEvent.LEFT_CLICK_BLOCK.invoker().click(serverPlayer, InteractionHand.MAIN_HAND, pos, hit.getDirection())
                .interruptsFurtherEvaluation()) {
            HostRunner.tick(1);
            return;
        }
        level.getBlockState(pos).attack(level, pos, serverPlayer);
        HostRunner.tick(1);
    }

    /** The player breaks the aimed block on the server: playerWillDestroy, then removal. */
    static void breakBlock() {
        BlockHitResult hit = aimed();
        if (hit == null) return;
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        // The game's server also runs the block's destroy after removal and, outside creative,
        // playerDestroy for the drops; here only these two steps run.
        state.getBlock().playerWillDestroy(level, pos, state, serverPlayer);
        level.removeBlock(pos, false);
    }

    /** Middle button: the aimed block's clone stack goes to the main hand. */
    static void pickBlock() {
        BlockHitResult hit = aimed();
        if (hit == null) return;
        BlockState state = mc.level.getBlockState(hit.getBlockPos());
        ItemStack stack = state.getBlock().getCloneItemStack(mc.level, hit.getBlockPos(), state);
        if (!stack.isEmpty()) player.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }
}
