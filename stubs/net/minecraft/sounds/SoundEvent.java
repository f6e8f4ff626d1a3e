// Stand-in for Minecraft's SoundEvent: a sound's id (nothing is played).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;
    private final float range;

    private SoundEvent(ResourceLocation location, float range) {
        this.location = location;
        this.range = range;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location, 16.0F);
    }

    public static SoundEvent createFixedRangeEvent(ResourceLocation location, float range) {
        return new SoundEvent(location, range);
    }

    public ResourceLocation getLocation() {
        return location;
    }

    public float getRange(float volume) {
        // Above volume 1 even a fixed-range event gives 16 times volume in this stub; Minecraft
        // always keeps the fixed range.
        return volume > 1.0F ? 16.0F * volume : range;
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}
