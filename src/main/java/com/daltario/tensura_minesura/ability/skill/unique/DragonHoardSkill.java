/*
 * Implements a slotted, toggleable unique skill with three key-driven modes (held fire breath, a
 * targeted energy drain, a launched fire projectile) and several passives, all on the server side.
 * Its state lives in the skill instance's tag: "greedHP" is raised by the static kill handler,
 * zeroed on death, and turned into a max-health modifier each tick while the skill is slotted.
 * Mode 0 runs press, then hold, then release: the press clears "BreathEntity", each held tick may
 * fire breath and set "breathHeld", and release uses that flag to start the breath cooldown. Each
 * mode's cooldown is kept under the same index as the mode.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import com.daltario.tensura_minesura.registry.unique.UniqueSkills;
import com.mojang.datafixers.util.Pair;

import io.github.Memoires.mysticism.entity.projectile.BlueFlareProjectile;
import io.github.Memoires.mysticism.registry.entity.MysticismProjectileEntityTypes;
import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.magic.breath.BreathEntity;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Fafnir — Dragon of Greed (unique).
 *
 * <p><b>1. Passive "Greed":</b> +5 max HP (as a permanent ADD_VALUE modifier
 * on {@link Attributes#MAX_HEALTH}, up to 300 bonus HP) per enemy slain
 * while in the slot. <b>Lost on death.</b>
 *
 * <p><b>2. Modes:</b>
 * <ul>
 *   <li>Mode 0 — "Breath of Ruin": held fire breath.</li>
 *   <li>Mode 1 — "Hoard's Curse" (cooldown 60, 6000 MP): drains 10 x 1000 MP
 *       from one target within 20 blocks and applies Energy Blockade for 20 s.</li>
 *   <li>Mode 2 — "Draconic Meteor" (cooldown 12, 4000 MP): launches a
 *       BlueFlareProjectile (mysticism addon) that leaves a fire area of
 *       radius 5. 90 base damage.</li>
 * </ul>
 *
 * <p><b>3. Passive — "Hoard's Dominion":</b> while in the slot and toggled,
 * incoming damage is reduced by 1% per 10,000 max EP, up to a cap of 35%.
 *
 * <p><b>4. Passive — "Dragonic Pressure":</b> Physical or Battle Will attacks
 * have a 25% chance to drain 200 EP from the target on hit.
 */
public class DragonHoardSkill extends BaseUniqueSkill {

