/*
 * An item that, while right-click is held, fills blocks inside a sphere around a target with a
 * configured block state; all its settings live in the stack's CUSTOM_DATA tag. useOn paints once
 * at the clicked block on the server and starts using the item, while use only starts using it.
 * onUseTick then runs on the server every second tick, picks a target with findTarget according to
 * drawMode, and calls paint. The static accessors read each setting with its default,
 * setClientSettings writes them clamped, and openScreenCallback is the external hook that
 * openSettings calls.
 */
package com.rensavan.mcteunofficial;

import com.rensavan.mcteunofficial.filter.FilterManager;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * ペインター (PainterItem)
 * 右クリックホールド: 対象位置を中心とした球範囲を fillBlock で塗る
 *
 * NBT構造:
 *   fillBlock    : String "mod:name[props]"  デフォルト "minecraft:stone"
 *   rewriteBlock : String "mod:name[props]"  デフォルト "minecraft:air"
 *   fill         : boolean  デフォルト true (airブロックの上書きを有効化)
 *   rewrite      : boolean  デフォルト false (既存ブロックの上書きを有効化)
 *   drawMode     : byte  0=画面ポインタ, 1=手ポインタ (デフォルト0)
 *   size         : int   描画半径 (1~32, デフォルト1)
 */
public final class PainterItem extends Item {

    /** 設定GUI呼び出しフック (未登録時は null) */
    @FunctionalInterface
    public interface OpenScreenCallback { void open(ItemStack stack, InteractionHand hand); }
    /**
     * Set from outside; while it is null, openSettings does nothing.
     */
    public static OpenScreenCallback openScreenCallback = null;

    public PainterItem() {
        super(new Properties().stacksTo(1));
    }

    public static void openSettings(ItemStack stack, InteractionHand hand) {
        if (openScreenCallback != null) openScreenCallback.open(stack, hand);
    }

