// Stand-in for Minecraft's Display: only what Tensura Minesura calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

/** A display entity: keeps the transformation, brightness and view range it was loaded with. */
public class Display extends Entity {
    private CompoundTag transformation = new CompoundTag();
    private CompoundTag brightness;
    private float viewRange = 1.0F;

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    public CompoundTag getTransformation() {
        return this.transformation;
    }

    public CompoundTag getBrightness() {
        return this.brightness;
    }

    public float getViewRange() {
        return this.viewRange;
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("transformation")) {
            this.transformation = tag.getCompound("transformation").copy();
        }
        if (tag.contains("brightness")) {
            this.brightness = tag.getCompound("brightness").copy();
        }
        if (tag.contains("view_range")) {
            this.viewRange = tag.getFloat("view_range");
        }
    }

    /** Shows a block; keeps the block state tag it was loaded with. */
    public static class BlockDisplay extends Display {
        private CompoundTag blockState = new CompoundTag();

        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public CompoundTag getBlockStateTag() {
            return this.blockState;
        }

        @Override
        public void readAdditionalSaveData(CompoundTag tag) {
            super.readAdditionalSaveData(tag);
            if (tag.contains("block_state")) {
                this.blockState = tag.getCompound("block_state").copy();
            }
        }
    }
}