    /**
     * Shared id for the Greed modifier, so onTick, onDeath and clearOwnerPassives all replace or
     * remove the same single modifier rather than stacking copies.
     */
    private static final ResourceLocation GREED_HP_MOD =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "fafnir_greed_hp");

    /**
     * Despite the name, onHeld charges this amount only on held ticks divisible by 4, so it is 80
     * MP per four ticks of breathing.
     */
    private static final double BREATH_MP_PER_TICK = 80.0;
    private static final double CURSE_MP           = 6_000.0;
    private static final double METEOR_MP          = 4_000.0;
    /**
     * Cooldown values are passed to setCoolDown together with the mode index they block.
     */
    private static final int    BREATH_CD          = 12;
    private static final int    CURSE_CD           = 60;
    private static final int    METEOR_CD          = 12;

    /**
     * Must stay in step with getModeId and the mode branches in onPressed, which handle indices 0
     * to 2.
     */
    @Override
    public int getModes(ManasSkillInstance i) { return 3; }

    @Override
    public String getModeId(ManasSkillInstance i, int m) {
        // Any index outside 0 to 2 falls back to "default".
        return switch (m) {
            case 0 -> "breath_of_ruin";
            case 1 -> "hoards_curse";
            case 2 -> "draconic_meteor";
            default -> "default";
        };
    }

    /**
     * Toggling matters because onTakenDamage only reduces damage while the instance is toggled.
     */
    @Override
    public boolean canBeToggled(ManasSkillInstance i, LivingEntity o) { return true; }
    @Override
    public boolean canTick(ManasSkillInstance i, LivingEntity o) { return true; }
    /**
     * Both generic costs are zero because each mode takes its own energy through
     * EnergyHelper.isOutOfEnergy.
     */
    @Override public double getAuraCost(LivingEntity e, ManasSkillInstance i, int m)     { return 0.0; }
    @Override public double getMagiculeCost(LivingEntity e, ManasSkillInstance i, int m) { return 0.0; }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide) return;

        // Out of the slot the bonus health is removed but "greedHP" stays in the tag, so putting
        // the skill back in a slot restores the bonus on the next tick.
        if (!this.isInSlot(entity)) {
            AttributeInstance maxHP = entity.getAttribute(Attributes.MAX_HEALTH);
            if (maxHP != null) maxHP.removeModifier(GREED_HP_MOD);
            return;
        }

        // A missing key reads as 0, so a fresh instance adds no modifier;
        // addOrReplacePermanentModifier keeps exactly one modifier carrying the current count.
        int greedHP = instance.getOrCreateTag().getInt("greedHP");
        if (greedHP > 0) {
            AttributeInstance maxHP = entity.getAttribute(Attributes.MAX_HEALTH);
            if (maxHP != null) {
                maxHP.addOrReplacePermanentModifier(new AttributeModifier(
                        GREED_HP_MOD, greedHP, AttributeModifier.Operation.ADD_VALUE));
            }
        }
    }

    // -----------------------------------------------------------------------
    // Passive 3: Hoard's Dominion — damage reduction scaling with max EP
    // -----------------------------------------------------------------------

    @Override
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity entity,
                                  DamageSource source, Changeable<Float> amount) {
        // When unslotted or untoggled, the incoming amount is left untouched.
        if (!this.isInSlot(entity) || !instance.isToggled()) return true;
        double ep = EnergyHelper.getMaxEP(entity);
        // Example: 150,000 max EP gives 0.15, so a 20 damage hit becomes 17; the 35% cap is
        // reached at 350,000 EP, and 0 EP skips the change.
        float reduction = (float) Math.min(0.35, (ep / 10_000.0) * 0.01);
        if (reduction > 0f) {
            amount.set(amount.get() * (1.0F - reduction));
        }
        return true;
    }

    /**
     * Only the modifier is removed; the stored "greedHP" count is kept.
     */
    @Override
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity entity) {
        AttributeInstance maxHP = entity.getAttribute(Attributes.MAX_HEALTH);
        if (maxHP != null) maxHP.removeModifier(GREED_HP_MOD);
    }

    // -----------------------------------------------------------------------
    // Death: clear Greed stacks (lose all hoarded power)
    // -----------------------------------------------------------------------

    @Override
    public boolean onDeath(ManasSkillInstance instance, LivingEntity entity, DamageSource source) {
        if (!entity.level().isClientSide) {
            int greedHP = instance.getOrCreateTag().getInt("greedHP");
            // The reset runs only when there is something to lose; markDirty makes the zeroed
            // count persist.
            if (greedHP > 0) {
                instance.getOrCreateTag().putInt("greedHP", 0);
                instance.markDirty();
                AttributeInstance maxHP = entity.getAttribute(Attributes.MAX_HEALTH);
                if (maxHP != null) maxHP.removeModifier(GREED_HP_MOD);
            }
        }
        return true;
    }

    // -----------------------------------------------------------------------
    // Passive 1: Greed — +5 max HP per kill
    // -----------------------------------------------------------------------

    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner,
                                   LivingEntity target, DamageSource source,
                                   Changeable<Float> amount) {
        // The EP drain below only works while the skill sits in a slot.
        if (!this.isInSlot(owner)) return true;
        // Passive 4: Dragonic Pressure — 25% chance to drain 200 EP on physical/BW hit
        if (TensuraDamageHelper.isPhysicalOrBattlewill(source, owner)) {
            // nextFloat is in [0, 1), so this passes one hit in four on average.
            if (owner.getRandom().nextFloat() < 0.25f) {
                // Called for the 200 energy it takes from the target; the returned flag is
                // ignored.
                EnergyHelper.isOutOfEnergy(target, 0d, 200d);
            }
        }
        return true;
    }

    /** Greed: an enemy slain by an owner holding the skill in a slot gives +5 max HP. */
    public static void onKill(LivingDeathEvent event) {
        // getEntity is the responsible entity rather than the direct one, and killing yourself
        // does not count.
        if (!(event.getSource().getEntity() instanceof LivingEntity owner) || owner == event.getEntity()) return;
        DragonHoardSkill skill = UniqueSkills.DRAGON_HOARD.get();
        // Killers that do not own the skill are skipped.
        SkillAPI.getSkillsFrom(owner).getSkill(skill).ifPresent(instance -> {
            int current = instance.getOrCreateTag().getInt("greedHP");
            // The skill need only be slotted, not toggled. Counts go 0, 5, 10 … 300, and once at
            // 300 no further kills change or re-save the tag.
            if (skill.isInSlot(owner) && current < 300) {
                instance.getOrCreateTag().putInt("greedHP", Math.min(300, current + 5));
                instance.markDirty();
            }
        });
    }

    // -----------------------------------------------------------------------
    // Modes
    // -----------------------------------------------------------------------

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity,
                          int keyNumber, int mode) {
        if (entity.level().isClientSide) return;

        if (mode == 0) {
            // Mode 0: prepare for breath hold
            instance.getOrCreateTag().putInt("BreathEntity", 0);
            instance.markDirty();
        } else if (mode == 1) {
            // Cooldown index matches the mode index, so each mode blocks only itself.
            if (!instance.onCoolDown(1)) hoardsCurse(instance, entity);
        } else if (mode == 2) {
            if (!instance.onCoolDown(2)) draconicMeteor(instance, entity);
        }
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity,
                          int heldTicks, int mode) {
        // Holding has effect only in mode 0, and not while it is cooling down.
        if (mode != 0) return false;
        if (instance.onCoolDown(0)) return false;
        // The client stops here, leaving energy, spawning and mastery to the server.
        if (entity.level().isClientSide) return true;

        CompoundTag tag = instance.getOrCreateTag();
        // Held ticks needed before breath starts: 5 once mastered, 12 otherwise.
        int castTime = instance.isMastered(entity) ? 5 : 12;

        // Moves the circle from eye level to three quarters of body height; for a 1.8-tall player
        // with eye height 1.62 the offset is 1.35 − 1.62 = −0.27.
        Vec3 spawnOffset = new Vec3(0.0, entity.getBbHeight() * 3.0F / 4.0F - entity.getEyeHeight(), 0.0);
        // The circle is cast on every held tick, including the wind-up before castTime.
        MagicCircle.castMagicCircle(1.5F, 25, MagicCircleVariant.FLAME, entity, tag, 0.5F, spawnOffset, instance, 0, Pair.of(0.0, 0.0));

        if (heldTicks >= castTime) {
            // Unmastered, MP is taken on held ticks 12, 16, 20 and so on; running short ends this
            // call with false before any breath spawns.
            if (heldTicks % 4 == 0) {
                if (EnergyHelper.isOutOfEnergy(entity, 0d, BREATH_MP_PER_TICK)) return false;
            }
            BreathEntity.spawnBreathEntity(MysticismProjectileEntityTypes.DRACONIC_BREATH_PROJECTILE.get(), entity, instance, 40.0F, this, 0);

            // Sound plays every 16 held ticks, and a mastery point is added every 20.
            if (heldTicks % 16 == 0) {
                entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                        TensuraSoundEvents.BREATH_FIRE.get(), TensuraSkill.ABILITY_SOUND, 1f, 0.7f);
            }
            // Set only once breath has actually fired, so releasing during the wind-up starts no
            // cooldown.
            tag.putBoolean("breathHeld", true);
            if (heldTicks % 20 == 0) instance.addMasteryPoint(entity);
        }

        // Marks dirty on every held tick, including the wind-up, because the circle call is given
        // the tag and the flag may have changed.
        instance.markDirty();
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity,
                          int heldTicks, int keyNumber, int mode) {
        if (mode == 0 && !entity.level().isClientSide
                && instance.getOrCreateTag().getBoolean("breathHeld")) {
            // Clearing the flag means the next hold must fire again before another release sets
            // the cooldown.
            instance.getOrCreateTag().remove("breathHeld");
            instance.setCoolDown(BREATH_CD, 0);
            instance.markDirty();
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.FIRE_EXTINGUISH, TensuraSkill.ABILITY_SOUND, 0.8f, 1.2f);
        }
    }

    private void hoardsCurse(ManasSkillInstance instance, LivingEntity entity) {
        // Without a target within 20 blocks nothing is spent and no cooldown starts.
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(entity, 20.0, true, false);
        if (target == null) return;
        // The owner pays 6,000 MP before the target is touched; if short, the curse aborts with no
        // cooldown.
        if (EnergyHelper.isOutOfEnergy(entity, 0d, CURSE_MP)) return;

        for (int i = 0; i < 10; i++) {
            // Ten separate 1,000 deductions; each result is ignored, so all ten are attempted
            // whatever the target has left.
            EnergyHelper.isOutOfEnergy(target, 0d, 1000d);
        }

        // 400 ticks is 20 seconds at the standard 20 ticks per second; amplifier 1 is level II.
        target.addEffect(new MobEffectInstance(
                TensuraMobEffects.getReference(TensuraMobEffects.ENERGY_BLOCKADE),
                400, 1));

        if (entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.DRAGON_BREATH,
                    target.getX(), target.getY() + 1.0, target.getZ(), 20, 0.5, 0.5, 0.5, 0.05);
            sl.sendParticles(ParticleTypes.FLAME,
                    target.getX(), target.getY() + 1.5, target.getZ(), 10, 0.3, 0.3, 0.3, 0.05);
        }

        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.DRAGON_FIREBALL_EXPLODE, TensuraSkill.ABILITY_SOUND, 1.0f, 0.6f);

        instance.addMasteryPoint(entity);
        // The cooldown and mastery point are applied only after a successful curse.
        instance.setCoolDown(CURSE_CD, 1);
    }

    /** Mode 2: Draconic Meteor -- BlueFlareProjectile (mysticism), 90 dmg, fire area of radius 5. */
    private void draconicMeteor(ManasSkillInstance instance, LivingEntity entity) {
        // Only on the server, where the projectile can be added to the world.
        if (!(entity.level() instanceof ServerLevel sl)) return;
        // MP is taken before spawning; if short, no projectile and no cooldown.
        if (EnergyHelper.isOutOfEnergy(entity, 0d, METEOR_MP)) return;

        BlueFlareProjectile flare = new BlueFlareProjectile(sl, entity);
        flare.setDamage(90.0F);
        flare.setSpeed(1.2F);
        flare.setAreaLife(60);
        flare.setAreaRadius(5.0F);
        flare.setSkill(entity, instance, this, 2);
        // Position and velocity are set from the owner before the entity is added to the level.
        flare.setPosAndShoot(entity);
        sl.addFreshEntity(flare);

        sl.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.CAST_FIRE.get(), TensuraSkill.ABILITY_SOUND, 1.2F, 0.8F);
        sl.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.DRAGON_FIREBALL_EXPLODE, TensuraSkill.ABILITY_SOUND, 1.0F, 0.8F);

        instance.addMasteryPoint(entity);
        instance.setCoolDown(METEOR_CD, 2);
    }
}
