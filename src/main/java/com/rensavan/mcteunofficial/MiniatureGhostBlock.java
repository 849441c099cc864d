/*
 * Defines the invisible placeholder block that fills every cell of a placed miniature, with one
 * master cell whose block entity holds the miniature's data. On the client, a right-click builds
 * an item copy from the master's data and opens the adjustment screen, and pick-block returns the
 * same copy. Breaking any cell runs destroyMiniature from onRemove. That method removes every cell
 * the master lists, discards the linked entity and deletes the saved world record. Unless a
 * creative break was flagged, it also drops the item at the master. Two static flags carry state
 * between these calls: one blocks re-entry while cells are removed, and the other carries the
 * creative flag from playerWillDestroy to the removal.
 */
package com.rensavan.mcteunofficial;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class MiniatureGhostBlock extends BaseEntityBlock {

    /**
     * Codec built from the one-argument properties constructor and returned by codec().
     */
    public static final MapCodec<MiniatureGhostBlock> CODEC =
            simpleCodec(MiniatureGhostBlock::new);

    /**
     * State property ranging from 0 to 15. It is registered in createBlockStateDefinition and set
     * to 0 in the default state, and no method in this class changes it.
     */
    public static final IntegerProperty LIGHT_LEVEL = IntegerProperty.create("light_level", 0, 15);

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    public MiniatureGhostBlock(BlockBehaviour.Properties props) {
        super(props);
        this.registerDefaultState(
                this.stateDefinition.any().setValue(LIGHT_LEVEL, 0)
        );
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(LIGHT_LEVEL);
    }

    /**
     * Re-entry guard that is true only while destroyMiniature removes cells, so onRemove on those
     * cells skips starting another teardown. Being static, it is shared by every instance and
     * every level.
     */
    private static boolean destroying = false;

    // クリエイティブプレイヤーによる破壊を追跡する（playerWillDestroy でセット、destroyMiniature と onRemove でクリア）
    private static boolean creativeDestroyPending = false;

    @Override
    public BlockEntity newBlockEntity(
            BlockPos pos, BlockState state) {
        return new MiniatureGhostBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T>
    getTicker(Level level, BlockState state,
              BlockEntityType<T> type) {
        // Null means no ticker on either side, so these block entities are never ticked.
        return null;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // 実際の描画は BlockEntityRenderer が担当。
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    // 形状はフルブロック。
    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return Shapes.block();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Only the client acts, and only when a screen callback is installed. The return value is
        // SUCCESS on the client and CONSUME on the server, so the click is consumed on both sides.
        if (level.isClientSide && MiniatureItem.openScreenCallback != null) {
            // 右クリック → ミニチュア調整GUIを直接開く
            ItemStack stack = getCloneItemStack(level, pos, state);
            // When no miniature id is stored, getCloneItemStack falls back to the default clone
            // item, and this type check stops the screen from opening in that case.
            if (stack.getItem() instanceof MiniatureItem) {
                MiniatureItem.openScreenCallback.open(stack, player.getUsedItemHand());
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        // The master is found through this cell's stored master position; if that position holds
        // no ghost block entity, the clicked cell's own data is used instead.
        if (level.getBlockEntity(pos) instanceof MiniatureGhostBlockEntity gbe) {
            BlockPos masterPos = gbe.getMasterPos();
            MiniatureGhostBlockEntity master =
                    level.getBlockEntity(masterPos) instanceof MiniatureGhostBlockEntity m ? m : gbe;
            String uuid = master.getMiniatureUuid();
            String name = master.getMiniatureName();
            // The tag uses the same keys that destroyMiniature writes for drops, so a picked item
            // and a dropped item carry identical fields.
            if (uuid != null && !uuid.isEmpty()) {
                ItemStack stack = new ItemStack(ModItems.MINIATURE_ITEM.get());
                CompoundTag tag = new CompoundTag();
                tag.putString("miniatureId", uuid);
                tag.putString("miniatureName", name != null ? name : "Miniature");
                tag.putFloat("scale", master.getScale());
                tag.putFloat("brightness", master.getEntityBrightness());
                tag.putBoolean("emissive", master.isEmissive());
                stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                return stack;
            }
            // UUID がない場合は通常のクローン処理
            return super.getCloneItemStack(level, pos, state);
        }
        return super.getCloneItemStack(level, pos, state);
    }

    /**
     * playerWillDestroy はプレイヤーが実際にブロックをブレイクする直前に呼ばれる。
     * クリエイティブかどうかをここで記録し、destroyMiniature() でのドロップ判定に使う。
     */
    @Override
    public BlockState playerWillDestroy(
            Level level,
            BlockPos pos,
            BlockState state,
            Player player
    ) {
        if (!level.isClientSide) {
            // Recorded on the server before the block is removed, so the onRemove →
            // destroyMiniature call that follows can skip the drop for creative breaks.
            creativeDestroyPending = player.isCreative();
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos,
                         BlockState newState, boolean moved) {
        // ゴースト同士の置き換え（newState もゴースト）や連鎖破壊中はスキップ
        if (!level.isClientSide && !newState.is(this) && !destroying) {
            // Runs before super.onRemove, so this cell's block entity still exists and its master
            // position can be read.
            destroyMiniature(level, pos);
            creativeDestroyPending = false; // 早期 return した場合も記録を残さない
        }
        // The base call runs in every case; it removes this cell's block entity because the block
        // is changing.
        super.onRemove(state, level, pos, newState, moved);
    }

    /**
     * ミニチュアオブジェクトを完全に破壊する。
     * 全部分ゴーストブロックを除去し、Master エンティティを消す。
     * anyGhostPos はいずれかのゴーストブロック位置で OK（Master を BE 経由で見つける）。
     * ドロップはサーバーが直接生成する。
     * クリエイティブ以外ならアイテムをワールドにドロップ、クリエイティブならドロップなし。
     */
    static void destroyMiniature(Level level, BlockPos anyGhostPos) {
        // 自己再帰（他ゴーストへの removeBlock → onRemove 連鎖）を防ぐ。
        if (destroying) return;

        // If this cell or the master has no ghost block entity, teardown stops here and
        // creativeDestroyPending stays set until onRemove clears it.
        if (!(level.getBlockEntity(anyGhostPos) instanceof MiniatureGhostBlockEntity be)) {
            return;
        }

        BlockPos masterPos = be.getMasterPos();
        if (!(level.getBlockEntity(masterPos) instanceof MiniatureGhostBlockEntity master)) {
            return;
        }
        // The list is copied before any cell, including the master, is removed. An empty list
        // means nothing is torn down and no item drops.
        List<BlockPos> positions = new ArrayList<>(master.getAllPositions());
        if (positions.isEmpty()) return;

        // ドロップ用データを先にキャプチャ（エンティティ破棄後は失われるため）
        String miniUuid = master.getMiniatureUuid();
        String miniName = master.getMiniatureName();
        UUID entityUuid = master.getEntityUuid();
        // The teardown counts as creative if playerWillDestroy flagged a creative player or a
        // server edit operation reports creative mode. The flag is cleared at once so it applies
        // to one teardown only.
        boolean isCreative = creativeDestroyPending || ServerEditContext.isCreativeModeOperation();
        creativeDestroyPending = false;
        // MiniatureEntity が存在する場合はそちらの最新値を優先
        float dropScale = master.getScale();
        float dropBrightness = master.getEntityBrightness();
        boolean dropEmissive = master.isEmissive();
        // The entity lookup by UUID is only possible on a server level; elsewhere, or when the
        // entity is gone, the master's stored values are kept.
        if (entityUuid != null && level instanceof ServerLevel sl
                && sl.getEntity(entityUuid) instanceof MiniatureEntity miniEntity) {
            dropScale = miniEntity.getEntityScale();
            dropBrightness = miniEntity.getBrightness();
            dropEmissive = miniEntity.isEmissive();
        }

        // ゴーストブロックを全て除去（自己再帰防止フラグをセット）
        destroying = true;
        try {
            for (BlockPos p : positions) {
                // Only cells that still hold the ghost block are removed, so the cell whose break
                // triggered this, already replaced, is left alone. Each removeBlock fires
                // onRemove, which does nothing more because destroying is true.
                if (level.getBlockState(p).is(ModBlocks.MINIATURE_GHOST.get())) {
                    level.removeBlock(p, false);
                }
            }
        } finally {
            // Reset in finally, so an exception during removal cannot leave every later break
            // skipped.
            destroying = false;
        }

        // Master エンティティを破棄
        if (entityUuid != null && level instanceof ServerLevel sl) {
            Entity ent = sl.getEntity(entityUuid);
            if (ent != null) ent.discard();
        }

        // MiniatureWorldData から対応エントリを削除
        if (level instanceof ServerLevel serverLevel) {
            // The world record is keyed by the master position, which was captured before the
            // master's block entity was removed.
            MiniatureWorldData.get(serverLevel).removePlacedAndCleanup(masterPos);
        }

        // クリエイティブ以外の場合: Master 位置にアイテムをドロップ
        if (!isCreative && miniUuid != null && !miniUuid.isEmpty()) {
            ItemStack stack = new ItemStack(ModItems.MINIATURE_ITEM.get());
            CompoundTag tag = new CompoundTag();
            tag.putString("miniatureId", miniUuid);
            tag.putString("miniatureName", miniName != null ? miniName : "Miniature");
            tag.putFloat("scale", dropScale);
            tag.putFloat("brightness", dropBrightness);
            tag.putBoolean("emissive", dropEmissive);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

            // The drop is centred in the master's cell: a master at (10, 64, -3) drops at (10.5,
            // 64.5, -2.5).
            ItemEntity drop = new ItemEntity(level,
                    masterPos.getX() + 0.5, masterPos.getY() + 0.5, masterPos.getZ() + 0.5, stack);
            drop.setDefaultPickUpDelay();
            level.addFreshEntity(drop);
        }
    }

    /**
     * ドロップを完全に空リストにする。
     * ドロップは destroyMiniature() 内でサーバーが直接生成する。
     */
    @Override
    public List<ItemStack> getDrops(
            BlockState state,
            LootParams.Builder builder) {
        // Empty for every state, so the loot system adds nothing next to the item that
        // destroyMiniature spawns.
        return List.of();
    }
}
