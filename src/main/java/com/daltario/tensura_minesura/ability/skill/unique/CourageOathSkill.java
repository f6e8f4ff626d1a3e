/*
 * Implements a toggled defensive stance plus three active techniques that share energy checks and
 * per-mode cooldown slots. While the stance is toggled, onTick keeps endless Resistance on the
 * owner and, every 20 game ticks, switches the stance off when EnergyHelper reports too little for
 * upkeep. onEffectAdded refuses Slowness and Burden during the stance. When the skill is slotted,
 * onDamageEntity raises outgoing damage by the owner's missing health and by an oath chain counter
 * that pays out a light hit and a small heal at its maximum. Mode 0 charges through onHeld and
 * fires oathStrike at 30 held ticks, while modes 1 and 2 fire warDecree and condemnSlash directly
 * from onPressed.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import com.daltario.tensura_minesura.registry.sound.ModSounds;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.projectile.TensuraFlyingProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.AuraSlashProjectile;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class CourageOathSkill extends BaseUniqueSkill {

    /**
     * Energy amounts are checked through EnergyHelper.isOutOfEnergy before each action runs; the
     * aura and magicule costs below return zero for every mode.
     */
    private static final double OATH_MP  = 5000.0;
    private static final double DECREE_MP = 3000.0;
    private static final double SLASH_MP = 2000.0;
    private static final double UPKEEP_MP = 100.0;

    /**
     * Cooldown slot indices equal the mode numbers: 0 for oath strike, 1 for war decree, 2 for
     * condemning slash.
     */
    private static final int OATH_CD   = 24;
    private static final int DECREE_CD = 40;
    private static final int SLASH_CD  = 12;

    private static final int OATH_CHARGE = 30; // ticks for Oath Strike charge

    // --- BaseUniqueSkill glue ---

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 3;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 0 -> "oath_strike";
            case 1 -> "war_decree";
            case 2 -> "condemning_slash";
            default -> "default";
        };
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity living) {
        return true;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return instance.isToggled();
    }

    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0;
    }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0;
    }

    // --- Passive stance ---

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        entity.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, -1, 0, false, false, true));
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.ANVIL_LAND, TensuraSkill.ABILITY_SOUND, 1.0F, 1.5F);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        entity.removeEffect(MobEffects.DAMAGE_RESISTANCE);
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide || !instance.isToggled()) return;

        // Upkeep ~ 100 MP/sec; disable if they can't afford it.
        if (entity.level().getGameTime() % 20L == 0L) {
            if (EnergyHelper.isOutOfEnergy(entity, 0, UPKEEP_MP)) {
                // The toggle, the dirty mark and the Resistance removal happen together. The
                // return skips the re-apply below, so Resistance is not put back on the same tick.
                instance.setToggled(false);
                instance.markDirty();
                entity.removeEffect(MobEffects.DAMAGE_RESISTANCE);
                return;
            }
        }

        // Keep Resistance applied while the stance is active.
        entity.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, -1, 0, false, false, true));
    }

    // While toggled, immune to Slowness and Burden.
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, Entity source,
                                 Changeable<MobEffectInstance> effect) {
        // Effects pass through unchanged when the stance is off or the effect is empty; only the
        // two listed effects get false.
        if (!instance.isToggled() || effect.isEmpty()) return true;
        if (effect.get().is(MobEffects.MOVEMENT_SLOWDOWN)) return false;
        if (effect.get().is(TensuraMobEffects.getReference(TensuraMobEffects.BURDEN))) return false;
        return true;
    }

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target,
                                  DamageSource source, Changeable<Float> amount) {
        // isInSlot from the base class gates both bonuses; when it fails, the damage is left as
        // is.
        if (!isInSlot(owner)) return true;

        // Wrath of the Just — bonus damage based on lost HP.
        float missing = 1.0F - (owner.getHealth() / owner.getMaxHealth());
        // Missing health is floored to whole tenths, worth 7% each. At 30 of 100 health, missing
        // 0.7 gives 7 tenths and a 49% bonus.
        int tenths = (int) (missing * 10F);
        float bonus = Math.min(0.70F, tenths * 0.07F);
        // Below 20% health the bonus doubles, capped at 140%. At 15 of 100 health, missing 0.85
        // gives 8 tenths, which is 56%, doubled to 112%.
        if (owner.getHealth() < owner.getMaxHealth() * 0.20F) bonus = Math.min(1.40F, bonus * 2.0F);
        // The bonus is zero at full health or while less than a tenth is missing, and then the
        // amount is untouched.
        if (bonus > 0F) amount.set(amount.get() * (1.0F + bonus));

        // Oath Chain — only vs physical or battlewill.
        if (TensuraDamageHelper.isPhysicalOrBattlewill(source, owner)) {
            // advanceChain returns the updated stack count stored under the "oathChain" key. Its
            // multiplier is applied on top of the wrath bonus, so the two compound.
            int stacks = advanceChain(instance, owner, "oathChain");
            amount.set(amount.get() * (1.0F + CHAIN_PER_STACK * stacks));

            if (stacks >= CHAIN_MAX) {
                // The payoff hit is based on the amount after both multipliers. The heal is 5% of
                // missing health, so at 40 of 100 health it restores 3.
                bonusElementalHit(instance, owner, target, TensuraDamageTypes.LIGHT_ELEMENTAL, 0, amount.get() * CHAIN_PAYOFF);
                owner.heal((owner.getMaxHealth() - owner.getHealth()) * 0.05F);
                owner.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                        ModSounds.CHAIN_OATH.get(), TensuraSkill.ABILITY_SOUND, 1.5F, 1.0F);
                if (owner.level() instanceof ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.END_ROD,
                            target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(),
                            22, 0.35, 0.5, 0.35, 0.06);
                    sl.sendParticles(ParticleTypes.HEART,
                            owner.getX(), owner.getY() + owner.getBbHeight() * 0.9, owner.getZ(),
                            3, 0.3, 0.2, 0.3, 0.0);
                }
                // Resetting after the payoff starts the chain over, so the next qualifying hit
                // counts again from the reset value.
                resetChain(instance, "oathChain");
            }
        }

        return true;
    }

    // --- Active ---

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide) return;

        if (mode == 1) {
            if (!instance.onCoolDown(1)) warDecree(instance, entity);
        } else if (mode == 2) {
            if (!instance.onCoolDown(2)) condemnSlash(instance, entity);
        }
        // Oath Strike fires from onHeld once fully charged.
    }

    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (mode != 0) return false;
        if (instance.onCoolDown(0)) return false;
        if (entity instanceof Player p) {
            // The charge ratio is held ticks over 30, capped at 1; for example, 15 ticks shows
            // 0.5.
            float ratio = Math.min(1.0F, heldTicks / (float) OATH_CHARGE);
            p.displayClientMessage(chargeBar("§6Oath Strike", ratio), true);
        }
        // Particles appear every fourth held tick, starting at tick 0, and only on the server,
        // where the level is a ServerLevel.
        if (!entity.level().isClientSide && heldTicks % 4 == 0) {
            ((ServerLevel) entity.level()).sendParticles(ParticleTypes.ENCHANT,
                    entity.getX(), entity.getY() + 1.0, entity.getZ(),
                    6, 0.3, 0.3, 0.3, 0.2);
        }
        // True is returned while charging. At 30 ticks or more, the strike fires once on the
        // server and false is returned.
        if (heldTicks < OATH_CHARGE) return true;
        if (!entity.level().isClientSide) oathStrike(instance, entity);
        return false;
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        if (mode != 0 || entity.level().isClientSide) return;
        // Releasing after 4 to 29 ticks sets a cooldown of 5 in slot 0, and a tap under 4 ticks
        // sets none. A full charge relies on the cooldown set inside oathStrike, which that
        // method's early returns skip.
        if (heldTicks >= 4 && heldTicks < OATH_CHARGE) instance.setCoolDown(5, 0);
    }

    private void oathStrike(ManasSkillInstance instance, LivingEntity entity) {
        // The target is picked within a range of 10. Both early exits below come before the energy
        // check, so a missing target or full health costs nothing.
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(entity, 10.0, true, false);
        if (target == null) {
            if (entity instanceof Player p) p.displayClientMessage(Component.literal("§cOath Strike needs a target in front of you."), true);
            return;
        }
        // Only usable below max HP.
        if (entity.getHealth() >= entity.getMaxHealth()) {
            if (entity instanceof Player p) p.displayClientMessage(Component.literal("§cOath Strike can only be sworn once you are wounded."), true);
            return;
        }
        if (EnergyHelper.isOutOfEnergy(entity, 0, OATH_MP)) return;

        // 25% of the target's current HP, bypassing barriers and resistances at level 2.
        float dmg = target.getHealth() * 0.25F;
        DamageSource src = createSource(instance, entity, DamageTypes.MOB_ATTACK, 0);
        ((TensuraDamageSource) src).tensura$setBarrierBypassLevel(2.0F);
        ((TensuraDamageSource) src).tensura$setResistanceBypassLevel(2.0F);
        // Particles show only when hurt reports success; the sound, mastery point and cooldown
        // below follow regardless.
        if (target.hurt(src, dmg) && entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.CRIT,
                    target.getX(), target.getY() + 1.0, target.getZ(), 20, 0.5, 0.5, 0.5, 0.3);
            sl.sendParticles(ParticleTypes.ENCHANT,
                    target.getX(), target.getY() + 1.5, target.getZ(), 15, 0.5, 0.5, 0.5, 0.2);
        }
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.PLAYER_ATTACK_CRIT, TensuraSkill.ABILITY_SOUND, 1.0F, 0.8F);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(OATH_CD, 0);
    }

    private void warDecree(ManasSkillInstance instance, LivingEntity entity) {
        Level level = entity.level();
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(entity, 20.0, true, false);
        if (target == null) return;
        // The target check comes first, so with no target there is no energy check and no cooldown
        // is set.
        if (EnergyHelper.isOutOfEnergy(entity, 0, DECREE_MP)) return;

        // Both debuffs are level II (amplifier 1) for 300 ticks, which is 15 seconds at 20 ticks
        // per second.
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 300, 1));
        target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY), 300, 1));

        if (level instanceof ServerLevel sl)
            sl.sendParticles(ParticleTypes.ENCHANT,
                    target.getX(), target.getY() + 1.0, target.getZ(), 20, 0.5, 0.5, 0.5, 0.3);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.ANVIL_LAND, TensuraSkill.ABILITY_SOUND, 1.0F, 1.2F);

        instance.addMasteryPoint(entity);
        instance.setCoolDown(DECREE_CD, 1);
    }

    private void condemnSlash(ManasSkillInstance instance, LivingEntity entity) {
        // Unlike the other two actions, this one needs no target; the slash is spawned whenever
        // the server-side energy check passes.
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (EnergyHelper.isOutOfEnergy(entity, 0, SLASH_MP)) return;

        // Big gravity-less AuraSlashProjectile that flies in the caster's look direction.
        Vec3 look = entity.getLookAngle();
        AuraSlashProjectile slash = new AuraSlashProjectile(level, entity);
        slash.setDamage(85.0F);
        slash.setSpeed(1.5F);
        slash.setSize(2.5F);
        slash.setNoGravity(true);
        slash.setSkill(entity, instance, this, 2);
        // Offsets the spawn position to the caster's right side.
        slash.setPosDirection(entity, TensuraFlyingProjectile.PositionDirection.RIGHT);
        slash.shootFromRot(look);
        level.addFreshEntity(slash);
        entity.swing(InteractionHand.MAIN_HAND, true);

        level.sendParticles(ParticleTypes.ENCHANT,
                entity.getX(), entity.getEyeY(), entity.getZ(), 15, 0.3, 0.3, 0.3, 0.3);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, TensuraSkill.ABILITY_SOUND, 1.2F, 0.8F);

        // Mastery and cooldown are applied on every spawn, whether or not the slash hits anything.
        instance.addMasteryPoint(entity);
        instance.setCoolDown(SLASH_CD, 2);
    }

}
