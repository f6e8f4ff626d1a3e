/*
 * A unique skill with four modes. Rekindle is an instant burst that heals allies and hurts
 * everything else nearby. Sunray is a held beam. One Shot charges while held and fires a piercing
 * line when released. Pancakes grants absorption. While the skill is in a slot it also gives
 * passives: night vision, no blindness or darkness, stronger holy and light damage, and
 * regeneration plus strength at night or in fixed-time dimensions. Toggling it on adds an ally
 * aura that shuts itself off when energy runs low. onHeld sets the tag flags "sunrayFired" and
 * "oneShotCharging", and onRelease reads and clears them to set the sunray cooldown or fire One
 * Shot.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.magic.beam.BeamProjectile;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class TheLightBearerSkill extends BaseUniqueSkill {

    /**
     * Energy costs. REKINDLE_MP and ONESHOT_MP go to EnergyHelper.isOutOfEnergy, and the sunray
     * start and upkeep values go in the second half of the pairs given to spawnLastingBeam.
     */
    private static final double REKINDLE_MP = 4000.0;
    private static final double SUNRAY_MP_START = 1000.0;
    private static final double SUNRAY_MP_UPKEEP = 300.0;

    private static final double ONESHOT_MP = 8000.0;

    private static final float REKINDLE_DMG = 60.0f;
    private static final float SUNRAY_DAMAGE = 25.0f;
    private static final float SUNRAY_RANGE = 30.0f;

    private static final float ONESHOT_BASE_DMG = 400.0f;
    private static final float ONESHOT_RANGE = 40.0f;

    /**
     * Each cooldown is set with the mode index as its slot. ONESHOT_CHARGE is the number of held
     * ticks for a full charge, and ONESHOT_MIN is the fewest held ticks that still fire.
     */
    private static final int REKINDLE_CD = 30;
    private static final int SUNRAY_CD = 12;
    private static final int ONESHOT_CD = 120;
    private static final int ONESHOT_CHARGE = 40;
    private static final int ONESHOT_MIN = 12;
    private static final int PANCAKES_CD = 30;

    @Override
    public int getModes(ManasSkillInstance instance) { return 4; }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // onPressed, onHeld and onRelease switch on these same indices, so the order here fixes
        // which handler each mode reaches.
        return switch (mode) {
            case 0 -> "rekindle";
            case 1 -> "sunray";
            case 2 -> "one_shot";
            case 3 -> "pancakes";
            default -> "default";
        };
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity living) { return true; }
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return true; }
    /**
     * Both costs are zero because each mode checks energy itself through EnergyHelper when it
     * fires.
     */
    public double getAuraCost(LivingEntity e, ManasSkillInstance i, int m) { return 0; }
    public double getMagiculeCost(LivingEntity e, ManasSkillInstance i, int m) { return 0; }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.DEFENCE_ACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.5F);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.DEFENCE_DEACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.5F);
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity entity) {
        // Strips the three infinite effects that onTick grants, so they do not outlive the
        // passive.
        removeInfiniteEffect(entity, MobEffects.NIGHT_VISION);
        removeInfiniteEffect(entity, MobEffects.REGENERATION);
        removeInfiniteEffect(entity, MobEffects.DAMAGE_BOOST);
    }

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner,
                                  LivingEntity target, DamageSource source, Changeable<Float> amount) {
        // Every branch returns true and only the amount changes. For example, 20 holy or
        // light-elemental damage becomes 30.
        if (!isInSlot(owner)) return true;

        if (source.is(TensuraDamageTypes.HOLY_DAMAGE) || source.is(TensuraDamageTypes.LIGHT_ELEMENTAL)) {
            amount.set((float) amount.get() * 1.5f);
        }
        return true;
    }

    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity,
                                 Entity source, Changeable<MobEffectInstance> effect) {
        // Returns false only for blindness and darkness. onTick also removes these every tick in
        // case they arrive some other way.
        if (!isInSlot(entity) || effect.isEmpty()) return true;

        MobEffectInstance mi = effect.get();
        return !mi.is(MobEffects.BLINDNESS) && !mi.is(MobEffects.DARKNESS);
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // Passives and the aura run only on the server.
        if (entity.level().isClientSide) return;

        // Out of the slot, clean-up is handed to clearPassivesOnUnslot and nothing else runs this
        // tick.
        if (!isInSlot(entity)) {
            clearPassivesOnUnslot(instance, entity);
            return;
        }
        markPassivesApplied(instance);

        // A duration of -1 makes the effect infinite. It is reapplied every tick, so removing it
        // elsewhere only lasts until the next tick.
        entity.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, -1, 0, false, false, true));
        entity.removeEffect(MobEffects.BLINDNESS);
        entity.removeEffect(MobEffects.DARKNESS);

        // Fixed-time dimensions count as dark whatever the clock says.
        boolean darkWorld = entity.level().isNight()
                || entity.level().dimensionType().hasFixedTime();
        CompoundTag hopeTag = instance.getOrCreateTag();
        if (darkWorld) {
            entity.addEffect(new MobEffectInstance(MobEffects.REGENERATION, -1, 0, false, false, true));
            entity.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, -1, 0, false, false, true));
            // The flag changes only on a transition, so markDirty is not called every tick. At
            // daybreak the flag lets the two infinite effects be removed once.
            if (!hopeTag.getBoolean("hopeOn")) {
                hopeTag.putBoolean("hopeOn", true);
                instance.markDirty();
            }
        } else if (hopeTag.getBoolean("hopeOn")) {
            hopeTag.putBoolean("hopeOn", false);
            instance.markDirty();
            removeInfiniteEffect(entity, MobEffects.REGENERATION);
            removeInfiniteEffect(entity, MobEffects.DAMAGE_BOOST);
        }

        if (instance.isToggled()) {
            // Energy is checked once every 20 game ticks, with a cost of 100 passed in the same
            // argument position REKINDLE_MP uses. When energy runs out, the toggle switches off
            // and the aura is skipped for that tick.
            if (entity.level().getGameTime() % 20 == 0
                    && EnergyHelper.isOutOfEnergy(entity, 0, 100)) {
                instance.setToggled(false);
                instance.markDirty();
                return;
            }
            // Allies within 12 blocks of the bounding box get 120-tick regeneration and
            // resistance. Because this refreshes every tick while toggled, the effects stay up and
            // fade at most 120 ticks after the aura stops.
            AABB box = entity.getBoundingBox().inflate(12.0);
            for (LivingEntity ally : entity.level().getEntitiesOfClass(LivingEntity.class, box,
                    e -> e != entity && e.isAlliedTo(entity))) {
                ally.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 120, 0, false, false, true));
                ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 120, 0, false, false, true));
            }
        }
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide) return;

        // Modes 0 and 3 act at once unless their own cooldown slot is running. Mode 1 only resets
        // BeamID to 0 before the hold begins.
        if (mode == 0) {
            if (!instance.onCoolDown(0)) rekindle(instance, entity);
        } else if (mode == 1) {
            instance.getOrCreateTag().putInt("BeamID", 0);
            instance.markDirty();
        } else if (mode == 3) {
            if (!instance.onCoolDown(3)) pancakes(instance, entity);
        }
        // mode 2 acts on hold/release.
    }

    /**
     * Gives 600 ticks of absorption I, with sounds, a chat message for players and particles. It
     * then adds mastery and starts cooldown slot 3. No energy is checked.
     */
    private void pancakes(ManasSkillInstance instance, LivingEntity entity) {
        Level level = entity.level();
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.GENERIC_EAT, TensuraSkill.ABILITY_SOUND, 1.0F, 1.0F);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.PLAYER_BURP, TensuraSkill.ABILITY_SOUND, 0.8F, 1.1F);
        entity.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 600, 0, false, false, true));
        if (entity instanceof Player p) {
            p.displayClientMessage(Component.literal("§eYummy!"), false);
        }
        if (level instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.HAPPY_VILLAGER, entity.getX(), entity.getY() + 1.0,
                    entity.getZ(), 8, 0.4, 0.5, 0.4, 0.0);
        }
        instance.addMasteryPoint(entity);
        instance.setCoolDown(PANCAKES_CD, 3);
    }

    /**
     * Sunray and One Shot return their own results. All other modes return false.
     */
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (mode == 1) return sunrayHeld(instance, entity, heldTicks);
        if (mode == 2) return oneShotHeld(instance, entity, heldTicks);
        return false;
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        if (entity.level().isClientSide) return;

        CompoundTag tag = instance.getOrCreateTag();

        // The sunray cooldown is set only if the beam actually fired, so letting go before the
        // cast time finishes costs nothing.
        if (mode == 1 && tag.getBoolean("sunrayFired")) {
            tag.remove("sunrayFired");
            instance.setCoolDown(SUNRAY_CD, 1);
            instance.markDirty();
        } else if (mode == 2 && tag.getBoolean("oneShotCharging")) {
            // The charging flag is cleared before any check so a stale flag can't trigger a later
            // release. A release under 12 ticks only shows a message.
            tag.remove("oneShotCharging");
            instance.markDirty();
            if (instance.onCoolDown(2)) return;
            if (heldTicks < ONESHOT_MIN) {
                if (entity instanceof Player p) {
                    p.displayClientMessage(Component.literal("§eNot enough charge!"), true);
                }
                return;
            }
            // The charge ratio is capped at 1. For example, 20 ticks gives 0.5 and 200 damage,
            // while 60 ticks gives 1.0 and the full 400.
            float ratio = Math.min(1.0f, heldTicks / (float) ONESHOT_CHARGE);
            fireOneShot(instance, entity, ratio);
        }
    }

    private void rekindle(ManasSkillInstance instance, LivingEntity entity) {
        Level level = entity.level();
        // Without enough energy nothing happens and no cooldown starts.
        if (EnergyHelper.isOutOfEnergy(entity, 0, REKINDLE_MP)) return;

        AABB box = entity.getBoundingBox().inflate(10.0);
        // Every living entity within 10 blocks except the caster is checked. Allies are mended and
        // the rest take 60 holy damage. The caster is always mended afterwards.
        for (LivingEntity t : level.getEntitiesOfClass(LivingEntity.class, box, e -> e != entity)) {
            if (t.isAlliedTo(entity)) {
                mend(t);
            } else {
                t.hurt(createSource(instance, entity, TensuraDamageTypes.HOLY_DAMAGE, 0), REKINDLE_DMG);
            }
        }
        mend(entity);

        if (level instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, entity.getX(), entity.getY() + 1.0, entity.getZ(),
                    50, 4.0, 1.5, 4.0, 0.25);
            sl.sendParticles(ParticleTypes.END_ROD, entity.getX(), entity.getY() + 1.0, entity.getZ(),
                    40, 6.0, 1.5, 6.0, 0.1);
        }
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.PLAYER_LEVELUP, TensuraSkill.ABILITY_SOUND, 1.0F, 1.3F);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(REKINDLE_CD, 0);
    }

    private void mend(LivingEntity target) {
        // Heals 40% of max health, so 8 on a 20-health target, and adds 200 ticks of regeneration
        // II. It then removes harmful effects from a copied list, so the active-effect collection
        // isn't changed while being iterated.
        target.heal(target.getMaxHealth() * 0.4f);
        target.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 1, false, false, true));
        for (MobEffectInstance mi : List.copyOf(target.getActiveEffects())) {
            if (mi.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
                target.removeEffect(mi.getEffect());
            }
        }
    }

    private boolean sunrayHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks) {
        // Returns false while on cooldown. The client returns true without doing any work.
        if (instance.onCoolDown(1)) return false;

        if (entity.level().isClientSide) return true;

        CompoundTag tag = instance.getOrCreateTag();
        // Mastery cuts the cast time from 30 held ticks to 10.
        int castTime = instance.isMastered(entity) ? 10 : 30;

        // Places the circle at three quarters of the body height, measured from the eyes. With
        // height 1.8 and eye height 1.62 that is 1.35 - 1.62 = -0.27.
        Vec3 offset = new Vec3(0.0, entity.getBbHeight() * 3.0F / 4.0F - entity.getEyeHeight(), 0.0);
        MagicCircle.castMagicCircle(1.5f, 25, MagicCircleVariant.LIGHT, entity,
                tag, 0.5f, offset, instance, 1,
                Pair.of(0.0, 0.0));

        // Once the cast time is reached, spawnLastingBeam is called every held tick with
        // heldTicks. The flag is set for onRelease, and a mastery point is added every 20 held
        // ticks.
        if (heldTicks >= castTime) {
            BeamProjectile.spawnLastingBeam(MiscEntityTypes.SOLAR_BEAM.get(), SUNRAY_DAMAGE, 1.0f,
                    SUNRAY_RANGE, entity, instance, 1,
                    Pair.of(0.0, SUNRAY_MP_START), Pair.of(0.0, SUNRAY_MP_UPKEEP), heldTicks);
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    TensuraSoundEvents.CAST_LIGHT.get(), TensuraSkill.ABILITY_SOUND,
                    0.8F, 0.6F);
            tag.putBoolean("sunrayFired", true);
            if (heldTicks % 20 == 0) instance.addMasteryPoint(entity);
        }
        instance.markDirty();
        return true;
    }

    private boolean oneShotHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks) {
        if (instance.onCoolDown(2)) return false;

        // For example, 10 held ticks give a ratio of 0.25. The charge bar is shown on both sides,
        // while the flag and particles are server-only.
        float ratio = Math.min(1.0f, heldTicks / (float) ONESHOT_CHARGE);
        if (entity instanceof Player p) {
            p.displayClientMessage(chargeBar("§eOne Shot", ratio), true);
        }

        if (!entity.level().isClientSide) {
            instance.getOrCreateTag().putBoolean("oneShotCharging", true);
            instance.markDirty();
            // Every 3 ticks particles are sent, 2 + (int)(ratio * 8) of them, so 6 at half charge
            // and 10 at full.
            if (entity.level() instanceof ServerLevel sl && heldTicks % 3 == 0) {
                int count = 2 + (int) (ratio * 8);
                sl.sendParticles(ParticleTypes.END_ROD, entity.getX(), entity.getEyeY(), entity.getZ(),
                        count, 0.4, 0.4, 0.4, 0.02 + ratio * 0.05);
            }
        }
        return true;
    }

    private void fireOneShot(ManasSkillInstance instance, LivingEntity entity, float ratio) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        // Failing the energy check after release leaves no damage and no cooldown, even though the
        // charging flag is already cleared.
        if (EnergyHelper.isOutOfEnergy(entity, 0, ONESHOT_MP)) return;

        float dmg = ONESHOT_BASE_DMG * ratio;
        // Holy damage with barrier and resistance bypass levels both set to 2.
        DamageSource src = createSource(instance, entity, TensuraDamageTypes.HOLY_DAMAGE, 2);
        ((TensuraDamageSource) src).tensura$setBarrierBypassLevel(2);
        ((TensuraDamageSource) src).tensura$setResistanceBypassLevel(2);

        Vec3 start = entity.getEyePosition();
        Vec3 dir = entity.getLookAngle().normalize();
        // The ray stops at the block hit within 40 blocks, and maxD is that point's distance from
        // the eyes.
        BlockHitResult bhr = ObjectSelectionHelper.getPlayerPOVHitResult(level, entity,
                ClipContext.Fluid.NONE, ONESHOT_RANGE);
        double maxD = bhr.getLocation().distanceTo(start);
        Set<Integer> hit = new HashSet<>();
        // Step along the look ray one block at a time, hitting each enemy once.
        for (double d = 1.0; d <= maxD; d += 1.0) {
            Vec3 p = start.add(dir.scale(d));
            level.sendParticles(ParticleTypes.END_ROD, p.x, p.y, p.z, 4, 0.1, 0.1, 0.1, 0.0);
            level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, p.x, p.y, p.z, 2, 0.1, 0.1, 0.1, 0.01);
            for (LivingEntity t : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(p.x - 1, p.y - 1, p.z - 1, p.x + 1, p.y + 1, p.z + 1),
                    e -> e != entity && !e.isAlliedTo(entity) && !hit.contains(e.getId()))) {
                // Invulnerability is zeroed so a recent hit cannot absorb this one, then restored
                // so other damage timing is unchanged.
                int inv = t.invulnerableTime;
                t.invulnerableTime = 0;
                t.hurt(src, dmg);
                t.invulnerableTime = inv;
                hit.add(t.getId());
            }
        }

        // Sounds, mastery and cooldown slot 2 come only after a shot that passed the energy check.
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.CAST_LIGHT.get(), TensuraSkill.ABILITY_SOUND, 1.5F, 0.7F);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.BEACON_DEACTIVATE, TensuraSkill.ABILITY_SOUND, 0.8F, 1.6F);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(ONESHOT_CD, 2);
    }
}
