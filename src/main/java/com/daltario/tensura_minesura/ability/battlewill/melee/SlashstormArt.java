/*
 * Gives player melee hits extra follow-up strikes: when a PLAYER_ATTACK lands, onDamageEntity
 * reads the dealt damage, splits a third of it into each of 2 or 3 extra hits, and passes each hit
 * to the server as a separate task. The ACTIVE flag is thread-local and is set around the
 * scheduling block. Mode 0's cooldown stops the effect from firing again until it expires.
 * checkAcquiringRequirement unlocks the art only after six listed arts are all mastered.
 */
package com.daltario.tensura_minesura.ability.battlewill.melee;

import com.daltario.tensura_minesura.ability.battlewill.MagiculeMartialArt;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.registry.battlewill.MeleeArts;
import io.github.manasmods.tensura.registry.battlewill.ProjectileArts;
import io.github.manasmods.tensura.registry.battlewill.UtilityArts;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Hits the struck target 2 extra times, or 3 if mastered, each for a third of the original damage.
 */
public class SlashstormArt extends MagiculeMartialArt {
    /**
     * Extra hits come on top of the original one, so the total is 3 hits, or 4 when mastered.
     */
    private static final int EXTRA_HITS = 2;
    private static final int EXTRA_HITS_MASTERED = 3;
    /**
     * The sound is looked up by id at use time, so it only plays if that id is registered.
     */
    private static final ResourceLocation BULLET_PUNCH_SOUND_ID =
            ResourceLocation.fromNamespaceAndPath("mysticism", "skill.bullet_punch");

    /** Recursion guard. */
    private static final ThreadLocal<Boolean> ACTIVE = ThreadLocal.withInitial(() -> false);

    @Override
    public boolean checkAcquiringRequirement(Player entity, double newEP) {
        // All six checks must pass; the && chain stops at the first art that is not mastered.
        return SkillUtils.isSkillMastered(entity, ProjectileArts.OGRE_SWORD_CANNON.get())
                && SkillUtils.isSkillMastered(entity, MeleeArts.AURA_SWORD.get())
                && SkillUtils.isSkillMastered(entity, UtilityArts.BATTLEWILL.get())
                && SkillUtils.isSkillMastered(entity, UtilityArts.INSTANT_MOVE.get())
                && SkillUtils.isSkillMastered(entity, ProjectileArts.OGRE_FLAME.get())
                && SkillUtils.isSkillMastered(entity, MeleeArts.HEAVY_SLASH.get());
    }

    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity attacker,
                                  LivingEntity target, DamageSource source, Changeable<Float> dmgChangeable) {
        // While ACTIVE is true, calls return at once, before any damage type, cooldown or slot
        // check is made.
        if (ACTIVE.get()) return true;
        // only direct player melee attacks
        if (!source.is(DamageTypes.PLAYER_ATTACK)) return true;
        // Mode 0 is the only mode checked here, and it is the mode that setCoolDown(25, 0) starts
        // below.
        if (instance.onCoolDown(0)) return true;
        if (!isInSlot(attacker)) return true;

        // This is the damage after earlier handlers changed it, and this method leaves it
        // unchanged.
        float baseDmg = dmgChangeable.get();
        Level level = attacker.level();
        boolean mastered = instance.isMastered(attacker);
        int hits = mastered ? EXTRA_HITS_MASTERED : EXTRA_HITS;
        // Example: a 9-damage hit gives hitDmg 3, so there are 6 extra damage unmastered (2 hits)
        // or 9 mastered (3 hits).
        float hitDmg = baseDmg / 3.0F;

        // play the sound
        SoundEvent sound = BuiltInRegistries.SOUND_EVENT.get(BULLET_PUNCH_SOUND_ID);
        // If the sound id is not in the registry, the sound is skipped and the hits still happen.
        if (sound != null) {
            level.playSound(null, attacker.getX(), attacker.getY(), attacker.getZ(),
                    sound, TensuraSkill.ABILITY_SOUND, 1f, 1f);
        }
        // queue the extra hits on the server thread
        MinecraftServer server = level.getServer();
        // If there is no server, the method returns before scheduling, so no mastery is gained and
        // no cooldown starts.
        if (server == null) return true; // e.g. client side

        // run on the server thread, with invulnerability reset so each hit lands
        ACTIVE.set(true);
        // The finally block clears ACTIVE even if scheduling or the mastery and cooldown calls
        // throw.
        try {
            for (int i = 0; i < hits; i++) {
                // Each loop pass submits its own task, so every extra hit is a separate damage
                // call on the server.
                server.submit(() -> {
                    if (!target.isAlive()) return;
                    // Clearing the hurt cooldown stops the target's invulnerability frames from
                    // absorbing the hits that follow.
                    target.invulnerableTime = 0;
                    // replay the original damage source
                    target.hurt(source, hitDmg);
                    // animate hurt
                    level.broadcastEntityEvent(target, (byte)2);
                });
            }

            // Mastery and cooldown are updated once per triggering attack, however many extra hits
            // are queued.
            instance.addMasteryPoint(attacker);
            instance.setCoolDown(25, 0);
        } finally {
            ACTIVE.set(false);
        }
        return true;
    }


}
