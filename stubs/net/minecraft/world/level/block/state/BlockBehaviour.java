// Stand-in for Minecraft's BlockBehaviour: only what Tensura Minesura calls.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    /** A player uses the block with an empty hand (or the held item passed): nothing by default. */
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** A player uses the block holding an item; PASS_TO_DEFAULT_BLOCK_INTERACTION goes on to useWithoutItem. */
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /** The state at pos is being replaced by newState: a block entity of another block goes. */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Unlike the game, which calls removeBlockEntity only when state.hasBlockEntity() is true,
        // this stub calls it on every change to a different block.
        if (!state.is(newState.getBlock())) {
            level.removeBlockEntity(pos);
        }
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    /** What a block is like: hardness, sound, colour, whether it fills its space, and so on. */
    public static class Properties {
        public float destroyTime;
        public float explosionResistance;
        public boolean canOcclude = true;
        public boolean hasCollision = true;
        public boolean isAir;
        public boolean replaceable;
        public boolean requiresCorrectToolForDrops;
        public boolean randomlyTicking;
        public boolean noDrops;
        public MapColor mapColor = MapColor.NONE;
        public SoundType soundType = SoundType.STONE;
        public ToIntFunction<BlockState> lightEmission = state -> 0;

        public static Properties of() {
            return new Properties();
        }

        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties src = block.properties;
            Properties p = new Properties();
            p.destroyTime = src.destroyTime;
            p.explosionResistance = src.explosionResistance;
            p.canOcclude = src.canOcclude;
            p.hasCollision = src.hasCollision;
            p.isAir = src.isAir;
            p.replaceable = src.replaceable;
            p.requiresCorrectToolForDrops = src.requiresCorrectToolForDrops;
            p.randomlyTicking = src.randomlyTicking;
            p.noDrops = src.noDrops;
            p.mapColor = src.mapColor;
            p.soundType = src.soundType;
            p.lightEmission = src.lightEmission;
            return p;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties instabreak() {
            return strength(0.0F);
        }

        public Properties destroyTime(float destroyTime) {
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties explosionResistance(float resistance) {
            // Unlike strength(), which clamps negative resistance to 0, this setter stores the
            // value as given; the game's explosionResistance(float) clamps it to 0 as well.
            this.explosionResistance = resistance;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties noCollission() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties noLootTable() {
            this.noDrops = true;
            return this;
        }

        public Properties randomTicks() {
            this.randomlyTicking = true;
            return this;
        }

        public Properties mapColor(MapColor color) {
            this.mapColor = color;
            return this;
        }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }
    }
}
