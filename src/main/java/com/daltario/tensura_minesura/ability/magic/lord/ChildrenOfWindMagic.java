/*
 * Elf-only Lord wind magic that works as a timed buff followed by damage hooks. A press on the
 * server checks race, cooldown and energy, applies the wind protection effect and records the
 * expiry game tick under windUntil in the skill instance tag. onDamageEntity reads that tick
 * through isActive: while it lies ahead, wind elemental hits are multiplied and physical hits
 * trigger windEcho, a separate wind elemental hit on the target. The echoing field is set around
 * the echo so that wind damage dealt inside it is not multiplied.
 */
package com.daltario.tensura_minesura.ability.magic.lord;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.magic.AspectualMagics;
import io.github.manasmods.tensura.registry.magic.SpiritualMagics;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Lord Magic: Children of Wind.
 * Grants wind protection for a configured duration. While active, wind elemental damage is boosted
 * and physical attacks echo extra wind elemental damage onto the target.
 * Requires the player to be an Elf race.
 */
public class ChildrenOfWindMagic extends BaseLordMagic {

    /** Elf-line races. */
    private static final Set<ResourceLocation> ELF_RACES = Set.of(
            ResourceLocation.fromNamespaceAndPath("tensura", "elf"),
            ResourceLocation.fromNamespaceAndPath("tensura", "enlightened_elf"),
            ResourceLocation.fromNamespaceAndPath("tensura", "elf_saint"),
            ResourceLocation.fromNamespaceAndPath("tensura", "divine_elf")
    );

    /**
     * True only while windEcho is dealing its extra hit, and onDamageEntity skips the wind boost
     * in that window. It is a field of this magic object, not of the skill instance tag.
     */
    private boolean echoing = false;

    public ChildrenOfWindMagic() {
        super(Element.WIND);
    }

    @Override
    public boolean checkAcquiringRequirement(Player player, double newEP) {
        // Every condition must hold: an elf race plus mastery of four wind magics. The && chain
        // stops at the first failure, so skill mastery is never checked for a non-elf.
        return isElf(player)
                && SkillUtils.isSkillMastered(player, (ManasSkill) AspectualMagics.WIND_PROTECTION.get())
                && SkillUtils.isSkillMastered(player, (ManasSkill) AspectualMagics.TORNADO_BLADE.get())
                && SkillUtils.isSkillMastered(player, (ManasSkill) SpiritualMagics.AERIAL_BLADE.get())
                && SkillUtils.isSkillMastered(player, (ManasSkill) SpiritualMagics.WIND_BLADE.get());
    }

    @Override
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // This magic costs no aura, so its price is the configured magicule cost alone.
        return 0;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return LordMagicsConfig.WIND_MAGICULE_COST.get();
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // All effects, tag writes and cooldowns happen on the server only. The cooldown is checked
        // on mode 0, which is the same mode used by setCoolDown below.
        if (entity.level().isClientSide) return;
        if (instance.onCoolDown(0)) return;

        // A non-elf caster gets a message and the cast-fail sound, and the method returns before
        // the energy check without setting any cooldown.
        if (!isElf(entity)) {
            if (entity instanceof Player p)
                p.displayClientMessage(Component.translatable(
                        "tensura_minesura.magic.children_of_wind.not_elf"), true);
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    TensuraSoundEvents.GENERIC_CAST_FAIL.get(), TensuraSkill.ABILITY_SOUND, 1F, 1F);
            return;
        }
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        // The duration is in ticks and is used both as the effect length and as the offset for
        // windUntil. For example, at game time 1000 with a duration of 600, windUntil is 1600 and
        // isActive holds for ticks 1000 to 1599.
        int duration = LordMagicsConfig.WIND_DURATION.get();
        entity.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.WIND_PROTECTION),
                duration, 0, false, false, true));

        instance.getOrCreateTag().putLong("windUntil", entity.level().getGameTime() + duration);
        instance.markDirty();

        Level level = entity.level();
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.CAST_WIND.get(), TensuraSkill.ABILITY_SOUND, 1.2F, 1.0F);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.BUFF_ACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 1F, 1.3F);
        // Particles go through ServerLevel.sendParticles, which sends them to nearby clients.
        if (level instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.CLOUD, entity.getX(), entity.getY() + 1, entity.getZ(),
                    40, 1.2, 1.0, 1.2, 0.1);
            sl.sendParticles(ParticleTypes.SWEEP_ATTACK, entity.getX(), entity.getY() + 1, entity.getZ(),
                    6, 0.6, 0.6, 0.6, 0.0);
        }

        // The mastery point is added before isMastered is read, so the cooldown choice is made
        // after this cast's point has been counted.
        instance.addMasteryPoint(entity);
        instance.setCoolDown(instance.isMastered(entity)
                ? LordMagicsConfig.WIND_COOLDOWN_MASTERED.get()
                : LordMagicsConfig.WIND_COOLDOWN.get(), 0);
    }

    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target,
                                  DamageSource source, Changeable<Float> amount) {
        // Outside the windUntil window the hit is left unchanged.
        if (!isActive(instance, owner)) return true;
        boolean mastered = instance.isMastered(owner);
        // Wind elemental damage is only scaled, never echoed, so an echo cannot start another
        // echo. With a boost of 1.5, a 10-point wind hit becomes 15, except while echoing is set,
        // when it stays at 10.
        if (source.is(TensuraDamageTypes.WIND_ELEMENTAL)) {
            if (!echoing)
                amount.set(amount.get() * (mastered ? LordMagicsConfig.WIND_DAMAGE_BOOST_MASTERED.get().floatValue()
                        : LordMagicsConfig.WIND_DAMAGE_BOOST.get().floatValue()));
            return true;
        }
        // Physical hits keep their own amount and add a wind hit sized from it. With an echo
        // multiplier of 0.5, a 10-point punch also deals a 5-point wind elemental hit.
        if (TensuraDamageHelper.isPhysicalAttack(source)) {
            windEcho(instance, owner, target, amount.get() * (mastered
                    ? LordMagicsConfig.WIND_PHYSICAL_ECHO_MULTIPLIER_MASTERED.get().floatValue()
                    : LordMagicsConfig.WIND_PHYSICAL_ECHO_MULTIPLIER.get().floatValue()));
        }
        return true;
    }

    private void windEcho(ManasSkillInstance instance, LivingEntity owner, LivingEntity target, float dmg) {
        if (dmg <= 0) return;
        this.echoing = true;
        // invulnerableTime is zeroed so that the target's post-hit immunity from the triggering
        // attack does not block the echo. It is then restored so the echo leaves that immunity
        // window as it was.
        int inv = target.invulnerableTime;
        target.invulnerableTime = 0;
        target.hurt(createSource(instance, owner, TensuraDamageTypes.WIND_ELEMENTAL, 0), dmg);
        target.invulnerableTime = inv;
        this.echoing = false;
    }

    private boolean isActive(ManasSkillInstance instance, LivingEntity entity) {
        // A missing windUntil reads as 0, so a skill that was never cast counts as inactive.
        return entity.level().getGameTime() < instance.getOrCreateTag().getLong("windUntil");
    }

    private static boolean isElf(LivingEntity entity) {
        // An entity with no race yields an empty Optional and counts as not an elf; otherwise the
        // race id must be one of the four ELF_RACES entries.
        return RaceAPI.getRaceFrom(entity).getRace()
                .map(ManasRaceInstance::getRaceId)
                .map(ELF_RACES::contains)
                .orElse(false);
    }
}
