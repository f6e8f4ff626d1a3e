/*
 * Implements a three-mode unique skill built around a soul-point counter kept on the owner's
 * existence data. While the skill is slotted, passive hooks do three things: they boost outgoing
 * physical hits and add spiritual damage to them, they reduce incoming damage, and they fire a
 * low-health emergency burst whose next ready time is stored in the instance tag. Mode 0, on
 * press, harvests souls from nearby foes. Mode 1, while held, pulses area damage and slowness once
 * per second, and its cooldown is set on release. Mode 2 charges for 30 ticks, then spends a share
 * of stored souls on one targeted strike. Souls enter through soulHarvest and leave through
 * tollOfTheNine, both via addSouls; the count also scales harvest damage and gates the damage
 * shroud.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import com.daltario.tensura_minesura.registry.sound.ModSounds;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.storage.api.StorageHolder;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.particle.TensuraParticleHelper;
import io.github.manasmods.tensura.particle.TensuraParticleType;
import io.github.manasmods.tensura.particle.TensuraParticleUtils;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.effect.EffectStorage;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class HelheimsClaimSkill extends BaseUniqueSkill {

    /**
     * Dull grey-green dust, shown under the owner while souls are held and in the emergency burst
     * and harvest ring.
     */
    private static final DustParticleOptions GRAVE_DUST =
            new DustParticleOptions(new Vector3f(0.30F, 0.38F, 0.34F), 1.4F);
    /**
     * Pale cyan dust, used for soul-drain hits, the harvest ring's upper layer, the toll charge
     * and the toll beam.
     */
    private static final DustParticleOptions SOUL_DUST =
            new DustParticleOptions(new Vector3f(0.62F, 0.86F, 0.90F), 1.1F);

    /**
     * Multipliers and thresholds for the passive hooks; each fraction applies to the damage amount
     * or to max health at the point where it is used.
     */
    private static final float GRAVE_SHP = 0.3F;
    private static final float GRAVE_DRAIN_CHANCE = 0.2F;
    private static final float CHAIN_SHP = 0.4F;
    private static final float ALIVE_HALF_DR = 0.85F;
    private static final float DEAD_HALF_DAMAGE = 1.25F;
    private static final float SHROUD_SPIRITUAL = 0.75F;
    private static final float SHROUD_PHYSICAL = 0.9F;
    private static final float CATCH_THRESHOLD = 0.15F;
    private static final float CATCH_ABSORPTION = 0.6F;
    private static final double CATCH_RADIUS = 8.0D;
    /**
     * Cooldown of the emergency burst in game ticks, added to the current game time.
     */
    private static final int CATCH_CD = 2400;

    /**
     * Harvest bonus spiritual damage is souls divided by this, capped at HARVEST_SOUL_CAP.
     */
    private static final double HARVEST_SOULS_PER_POINT = 800.0D;
    private static final float HARVEST_SOUL_CAP = 400.0F;

    /**
     * Toll spends this share of stored souls, capped by the normal or mastered ceiling; each
     * TOLL_SOULS_PER_POINT spent adds one point of bonus damage.
     */
    private static final double TOLL_SPEND_SHARE = 0.25D;
    private static final long TOLL_SPEND_CAP = 100_000L;
    private static final long TOLL_SPEND_CAP_MASTERED = 200_000L;
    private static final double TOLL_SOULS_PER_POINT = 250.0D;

    /**
     * Share of the per-target harvest damage that is returned as soul points.
     */
    private static final double HARVEST_SOUL_GAIN = 0.5D;
    private static final double HARVEST_MP = 2000.0D;
    private static final double TOLL_MP = 3000.0D;
    private static final double WEIGHT_MP_PER_SEC = 500.0D;

    /**
     * Cooldowns passed to setCoolDown for slots 0, 1 and 2, one per mode.
     */
    private static final int HARVEST_CD = 12;
    private static final int WEIGHT_CD = 30;
    private static final int TOLL_CD = 60;

    private static final double HARVEST_RADIUS = 10.0D;
    private static final float HARVEST_DAMAGE = 60.0F;
    private static final float HARVEST_SHP = 25.0F;
    private static final double WEIGHT_RADIUS = 8.0D;
    private static final float WEIGHT_DAMAGE = 25.0F;
    private static final float WEIGHT_DAMAGE_MASTERED = 50.0F;
    private static final int WEIGHT_SLOW_TICKS = 200;
    private static final int WEIGHT_SLOW_TICKS_MASTERED = 250;
    private static final float WEIGHT_BACKLASH = 0.2F;
    /**
     * Ticks the toll key must be held before the strike fires.
     */
    private static final int TOLL_CHANNEL = 30;
    private static final double TOLL_RANGE = 12.0D;
    private static final float TOLL_SHP = 150.0F;
    private static final float TOLL_HP = 60.0F;
    private static final float TOLL_HEAL_SHARE = 0.25F;

    /**
     * Instance-tag key holding the game time at which the emergency burst may fire again; an
     * absent key reads as 0, so the first burst is ready at once.
     */
    private static final String TAG_CATCH_READY = "HelCatchReady";

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 3;
    }

    /**
     * Mode 1 maps to deaths_weight and mode 2 to toll_of_the_nine; mode 0 and any other value fall
     * back to soul_harvest.
     */
    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return mode == 1 ? "deaths_weight" : mode == 2 ? "toll_of_the_nine" : "soul_harvest";
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity living) {
        return true;
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    @Override
    public double getAuraCost(LivingEntity e, ManasSkillInstance i, int m) {
        return 0.0D;
    }

    @Override
    public double getMagiculeCost(LivingEntity e, ManasSkillInstance i, int m) {
        return 0.0D;
    }

    /**
     * Reads soul points from the owner's existence storage, or 0 when the owner has none.
     */
    public static int getSouls(LivingEntity owner) {
        IExistence ex = TensuraStorages.getExistenceFrom(owner);
        return ex == null ? 0 : ex.getSoulPoints();
    }

    /**
     * Adds a signed amount to stored souls and syncs the result. The amount is truncated toward
     * zero, so 92.5 adds 92. The sum is widened to long and clamped to the range from 0 to
     * Integer.MAX_VALUE, so overspending cannot go negative and large gains cannot wrap.
     */
    public static void addSouls(LivingEntity owner, double amount) {
        IExistence ex = TensuraStorages.getExistenceFrom(owner);
        // Owners without existence storage, and a zero amount, change nothing and skip the sync.
        if (ex == null || amount == 0.0D) return;
        long next = (long) ex.getSoulPoints() + (long) amount;
        ex.setSoulPoints((int) Math.max(0L, Math.min(next, Integer.MAX_VALUE)));
        ex.markDirty();
        // Only holders of ManasCore storage are synced after the change is marked dirty.
        if (owner instanceof StorageHolder holder) holder.manasCore$sync();
    }

    /**
     * Bonus harvest spiritual damage grows with stored souls; for example, 80,000 souls give 100,
     * and the cap of 400 is reached at 320,000 souls.
     */
    private static float harvestBonus(LivingEntity owner) {
        return Math.min(HARVEST_SOUL_CAP, (float) (getSouls(owner) / HARVEST_SOULS_PER_POINT));
    }

    /**
     * Runs on the server only. Passives are cleared when the skill leaves its slot and re-marked
     * as applied on every slotted tick.
     */
    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide) return;
        if (!isInSlot(entity)) {
            clearPassivesOnUnslot(instance, entity);
            return;
        }
        markPassivesApplied(instance);
        CompoundTag tag = instance.getOrCreateTag();
        long now = entity.level().getGameTime();

        // The emergency burst fires when health drops below 15% of max and the stored ready time
        // has passed; catchHer pushes that time forward, which stops the burst from repeating on
        // later ticks.
        if (entity.getHealth() < entity.getMaxHealth() * CATCH_THRESHOLD && now >= tag.getLong(TAG_CATCH_READY)) {
            catchHer(instance, entity);
        }

        // While any souls are held, a small puff of grave dust is shown once every 20 ticks.
        if (getSouls(entity) > 0 && entity.tickCount % 20 == 0 && entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(GRAVE_DUST, entity.getX(), entity.getY() + 0.1D, entity.getZ(), 2, 0.35D, 0.05D, 0.35D, 0.0D);
        }
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity entity) {

    }

    /**
     * Passive hook for outgoing damage. The amount is adjusted in place and the method always
     * returns true.
     */
    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        if (!isInSlot(owner)) return true;
        // Below half health, every damage type is raised by 25% before the physical check, so 100
        // becomes 125.
        if (owner.getHealth() < owner.getMaxHealth() * 0.5F) {
            amount.set(amount.get() * DEAD_HALF_DAMAGE);
        }
        // Everything past this point applies only to physical or battlewill hits.
        if (!TensuraDamageHelper.isPhysicalOrBattlewill(source, owner)) return true;

        // The chain stack count multiplies the already boosted amount; on reaching the cap it adds
        // a spiritual hit of 40% of that amount and a 200-tick soul drain, then resets.
        int stacks = advanceChain(instance, owner, "graveChain");
        amount.set(amount.get() * (1.0F + CHAIN_PER_STACK * stacks));
        if (stacks >= CHAIN_MAX) {
            TensuraDamageHelper.directSpiritualHurt(target, owner,
                    createSource(instance, owner, TensuraDamageTypes.SOUL_SCATTER, 0), amount.get() * CHAIN_SHP);
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.SOUL_DRAIN), 200, 0));
            owner.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                    ModSounds.HEL_CHAIN.get(), TensuraSkill.ABILITY_SOUND, 1.5F, 1.0F);
            if (owner.level() instanceof ServerLevel sl) {
                sl.sendParticles(SOUL_DUST, target.getX(), target.getY() + target.getBbHeight() * 0.6D, target.getZ(),
                        24, 0.35D, 0.5D, 0.35D, 0.05D);
                sl.sendParticles(TensuraParticleTypes.SOUL.get(), target.getX(), target.getY() + target.getBbHeight() * 0.6D,
                        target.getZ(), 6, 0.3D, 0.4D, 0.3D, 0.02D);
            }
            resetChain(instance, "graveChain");
        }

        // Each physical hit also deals spiritual damage equal to 30% of the fully multiplied
        // amount, so chain and low-health boosts carry into it.
        float shp = amount.get() * GRAVE_SHP;
        if (shp > 0.0F) {
            TensuraDamageHelper.directSpiritualHurt(target, owner,
                    createSource(instance, owner, TensuraDamageTypes.SOUL_SCATTER, 0), shp);
        }
        // A 20% roll applies a shorter 100-tick soul drain, separate from the one granted when the
        // chain caps.
        if (owner.getRandom().nextFloat() < GRAVE_DRAIN_CHANCE) {
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.SOUL_DRAIN), 100, 0));
            if (owner.level() instanceof ServerLevel sl) {
                sl.sendParticles(SOUL_DUST, target.getX(), target.getY() + target.getBbHeight() * 0.6D, target.getZ(),
                        6, 0.25D, 0.35D, 0.25D, 0.02D);
            }
        }
        return true;
    }

    /**
     * Passive hook for incoming damage; the reductions stack by multiplication.
     */
    @Override
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity entity, DamageSource source, Changeable<Float> amount) {
        if (!isInSlot(entity)) return true;
        // Above half health, damage is cut to 85%.
        if (entity.getHealth() > entity.getMaxHealth() * 0.5F) {
            amount.set(amount.get() * ALIVE_HALF_DR);
        }

        // The shroud needs the skill toggled on and at least one soul. Spiritual or magic damage
        // takes 75% and physical takes 90%; for example, 100 physical damage at high health
        // becomes 100 × 0.85 × 0.9 = 76.5.
        if (instance.isToggled() && getSouls(entity) > 0) {
            if (TensuraDamageHelper.isSpiritual(source) || TensuraDamageHelper.isTensuraMagic(source)) {
                amount.set(amount.get() * SHROUD_SPIRITUAL);
            } else if (TensuraDamageHelper.isPhysicalOrBattlewill(source, entity)) {
                amount.set(amount.get() * SHROUD_PHYSICAL);
            }
        }
        return true;
    }

    /**
     * Emergency burst: it sets the cooldown first, then grants absorption and knocks back and
     * spiritually hurts every non-allied living entity within 8 blocks.
     */
    private void catchHer(ManasSkillInstance instance, LivingEntity entity) {
        CompoundTag tag = instance.getOrCreateTag();
        tag.putLong(TAG_CATCH_READY, entity.level().getGameTime() + CATCH_CD);
        instance.markDirty();

        // Absorption is added on top of any existing amount, equal to 60% of max health.
        entity.setAbsorptionAmount(entity.getAbsorptionAmount() + entity.getMaxHealth() * CATCH_ABSORPTION);
        AABB box = entity.getBoundingBox().inflate(CATCH_RADIUS);
        for (LivingEntity t : entity.level().getEntitiesOfClass(LivingEntity.class, box,
                e -> e != entity && e.isAlive() && !SubordinateHelper.isAlly(entity, e))) {
            // The push follows the direction from owner to target, scaled to 1.6. Its vertical
            // part is replaced by a fixed 0.55 lift, so a target standing above or below gets less
            // horizontal push.
            Vec3 push = t.position().subtract(entity.position()).normalize().scale(1.6D);
            t.setDeltaMovement(push.x, 0.55D, push.z);
            // Flagging hurtMarked makes the server send the new velocity to clients.
            t.hurtMarked = true;
            TensuraDamageHelper.directSpiritualHurt(t, entity,
                    createSource(instance, entity, TensuraDamageTypes.SOUL_SCATTER, 0), 60.0F);
        }
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                ModSounds.HEL_TOLL.get(), TensuraSkill.ABILITY_SOUND, 1.4F, 0.7F);
        shake(entity, 20.0D, 0.08F, 25);
        if (entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(GRAVE_DUST, entity.getX(), entity.getY() + 1.0D, entity.getZ(), 70, 2.5D, 1.0D, 2.5D, 0.2D);
            sl.sendParticles(TensuraParticleTypes.SOUL.get(), entity.getX(), entity.getY() + 1.0D, entity.getZ(),
                    25, 1.5D, 1.0D, 1.5D, 0.05D);
        }
        if (entity instanceof Player p) {
            p.displayClientMessage(Component.translatable("tensura_minesura.hel.caught")
                    .withStyle(ChatFormatting.DARK_AQUA), true);
        }
    }

    /**
     * Only mode 0 reacts to a press, and only on the server when slot-0 cooldown has expired; the
     * other modes use the held and release hooks.
     */
    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide) return;
        if (mode != 0 || instance.onCoolDown(0)) return;
        soulHarvest(instance, entity);
    }

    /**
     * The energy check comes first, so a failed check skips damage, souls, effects, mastery and
     * the cooldown.
     */
    private void soulHarvest(ManasSkillInstance instance, LivingEntity entity) {
        if (EnergyHelper.isOutOfEnergy(entity, 0.0D, HARVEST_MP)) return;

        // Spiritual damage is fixed at 25 plus the soul-scaled bonus and is computed once for
        // every target in the box.
        float shp = HARVEST_SHP + harvestBonus(entity);
        double reaped = 0.0D;
        AABB box = entity.getBoundingBox().inflate(HARVEST_RADIUS);
        for (LivingEntity t : entity.level().getEntitiesOfClass(LivingEntity.class, box,
                e -> e != entity && e.isAlive() && !SubordinateHelper.isAlly(entity, e))) {
            t.hurt(createSource(instance, entity, TensuraDamageTypes.SOUL_SCATTER, 0), HARVEST_DAMAGE);
            TensuraDamageHelper.directSpiritualHurt(t, entity,
                    createSource(instance, entity, TensuraDamageTypes.SOUL_SCATTER, 0), shp);
            // Each target yields half of its physical plus spiritual damage as souls; with 80,000
            // souls that is (60 + 125) × 0.5 = 92.5 per target.
            reaped += (HARVEST_DAMAGE + shp) * HARVEST_SOUL_GAIN;
        }
        // With no targets, no souls are added and no message is shown, but sound, particles,
        // mastery and cooldown still apply.
        if (reaped > 0.0D) {
            addSouls(entity, reaped);
            if (entity instanceof Player p) p.displayClientMessage(soulLine("tensura_minesura.hel.reaped", (long) reaped, entity), true);
        }
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                ModSounds.HEL_HARVEST.get(), TensuraSkill.ABILITY_SOUND, 1.3F, 1.0F);
        shake(entity, 12.0D, 0.04F, 12);
        if (entity.level() instanceof ServerLevel sl) {
            // Forty points spaced π/20 apart form a full circle at 80% of the harvest radius, with
            // two dust layers one block apart.
            for (int i = 0; i < 40; i++) {
                double angle = i * Math.PI / 20.0D;
                double x = entity.getX() + Math.cos(angle) * HARVEST_RADIUS * 0.8D;
                double z = entity.getZ() + Math.sin(angle) * HARVEST_RADIUS * 0.8D;
                sl.sendParticles(GRAVE_DUST, x, entity.getY() + 0.3D, z, 1, 0.1D, 0.1D, 0.1D, 0.0D);
                sl.sendParticles(SOUL_DUST, x, entity.getY() + 1.3D, z, 1, 0.1D, 0.1D, 0.1D, 0.0D);
            }
            sl.sendParticles(TensuraParticleTypes.SOUL.get(), entity.getX(), entity.getY() + 1.0D, entity.getZ(),
                    12, 1.2D, 0.6D, 1.2D, 0.02D);
        }
        instance.addMasteryPoint(entity);
        instance.setCoolDown(HARVEST_CD, 0);
    }

    /**
     * Dispatches held input by mode; mode 0 has no hold behaviour and returns false.
     */
    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (mode == 1) return holdWeight(instance, entity, heldTicks);
        if (mode == 2) return holdToll(instance, entity, heldTicks);
        return false;
    }

    /**
     * Death's Weight channel. It returns false on slot-1 cooldown or when the per-second energy
     * payment fails, and true otherwise.
     */
    private boolean holdWeight(ManasSkillInstance instance, LivingEntity entity, int heldTicks) {
        if (instance.onCoolDown(1)) return false;
        if (entity.level().isClientSide) return true;

        // The aura particles are sent on every held tick, while damage and cost apply only once
        // per 20 ticks.
        TensuraParticleHelper.addServerAuraParticles(entity, TensuraParticleUtils.getBlackAura(0.5F, 0.5F, -0.3F), 2, 0.01D, 3.0F);

        if (heldTicks % 20 != 0) return true;
        // Energy is drawn once per 20-tick pulse, at the rate of WEIGHT_MP_PER_SEC.
        if (EnergyHelper.isOutOfEnergy(entity, 0.0D, WEIGHT_MP_PER_SEC)) return false;

        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                ModSounds.HEL_WEIGHT.get(), TensuraSkill.ABILITY_SOUND, 0.9F, 0.9F);

        boolean mastered = instance.isMastered(entity);
        float damage = mastered ? WEIGHT_DAMAGE_MASTERED : WEIGHT_DAMAGE;
        int slowTicks = mastered ? WEIGHT_SLOW_TICKS_MASTERED : WEIGHT_SLOW_TICKS;
        // The owner's max EP is read once per pulse and compared against each target's in
        // slownessFor.
        double myEP = EnergyHelper.getMaxEP(entity);

        AABB box = entity.getBoundingBox().inflate(WEIGHT_RADIUS);
        for (LivingEntity t : entity.level().getEntitiesOfClass(LivingEntity.class, box,
                e -> e != entity && e.isAlive() && !SubordinateHelper.isAlly(entity, e))) {
            // Players with invulnerable abilities, such as creative players, are skipped entirely,
            // including the slowness.
            if (t instanceof Player p && p.getAbilities().invulnerable) continue;
            DamageSource src = createSource(instance, entity, TensuraDamageTypes.SOUL_SCATTER, 1);
            ((TensuraDamageSource) src).tensura$setResistanceBypassLevel(2.0F);
            // Invulnerability frames are zeroed so the pulse lands even right after another hit,
            // then restored so the target's own immunity timing is unchanged.
            int inv = t.invulnerableTime;
            t.invulnerableTime = 0;
            t.hurt(src, damage);
            t.invulnerableTime = inv;
            // The same source is reused for a spiritual hit of half the physical damage.
            TensuraDamageHelper.directSpiritualHurt(t, entity, src, damage * 0.5F);
            t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, slowTicks, slownessFor(myEP, t)));
        }

        // Every 60 held ticks, which are also pulse ticks, a 20% roll inflicts insanity on the
        // owner.
        if (heldTicks % 60 == 0 && entity.getRandom().nextFloat() < WEIGHT_BACKLASH) {
            MobEffectInstance had = entity.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.INSANITY));
            // Insanity escalates: the new amplifier is one above any current one, so repeated
            // backlash stacks.
            int level = had == null ? 0 : had.getAmplifier() + 1;
            entity.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.INSANITY), 200, level));
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    TensuraSoundEvents.ENERGY_DRAIN.get(), TensuraSkill.ABILITY_SOUND, 0.9F, 0.6F);
        }
        instance.addMasteryPoint(entity);
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        if (entity.level().isClientSide || mode != 1) return;
        // The cooldown for slot 1 is set only when the hold lasted at least one tick, and only for
        // mode 1.
        if (heldTicks > 0) instance.setCoolDown(WEIGHT_CD, 1);
    }

    /**
     * Toll of the Nine charge. The charge bar is shown on both sides, and the client stops
     * reporting the hold once the channel length is reached.
     */
    private boolean holdToll(ManasSkillInstance instance, LivingEntity entity, int heldTicks) {
        if (instance.onCoolDown(2)) return false;

        if (entity instanceof Player p) {
            // The progress fraction is clamped to 1, so holding past 30 ticks shows a full bar.
            p.displayClientMessage(chargeBar("\u00A73Toll of the Nine", Math.min(1.0F, heldTicks / (float) TOLL_CHANNEL)), true);
        }
        if (entity.level().isClientSide) return heldTicks < TOLL_CHANNEL;

        if (heldTicks % 3 == 0 && entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(SOUL_DUST, entity.getX(), entity.getY() + 1.0D, entity.getZ(), 3, 0.5D, 0.6D, 0.5D, 0.02D);
        }

        // Before the channel completes, the server keeps the hold going; on completion it fires
        // once and returns false.
        if (heldTicks < TOLL_CHANNEL) return true;

        tollOfTheNine(instance, entity);
        return false;
    }

    /**
     * The checks run in order: stored souls, a target within 12 blocks, then energy. Any failure
     * returns before souls, damage or cooldown are touched, so a miss does not consume the
     * charge's cooldown.
     */
    private void tollOfTheNine(ManasSkillInstance instance, LivingEntity entity) {
        int souls = getSouls(entity);
        if (souls <= 0) {
            if (entity instanceof Player p) p.displayClientMessage(Component.translatable("tensura_minesura.hel.no_souls").withStyle(ChatFormatting.DARK_AQUA), true);
            return;
        }
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(entity, TOLL_RANGE, false);
        if (target == null) {
            if (entity instanceof Player p) p.displayClientMessage(Component.translatable("tensura_minesura.hel.no_target").withStyle(ChatFormatting.DARK_AQUA), true);
            return;
        }
        if (EnergyHelper.isOutOfEnergy(entity, 0.0D, TOLL_MP)) return;

        long ceiling = instance.isMastered(entity) ? TOLL_SPEND_CAP_MASTERED : TOLL_SPEND_CAP;
        // The spend is 25% of souls, capped at 100,000 (200,000 when mastered), and at least 1; 3
        // souls would round down to 0 and so spend 1.
        long spent = Math.max(1L, Math.min((long) (souls * TOLL_SPEND_SHARE), ceiling));
        // For example, 1,000,000 souls spend 100,000 unmastered, giving a bonus of 400: 550
        // spiritual damage, 260 physical damage and a heal of 65.
        float bonus = (float) (spent / TOLL_SOULS_PER_POINT);

        DamageSource src = createSource(instance, entity, TensuraDamageTypes.SOUL_CONSUMED, 2);
        ((TensuraDamageSource) src).tensura$setResistanceBypassLevel(2.0F);
        TensuraDamageHelper.directSpiritualHurt(target, entity, src, TOLL_SHP + bonus);
        // The physical hit uses a fresh source without the resistance bypass level set on the
        // spiritual one.
        target.hurt(createSource(instance, entity, TensuraDamageTypes.SOUL_CONSUMED, 2), TOLL_HP + bonus * 0.5F);
        target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.SOUL_DRAIN), 200, 0));
        target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FEAR), 120, 2));
        // The owner heals for a quarter of the physical hit's nominal damage, not of the damage
        // actually dealt.
        entity.heal((TOLL_HP + bonus * 0.5F) * TOLL_HEAL_SHARE);

        // Souls are deducted only after the strike lands, and soulLine then reads the reduced
        // total.
        addSouls(entity, -spent);
        if (entity instanceof Player p) p.displayClientMessage(soulLine("tensura_minesura.hel.spent", spent, entity), true);

        entity.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                ModSounds.HEL_TOLL.get(), TensuraSkill.ABILITY_SOUND, 1.5F, 1.0F);
        shake(entity, 22.0D, 0.09F, 26);
        if (entity.level() instanceof ServerLevel sl) {
            Vec3 from = entity.position().add(0.0D, entity.getBbHeight() * 0.6D, 0.0D);
            Vec3 to = target.position().add(0.0D, target.getBbHeight() * 0.6D, 0.0D);
            // The beam samples 26 points from 0 to 1 in 0.04 steps, linking chest height of owner
            // and target.
            for (double s = 0.0D; s <= 1.0D; s += 0.04D) {
                Vec3 p = from.lerp(to, s);
                sl.sendParticles(SOUL_DUST, p.x, p.y, p.z, 1, 0.06D, 0.06D, 0.06D, 0.0D);
            }
            sl.sendParticles(TensuraParticleTypes.SOUL.get(), target.getX(), target.getY() + target.getBbHeight() * 0.6D,
                    target.getZ(), 30, 0.5D, 0.7D, 0.5D, 0.03D);
            sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, target.getX(), target.getY() + target.getBbHeight() * 0.6D,
                    target.getZ(), 20, 0.4D, 0.6D, 0.4D, 0.05D);
        }
        instance.addMasteryPoint(entity);
        instance.setCoolDown(TOLL_CD, 2);
    }

    /**
     * Maps the max-EP ratio of owner to target to a slowness amplifier: 5× gives 1, 10× gives 2
     * and 25× gives 3. For example, 50,000 against 4,000 is 12.5, which gives 2. Target EP is
     * floored at 1 to avoid division by zero.
     */
    private static int slownessFor(double myEP, LivingEntity target) {
        double theirEP = EnergyHelper.getMaxEP(target);
        double ratio = myEP / Math.max(1.0D, theirEP);
        if (ratio >= 25.0D) return 3;
        if (ratio >= 10.0D) return 2;
        if (ratio >= 5.0D) return 1;
        return 0;
    }

    /**
     * Shows soul points in thousands with two decimals and a root locale, so 1500 reads as 1.50
     * everywhere.
     */
    private static String soulDisplay(long points) {
        return String.format(java.util.Locale.ROOT, "%.2f", points / 1000.0D);
    }

    /**
     * Builds a translatable line whose two arguments are the change and the current total, both
     * formatted by soulDisplay.
     */
    private static Component soulLine(String key, long delta, LivingEntity owner) {
        return Component.translatable(key, soulDisplay(delta), soulDisplay(getSouls(owner)))
                .withStyle(ChatFormatting.AQUA);
    }

    /**
     * Applies a camera shake to the entity through effect storage, with the given radius,
     * intensity and duration.
     */
    private static void shake(LivingEntity e, double radius, float intensity, int duration) {
        EffectStorage.setCameraShake(e, radius, intensity, duration);
    }
}
