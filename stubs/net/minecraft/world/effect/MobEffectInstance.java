// Stand-in for Minecraft's MobEffectInstance: only what Tensura Minesura calls.
package net.minecraft.world.effect;

import java.util.Objects;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;

/** One effect on an entity: duration (ticks, -1 = infinite), amplifier and display flags. */
public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;

    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect) {
        this(effect, 0, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible,
            boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = Math.max(0, Math.min(255, amplifier));
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public Holder<MobEffect> getEffect() {
        return this.effect;
    }

    public boolean is(Holder<MobEffect> other) {
        return this.effect.equals(other) || this.effect.value() == other.value();
    }

    public int getDuration() {
        return this.duration;
    }

    public int getAmplifier() {
        return this.amplifier;
    }

    public boolean isAmbient() {
        return this.ambient;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean showIcon() {
        return this.showIcon;
    }

    public boolean isInfiniteDuration() {
        return this.duration == INFINITE_DURATION;
    }

    public boolean endsWithin(int ticks) {
        return !this.isInfiniteDuration() && this.duration <= ticks;
    }

    private boolean hasRemainingDuration() {
        return this.isInfiniteDuration() || this.duration > 0;
    }

    /** Merges a newly applied instance of the same effect: a higher amplifier wins, else a longer duration. */
    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        // A stronger effect just overwrites amplifier and duration; Minecraft keeps the weaker,
        // longer one as a hidden effect that returns when the stronger runs out.
        if (other.amplifier > this.amplifier) {
            this.amplifier = other.amplifier;
            this.duration = other.duration;
            changed = true;
        } else if (other.amplifier == this.amplifier && this.isShorterThan(other)) {
            this.duration = other.duration;
            changed = true;
        }
        // Ambient is copied whenever it differs; Minecraft only takes a false ambient over a true
        // one unless the strength or duration also changed.
        if (other.ambient != this.ambient) {
            this.ambient = other.ambient;
            changed = true;
        }
        if (other.visible != this.visible) {
            this.visible = other.visible;
            changed = true;
        }
        if (other.showIcon != this.showIcon) {
            this.showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    private boolean isShorterThan(MobEffectInstance other) {
        return !this.isInfiniteDuration() && (this.duration < other.duration || other.isInfiniteDuration());
    }

    /** One tick on the entity: applies the effect's tick when due and counts down. False once it has run out. */
    public boolean tick(LivingEntity entity, Runnable onExpire) {
        if (!this.hasRemainingDuration()) {
            return false;
        }
        int clock = this.isInfiniteDuration() ? entity.tickCount : this.duration;
        if (this.effect.value().shouldApplyEffectTickThisTick(clock, this.amplifier)
                && !this.effect.value().applyEffectTick(entity, this.amplifier)) {
            // Ends the instance itself; Minecraft instead calls removeEffect on the entity.
            this.duration = 0;
            return false;
        }
        if (!this.isInfiniteDuration()) {
            this.duration--;
        }
        if (!this.hasRemainingDuration()) {
            // Runs onExpire when the instance runs out; Minecraft runs it only when a hidden
            // effect takes over.
            onExpire.run();
        }
        return this.hasRemainingDuration();
    }

    /** Called once when the instance is added to an entity. */
    public void onEffectStarted(LivingEntity entity) {
        this.effect.value().onEffectStarted(entity, this.amplifier);
    }

    public String getDescriptionId() {
        return this.effect.value().getDescriptionId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof MobEffectInstance other && this.duration == other.duration
                && this.amplifier == other.amplifier && this.ambient == other.ambient
                && this.visible == other.visible && this.showIcon == other.showIcon
                && this.effect.equals(other.effect);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.effect, this.duration, this.amplifier, this.ambient, this.visible, this.showIcon);
    }

    @Override
    public String toString() {
        return this.getDescriptionId() + " x " + (this.amplifier + 1) + ", Duration: " + this.duration;
    }
}
