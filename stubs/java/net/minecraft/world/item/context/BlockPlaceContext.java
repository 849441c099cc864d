// Stand-in for Minecraft's net.minecraft.world.item.context.BlockPlaceContext: where a block item places its block -
// the clicked block when it is air, else the block in front of the clicked face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos placePos;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        BlockPos clicked = getHitResult().getBlockPos();
        // Only air is reused here; Minecraft reuses any replaceable block.
        this.placePos = getLevel().getBlockState(clicked).isAir() ? clicked : clicked.relative(getHitResult().getDirection());
    }

    @Override
    public BlockPos getClickedPos() {
        return placePos;
    }
}
