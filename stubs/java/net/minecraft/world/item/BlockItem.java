// Stand-in for Minecraft's net.minecraft.world.item.BlockItem: the item of a block; using it on a block places the block.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }

    /** Places the block (its state for placement, with the stack's block-state properties) where the click points.
     *  The server places it in the one shared world; the client view answers success and leaves it to the server. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (context.getLevel().isClientSide) return InteractionResult.SUCCESS;
        BlockPlaceContext place = new BlockPlaceContext(context);
        // Only air is replaced in this stub; Minecraft also places into replaceable blocks such as
        // grass or water.
        if (!place.getLevel().isLoaded(place.getClickedPos()) || !place.getLevel().getBlockState(place.getClickedPos()).isAir()) {
            return InteractionResult.FAIL;
        }
        BlockState state = block.getStateForPlacement(place);
        if (state == null) return InteractionResult.FAIL;
        BlockItemStateProperties props = place.getItemInHand().get(DataComponents.BLOCK_STATE);
        if (props != null) state = props.apply(state);
        place.getLevel().setBlock(place.getClickedPos(), state, Block.UPDATE_ALL);
        Player player = place.getPlayer();
        if (player == null || !player.isCreative()) place.getItemInHand().shrink(1);
        return InteractionResult.CONSUME;
    }

    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }
}
