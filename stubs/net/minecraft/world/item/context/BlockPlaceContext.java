// Stand-in for Minecraft's BlockPlaceContext: only what Tensura Minesura calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

/** A block item used on a block: where the new block would go. */
public class BlockPlaceContext extends UseOnContext {
    private final BlockPos placePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        this.replaceClicked = getLevel().getBlockState(context.getClickedPos()).canBeReplaced();
        this.placePos = replaceClicked ? context.getClickedPos() : context.getClickedPos().relative(context.getClickedFace());
    }

    @Override
    public BlockPos getClickedPos() {
        return placePos;
    }

    public boolean canPlace() {
        return getLevel().getBlockState(placePos).canBeReplaced() && !getLevel().isOutsideBuildHeight(placePos);
    }

    public boolean replacingClickedOnBlock() {
        return replaceClicked;
    }
}
