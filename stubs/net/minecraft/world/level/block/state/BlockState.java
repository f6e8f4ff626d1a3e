// Stand-in for Minecraft's BlockState: only what Tensura Minesura calls.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/**
 * A block with values for its properties. States are interned per block (the same block and
 * values give the same object), so they compare with == as in the game.
 */
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Block getBlock() {
        return block;
    }

    public Holder<Block> getBlockHolder() {
        return BuiltInRegistries.BLOCK.wrapAsHolder(block);
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return getBlockHolder().is(tag);
    }

    public boolean is(Holder<Block> holder) {
        return holder.value() == block;
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        }
        return property.getValueClass().cast(v);
    }

    public <T extends Comparable<T>> java.util.Optional<T> getOptionalValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        return v == null ? java.util.Optional.empty() : java.util.Optional.of(property.getValueClass().cast(v));
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        // Only the value is checked here, not whether this state has the property; the game throws
        // for a property the state does not have.
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return block.internState(next);
    }

    public boolean isAir() {
        return block.properties().isAir;
    }

    public boolean canOcclude() {
        return block.properties().canOcclude && !isAir();
    }

    public boolean canBeReplaced() {
        return block.properties().replaceable || isAir();
    }

    /**
     * In the game, isSolid is a separate flag worked out from the block's shape or its forceSolid
     * settings; here it is simply canOcclude.
     */
    public boolean isSolid() {
        return canOcclude();
    }

    public boolean blocksMotion() {
        // The game's blocksMotion rests on isSolid and leaves out cobweb and bamboo sapling; here
        // it follows the hasCollision flag.
        return block.properties().hasCollision && !isAir();
    }

    public float getDestroySpeed(Level level, BlockPos pos) {
        return block.properties().destroyTime;
    }

    public int getLightEmission() {
        return block.properties().lightEmission.applyAsInt(this);
    }

    public FluidState getFluidState() {
        // Here any state with WATERLOGGED=true reports a water source; in the game only the
        // block's own getFluidState decides.
        if (hasProperty(BlockStateProperties.WATERLOGGED) && getValue(BlockStateProperties.WATERLOGGED)) {
            return Fluids.WATER.getSource(false);
        }
        return block.getFluidState(this);
    }

    public boolean isFaceSturdy(Level level, BlockPos pos, Direction face) {
        // Level, position and face are ignored here; the game checks the block's shape on that
        // face.
        return canOcclude();
    }

    public boolean hasBlockEntity() {
        return block instanceof net.minecraft.world.level.block.EntityBlock;
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return block.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        block.onRemove(this, level, pos, newState, movedByPiston);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        block.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public boolean canSurvive(Level level, BlockPos pos) {
        return block.canSurvive(this, level, pos);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Block{").append(BuiltInRegistries.BLOCK.getKey(block)).append('}');
        if (!values.isEmpty()) {
            sb.append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                sb.append(e.getKey().getName()).append('=').append(e.getValue());
                first = false;
            }
            sb.append(']');
        }
        return sb.toString();
    }
}
