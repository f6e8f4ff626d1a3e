/*
 * A death listener turns the EP a kill would give a master into souls for Hel-Heim's Claim. init
 * must be called to register onDeath. Every path returns pass, so the death proceeds and other
 * listeners still run. The killer is resolved from a clone to its owner, then from a subordinate
 * to its master. The existence, skill, EP and cap checks are all made against that master.
 */
package com.daltario.tensura_minesura.event;

import com.daltario.tensura_minesura.ability.skill.unique.HelheimsClaimSkill;
import com.daltario.tensura_minesura.registry.sound.ModSounds;
import com.daltario.tensura_minesura.registry.unique.UniqueSkills;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.EntityEvent;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.data.TensuraEntityTags;
import io.github.manasmods.tensura.entity.human.CloneEntity;
import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;
import io.github.manasmods.tensura.world.TensuraGameRules;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Hel-Heim's Claim: when the skill's owner, one of their subordinates or a
 * clone kills something, the EP the owner would gain is converted into souls
 * at the configured EP-to-soul rate, capped by the max MP + AP gain
 * gamerules. Each recorded kill adds a mastery point.
 */
public class HelheimHandler {

    public static void init() {
        EntityEvents.DEATH_EVENT_NORMAL.register((EntityEvent.LivingDeath) HelheimHandler::onDeath);
    }

    private static EventResult onDeath(LivingEntity dead, DamageSource source) {
        // Deaths where the entity is still alive at this point, and client-side calls, are
        // ignored.
        if (dead.isAlive()) return EventResult.pass();
        Level level = dead.level();
        if (level.isClientSide()) return EventResult.pass();

        // Entity types excluded from either EP or soul drops never give souls.
        if (dead.getType().is(TensuraEntityTags.EP_DROP_EXCLUDED)) return EventResult.pass();
        if (dead.getType().is(TensuraEntityTags.SOUL_DROP_EXCLUDED)) return EventResult.pass();

        Entity killer = source.getEntity();
        // A clone's kill is credited to its owner before the living check, so a clone with no
        // owner ends processing at the next line.
        if (killer instanceof CloneEntity clone) killer = clone.getOwner();
        // Self-kills are skipped.
        if (!(killer instanceof LivingEntity attacker) || attacker == dead) return EventResult.pass();

        IExistence deadExistence = TensuraStorages.getExistenceFrom(dead);
        if (deadExistence != null && deadExistence.isSkippingEPDrop()) return EventResult.pass();

        LivingEntity master = SubordinateHelper.getSubordinateOwner(attacker);
        if (master == null) master = attacker;
        IExistence masterExistence = TensuraStorages.getExistenceFrom(master);
        // Masters without an existence record, or marked as Demon Lord seeds, get nothing.
        if (masterExistence == null || masterExistence.isDemonLordSeed()) return EventResult.pass();

        Optional<ManasSkillInstance> skill = SkillAPI.getSkillsFrom(master)
                .getSkill((ManasSkill) UniqueSkills.HELHEIMS_CLAIM.get());
        if (skill.isEmpty()) return EventResult.pass();

        double ep = EnergyHelper.getEPGain(dead, master, false);
        if (ep <= 0) return EventResult.pass();
        double rate = ConfigRegistry.getConfig(RaceConfig.class).epToSoulRate;
        // The rate is a percentage. For example, 500 EP at rate 10 gives 50 souls, which are then
        // capped by the sum of the two gamerules.
        double souls = ep * rate / 100.0;
        // Capped at the max MP + AP gain gamerules.
        double cap = level.getGameRules().getInt(TensuraGameRules.MAX_MP_GAIN)
                + level.getGameRules().getInt(TensuraGameRules.MAX_AP_GAIN);
        souls = Math.min(souls, cap);
        // Amounts under one soul are dropped, so such kills add no mastery point and play no
        // sound.
        if (souls < 1) return EventResult.pass();

        HelheimsClaimSkill.addSouls(master, souls);
        skill.get().addMasteryPoint(master);
        // A null player argument plays the sound at the death position for everyone in range.
        master.level().playSound(null, dead.getX(), dead.getY(), dead.getZ(),
                ModSounds.HEL_SOUL.get(), TensuraSkill.ABILITY_SOUND, 0.7F, 1.0F);
        if (level instanceof ServerLevel server) {
            server.sendParticles(TensuraParticleTypes.SOUL.get(),
                    dead.getX(), dead.getY() + dead.getBbHeight() * 0.6, dead.getZ(),
                    6, 0.3, 0.4, 0.3, 0.02);
        }
        return EventResult.pass();
    }
}
