/*
 * Serves as the shared base for the soul race tiers. soulStats wraps a SoulRacesConfig tier in a
 * RaceConfig.Default whose getters read the config through ConfigSafety on each call, so
 * subclasses only pick a tier. Every soul gets Soul Link as its intrinsic skill and can toggle its
 * own flight with the race ability. It also ticks on the server, stripping Possession and every
 * learned resistance skill once every 100 ticks.
 */
package com.daltario.tensura_minesura.race.soul;

import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.core.ConfigSafety;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.RaceUtils;
import io.github.manasmods.tensura.race.template.DefaultRace;
import io.github.manasmods.tensura.registry.skill.IntrinsicSkills;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.Alignment;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.ModConfigSpec;

public abstract class SoulRace extends DefaultRace {

    /**
     * Raw id of the Tensura Possession skill, used for a lookup by location alongside the
     * registered skill object further down.
     */
    private static final ResourceLocation POSSESSION_ID = ResourceLocation.fromNamespaceAndPath("tensura", "possession");

    protected SoulRace(ManasRace.Difficulty difficulty) {
        super(difficulty);
        // Called from this constructor, so it runs before any subclass constructor body; each
        // subclass's static CFG is already set because static initialisation precedes
        // construction.
        this.applyDefaultAttributeModifiers();
    }

    /**
     * Each getter calls ConfigSafety.get rather than caching a number, so a config edit is seen on
     * the next call; for example LESSER_SOUL yields a maxAura of 1500 by default.
     */
    protected static RaceConfig.Default soulStats(SoulRacesConfig.Tier t) {
        ModConfigSpec spec = SoulRacesConfig.SPEC;
        return new RaceConfig.Default() {
            @Override public double getMinAura() { return ConfigSafety.get(spec, t.minAura); }
            @Override public double getMaxAura() { return ConfigSafety.get(spec, t.maxAura); }
            @Override public double getMinMagicule() { return ConfigSafety.get(spec, t.minMagicule); }
            @Override public double getMaxMagicule() { return ConfigSafety.get(spec, t.maxMagicule); }
            @Override public double getSize() { return ConfigSafety.get(spec, t.size); }
            @Override public double getMaxHealth() { return ConfigSafety.get(spec, t.maxHealth); }
            @Override public double getMaxSpiritualHealth() { return ConfigSafety.get(spec, t.maxSpiritualHealth); }
            @Override public double getAttack() { return ConfigSafety.get(spec, t.attack); }
            @Override public double getAttackSpeed() { return ConfigSafety.get(spec, t.attackSpeed); }
            @Override public double getKnockbackResistance() { return ConfigSafety.get(spec, t.knockbackResistance); }
            @Override public double getMovementSpeed() { return ConfigSafety.get(spec, t.movementSpeed); }
            @Override public double getSwimSpeed() { return ConfigSafety.get(spec, t.swimSpeed); }
        };
    }

    @Override
    public Alignment getAlignment() {
        return Alignment.DEFAULT;
    }

    @Override
    public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance instance, LivingEntity entity) {
        // List.of gives an immutable list, which is why DivineSoul copies it before adding a
        // skill.
        return List.of(ModContent.SOUL_LINK.get());
    }

    /** Toggles flight for survival/adventure players. */
    @Override
    public void onActivateAbility(ManasRaceInstance instance, LivingEntity livingEntity) {
        // Only players have abilities to toggle, and creative or spectator players have their
        // flight left untouched.
        if (!(livingEntity instanceof Player player)) return;
        if (player.isSpectator() || player.isCreative()) return;
        if (player.getAbilities().mayfly) {
            // When flight is on and RaceUtils.canStillFly returns true, the method returns early,
            // leaving flight on with no sound and no update.
            if (RaceUtils.canStillFly(player, true, true, false)) return;
            player.getAbilities().mayfly = false;
            player.getAbilities().flying = false;
        } else {
            player.getAbilities().mayfly = true;
            player.getAbilities().flying = true;
        }
        // Sends the changed mayfly and flying flags to the client so it sees the toggle.
        player.onUpdateAbilities();
        livingEntity.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                TensuraSoundEvents.BUFF_ACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 1f, 1f);
    }

    @Override
    public boolean canTick(ManasRaceInstance instance, LivingEntity entity) {
        return true;
    }

    /**
     * Every 100 ticks, removes Possession (by id and by registered skill) and all learned
     * resistance skills.
     */
    @Override
    public void onTick(ManasRaceInstance instance, LivingEntity entity) {
        // Runs server-side only and only on ticks that are multiples of 100, about every five
        // seconds; canTick returning true is what lets this run at all.
        if (entity.level().isClientSide()) return;
        if (entity.tickCount % 100 != 0) return;

        // Each removal sits in its own try, so an exception in one step is swallowed and the next
        // step still runs.
        try {
            SkillStorage skills = SkillAPI.getSkillsFrom(entity);
            if (skills.getSkill(POSSESSION_ID).isPresent()) {
                // The empty literal is the message passed along with the forget call.
                skills.forgetSkill(POSSESSION_ID, Component.literal(""));
            }
        } catch (Exception ignored) {}
        // The registered IntrinsicSkills.POSSESSION skill.
        try {
            SkillStorage skills = SkillAPI.getSkillsFrom(entity);
            ManasSkill possession = IntrinsicSkills.POSSESSION.get();
            if (skills.getSkill(possession).isPresent()) {
                skills.forgetSkill(possession, Component.literal(""));
            }
        } catch (Exception ignored) {}
        // All learned resistance skills.
        try {
            SkillStorage skills = SkillAPI.getSkillsFrom(entity);
            // Matches are collected into a list before forgetting, so the learned-skill collection
            // is not changed while the stream walks it.
            List<ManasSkillInstance> toForget =
                    skills.getLearnedSkills().stream()
                            .filter(inst -> (Object) inst.getSkill() instanceof ResistSkill)
                            .toList();
            for (var inst : toForget) skills.forgetSkill(inst);
        } catch (Exception ignored) {}
    }
}