    // ----------------------------------------------------------------
    // Shift+右クリック: ブロック状態表示 / 通常右クリック: ホールド開始 (サーバー側でtick)
    // ----------------------------------------------------------------

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Player player = ctx.getPlayer();
        // A use with no player in the context is passed on untouched.
        if (player == null) return InteractionResult.PASS;
        if (player.isShiftKeyDown()) {
            // The block state is reported only on the server, so the chat message appears once. A
            // shift-click never starts holding.
            if (!ctx.getLevel().isClientSide) {
                // クリックしたブロックの状態を表示
                BlockState clickedState = ctx.getLevel().getBlockState(ctx.getClickedPos());
                player.sendSystemMessage(Component.literal(clickedState.toString()));
            }
            return InteractionResult.SUCCESS;
        }
        // 通常右クリック: ホールド開始。最初の1回をサーバー側で即時実行。
        if (!ctx.getLevel().isClientSide) {
            // Paints straight away so a single click has an effect without waiting for the first
            // hold tick.
            paint(ctx.getLevel(), ctx.getClickedPos(), ctx.getItemInHand());
        }
        player.startUsingItem(ctx.getHand());
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // 右クリックホールド: startUsingItem→onUseTickへ
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    /** ホールド中、2tickに1回サーバー側で描画を実行する。 */
    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingDuration) {
        if (level.isClientSide) return;
        if (!(entity instanceof Player player)) return;
        // Counts up from the 72000 returned by getUseDuration. For example, remaining 71998 gives
        // elapsed 2, which paints, and 71999 gives 1, which is skipped.
        int elapsed = 72000 - remainingDuration;
        if (elapsed % 2 != 0) return;  // 2tickに1回
        BlockPos target = findTarget(level, player, getDrawMode(stack));
        if (target != null) paint(level, target, stack);
    }

    private static BlockPos findTarget(Level level, Player player, int drawMode) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // Hand mode always returns the block 8 blocks along the look vector, even if that block is
        // air, so the player can paint in midair.
        if (drawMode == 1) {
            // 手ポインタ: 8ブロック先固定
            return BlockPos.containing(eye.add(look.scale(8.0)));
        } else {
            // 画面ポインタ: レイキャスト
            HitResult hit = level.clip(new ClipContext(eye, eye.add(look.scale(128)),
                    ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
            // Screen mode casts a 128-block ray against outline shapes and ignores fluids; a miss
            // returns null, and nothing is painted.
            return hit.getType() == HitResult.Type.BLOCK
                    ? ((BlockHitResult) hit).getBlockPos()
                    : null;
        }
    }

    private static void paint(Level level, BlockPos center, ItemStack stack) {
        // fillBlock/rewriteBlockをBlockStateに変換（失敗時はstone/air）
        BlockState fillState = FilterManager.deserializeBlockState(getFillBlock(stack), "");
        BlockState rewriteState = FilterManager.deserializeBlockState(getRewriteBlock(stack), "");
        if (fillState == null) fillState = Blocks.STONE.defaultBlockState();
        if (rewriteState == null) rewriteState = Blocks.AIR.defaultBlockState();
        boolean fill    = isFillEnabled(stack);
        boolean rewrite = isRewriteEnabled(stack);
        // r = size-1. For example, size 3 gives r=2 and r2=4, so offset (2,0,0) at 4 and (1,1,1)
        // at 3 are painted, but (2,1,0) at 5 is not.
        int r = Math.max(0, getSize(stack) - 1); // size=1→範囲0(1ブロックのみ)
        int r2 = r * r;
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    if (x*x + y*y + z*z > r2) continue;
                    BlockPos pos = center.offset(x, y, z);
                    // Positions in chunks that are not loaded are skipped.
                    if (!level.isLoaded(pos)) continue;
                    BlockState cur = level.getBlockState(pos);
                    // 既存レイヤー: rewriteにマッチするブロックのみfillBlockで置換
                    // airレイヤー: airのブロックをfillBlockで埋める (fillOnly)
                    boolean drawFill = fill && cur.isAir();
                    // rewritable判定: !bedrock && (rewriteStateがairなら全部 || curStateが一致)
                    boolean draw = rewrite && !cur.is(Blocks.BEDROCK)
                            && (rewriteState.isAir() || cur.equals(rewriteState));
                    // With rewrite on and the default air rewriteBlock, every block except bedrock
                    // is replaced, air included. Otherwise only blocks whose state exactly equals
                    // rewriteState are replaced, properties included.
                    if (drawFill || draw) {
                        // UPDATE_CLIENTS without UPDATE_NEIGHBORS, so the change is sent to
                        // clients but neighbouring blocks are not notified.
                        level.setBlock(pos, fillState, Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    /**
     * A long duration keeps the hold going; onUseTick uses this same 72000 to work out the elapsed
     * ticks.
     */
    @Override public int     getUseDuration(ItemStack s, LivingEntity e) { return 72000; }
    @Override public UseAnim getUseAnimation(ItemStack s)           { return UseAnim.NONE; }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("usage.mcteunofficial.painter").withStyle(ChatFormatting.GRAY));
    }

    // ----------------------------------------------------------------
    // NBT accessors
    // ----------------------------------------------------------------

    public static String getFillBlock(ItemStack stack) {
        CompoundTag tag = tag(stack);
        // A missing tag or key gives the defaults, stone here and air for rewriteBlock.
        return (tag != null && tag.contains("fillBlock")) ? tag.getString("fillBlock") : "minecraft:stone";
    }

    public static String getRewriteBlock(ItemStack stack) {
        CompoundTag tag = tag(stack);
        return (tag != null && tag.contains("rewriteBlock")) ? tag.getString("rewriteBlock") : "minecraft:air";
    }

    public static boolean isFillEnabled(ItemStack stack) {
        CompoundTag tag = tag(stack);
        // fill is true unless the key is present and false.
        return (tag == null || !tag.contains("fill")) || tag.getBoolean("fill");
    }

    public static boolean isRewriteEnabled(ItemStack stack) {
        CompoundTag tag = tag(stack);
        // rewrite is false unless the key is present and true, because getBoolean returns false
        // for a missing key.
        return tag != null && tag.getBoolean("rewrite");
    }

    /** 0=画面ポインタ（デフォルト）, 1=手ポインタ（8ブロック固定） */
    public static int getDrawMode(ItemStack stack) {
        CompoundTag tag = tag(stack);
        // A missing byte reads as 0. Stored values outside 0..1 are clamped, so 5 becomes 1.
        return tag != null ? Math.max(0, Math.min(1, tag.getByte("drawMode"))) : 0;
    }

    /** 描画範囲 1~32 (デフォルト1) */
    public static int getSize(ItemStack stack) {
        CompoundTag tag = tag(stack);
        // A stored size outside 1..32 is clamped on read as well as on write.
        return (tag != null && tag.contains("size"))
                ? Math.max(1, Math.min(32, tag.getInt("size"))) : 1;
    }

    /** 設定をスタックのCUSTOM_DATAへ書き込む */
    public static void setClientSettings(ItemStack stack, String fillBlock, String rewriteBlock,
                                         boolean fill, boolean rewrite, int drawMode, int size) {
        // Starts from a copy of the existing tag, so keys this method does not set are kept.
        CompoundTag tag = tag(stack) != null ? tag(stack).copy() : new CompoundTag();
        tag.putString("fillBlock", fillBlock);
        tag.putString("rewriteBlock", rewriteBlock);
        tag.putBoolean("fill", fill);
        tag.putBoolean("rewrite", rewrite);
        tag.putByte("drawMode", (byte) Math.max(0, Math.min(1, drawMode)));
        tag.putInt("size", Math.max(1, Math.min(32, size)));
        // Replaces the whole CUSTOM_DATA component with the updated tag.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    private static CompoundTag tag(ItemStack stack) {
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        // Returns a copy of the data, so editing the result never changes the stack. Returns null
        // when the stack has no CUSTOM_DATA.
        return cd != null ? cd.copyTag() : null;
    }
}
