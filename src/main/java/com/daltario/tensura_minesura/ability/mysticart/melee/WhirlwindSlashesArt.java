/*
 * Provides a passive hook that adds wind follow-up hits to the user's melee. On each qualifying
 * player-attack hit it queues one follow-up, or two when mastered, on the same target. The
 * follow-ups run later on the server thread, and each deals 22% of the incoming damage. A hit
 * qualifies only when mode 0 is off cooldown and isInSlot holds for the attacker. Each trigger
 * then sets a cooldown of 30 on mode 0. The original damage value is read but never changed.
 */
package com.daltario.tensura_minesura.ability.mysticart.melee;

import com.daltario.tensura_minesura.ability.battlewill.MagiculeMartialArt;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.registry.battlewill.MeleeArts;
import io.github.manasmods.tensura.registry.magic.AspectualMagics;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Whirlwind Slashes — player attacks trigger queued wind follow-up hits on the target.
 */
public class WhirlwindSlashesArt extends MagiculeMartialArt {
    private static final int EXTRA_HITS = 1;
    private static final int EXTRA_HITS_MASTERED = 2;
    /**
     * Per-thread flag that makes onDamageEntity return at once while true. It is true only while
     * hits are being queued, and finally resets it even if an exception is thrown.
     */
    private static final ThreadLocal<Boolean> ACTIVE = ThreadLocal.withInitial(() -> false);

    @Override
    public boolean checkAcquiringRequirement(Player entity, double newEP) {
        return SkillUtils.isSkillMastered(entity, MeleeArts.AURA_SWORD.get())
                && SkillUtils.isSkillMastered(entity, AspectualMagics.TORNADO_BLADE.get());
    }

    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity attacker, LivingEntity target, DamageSource source, Changeable<Float> dmgChangeable) {
        if (ACTIVE.get()) return true;
        // The follow-ups use MOB_ATTACK, so they fail this check and cannot trigger further
        // follow-ups.
        if (!source.is(DamageTypes.PLAYER_ATTACK)) return true;
        if (instance.onCoolDown(0)) return true;
        if (!isInSlot(attacker)) return true;

        float baseDmg = dmgChangeable.get();
        Level level = attacker.level();
        boolean mastered = instance.isMastered(attacker);
        int hits = mastered ? EXTRA_HITS_MASTERED : EXTRA_HITS;

        DamageSource windSrc = createSource(instance, attacker, DamageTypes.MOB_ATTACK, 0);
        // With 20 incoming damage, each follow-up deals 4.4.
        float windDmg = baseDmg * 0.22F;

        level.playSound(null, attacker.getX(), attacker.getY(), attacker.getZ(),
                TensuraSoundEvents.CAST_WIND.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.2F);

        MinecraftServer server = level.getServer();
        // The sound plays before this check, so without a server it still plays, but no hits are
        // queued and no cooldown or mastery point is given.
        if (server == null) return true;

        ACTIVE.set(true);
        try {
            for (int i = 0; i < hits; i++) {
                // submit defers each task to the server thread, so the target may have died by the
                // time it runs; the alive check skips it then.
                server.submit(() -> {
                    if (!target.isAlive()) return;
                    // Cleared before each follow-up so the hit is not swallowed by invulnerability
                    // left from the original attack or the previous follow-up.
                    target.invulnerableTime = 0;
                    target.hurt(windSrc, windDmg);
                    level.broadcastEntityEvent(target, (byte) 2);
                });
            }

            instance.addMasteryPoint(attacker);
            instance.setCoolDown(30, 0);
        } finally {
            ACTIVE.set(false);
        }

        return true;
    }
}
