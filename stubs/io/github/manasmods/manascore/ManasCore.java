// Stand-in for ManasCore's entry point: hooks the skill and race callbacks into the game's events.
package io.github.manasmods.manascore;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.EntityEvent;
import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Registers on NeoForge.EVENT_BUS the listeners through which skills and races are called:
 * entity/player tick (cooldowns, held keys, onTick, race tick), incoming damage (onBeingDamaged,
 * onDamageEntity for the attacker, onTakenDamage), death (DEATH_EVENT_NORMAL, then onDeath),
 * effect added (onEffectAdded) and respawn (onRespawn); a cloned player (respawn) keeps the skills and the race.
 */
public final class ManasCore {
    private static boolean initialized;

    private ManasCore() {
    }

    public static synchronized void init() {
        if (initialized) return;
        initialized = true;
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, EntityTickEvent.Post.class, event -> {
            if (event.getEntity() instanceof LivingEntity living) tick(living);
        });
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PlayerTickEvent.Post.class, event -> tick(event.getEntity()));
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingIncomingDamageEvent.class, ManasCore::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingDeathEvent.class, ManasCore::onDeath);
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, MobEffectEvent.Applicable.class, ManasCore::onEffectApplicable);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, PlayerEvent.Clone.class, event -> {
            SkillAPI.getSkillsFrom(event.getEntity()).copyFrom(SkillAPI.getSkillsFrom(event.getOriginal()));
            RaceAPI.getRaceFrom(event.getEntity()).copyFrom(RaceAPI.getRaceFrom(event.getOriginal()));
        });
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PlayerEvent.PlayerRespawnEvent.class, event -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                SkillAPI.getSkillsFrom(player).onRespawn(player, event.isEndConquered());
            }
        });
    }

    /** Once per entity tick (a player's entity and player tick count once). */
    private static void tick(LivingEntity entity) {
        SkillAPI.getSkillsFrom(entity).tick();
        RaceAPI.getRaceFrom(entity).tick();
    }

    private static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        DamageSource source = event.getSource();
        SkillStorage targetSkills = SkillAPI.getSkillsFrom(target);
        if (!targetSkills.onBeingDamaged(source, event.getAmount())) {
            event.setCanceled(true);
            return;
        }
        Changeable<Float> amount = Changeable.of(event.getAmount());
        if (source.getEntity() instanceof LivingEntity attacker && attacker != target) {
            if (!SkillAPI.getSkillsFrom(attacker).onDamageEntity(target, source, amount)) {
                event.setCanceled(true);
                return;
            }
        }
        if (!targetSkills.onTakenDamage(source, amount)) {
            event.setCanceled(true);
            return;
        }
        if (amount.get() != null && amount.get() != event.getAmount()) event.setAmount(amount.get());
    }

    private static void onDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        DamageSource source = event.getSource();
        for (EntityEvent.LivingDeath listener : EntityEvents.DEATH_EVENT_NORMAL.listeners()) {
            EventResult result = listener.die(entity, source);
            if (result.interruptsFurtherEvaluation()) {
                if (result.isFalse()) {
                    event.setCanceled(true);
                    return;
                }
                break;
            }
        }
        SkillAPI.getSkillsFrom(entity).onDeath(source);
        if (entity.getHealth() > 0.0F) event.setCanceled(true); // a skill brought the owner back
    }

    private static void onEffectApplicable(MobEffectEvent.Applicable event) {
        MobEffectInstance effect = event.getEffectInstance();
        if (effect == null) return;
        Changeable<MobEffectInstance> changeable = Changeable.of(effect);
        if (!SkillAPI.getSkillsFrom(event.getEntity()).onEffectAdded(null, changeable) || changeable.isEmpty()) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }
}
