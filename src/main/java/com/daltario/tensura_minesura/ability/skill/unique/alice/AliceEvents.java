/*
 * Saves a server player from a killing hit when a rollback snapshot is set and the player holds
 * the alice skill, then returns them to the saved spot. The damage handler zeroes the hit and
 * restores health and Tensura stats from the snapshot keys. It copies the saved position and
 * dimension into pending-teleport keys, raises a flag and clears the snapshot. On the next
 * post-tick the tick handler clears the flag and teleports the player. While the flag is set,
 * every incoming hit that reaches the check is zeroed.
 */
package com.daltario.tensura_minesura.ability.skill.unique.alice;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.effect.template.TensuraMobEffect;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.Optional;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class AliceEvents {
    private static final ResourceLocation SKILL_ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "alice");

    /**
     * Snapshot keys in the player's persistent data; rollback can fire only while RP_Set is true.
     */
    private static final String RP_SET      = "RP_Set";
    private static final String RP_HP       = "RP_HP";
    private static final String RP_SHP      = "RP_SHP";
    private static final String RP_MP       = "RP_MP";
    private static final String RP_AP       = "RP_AP";
    private static final String RP_X        = "RP_X";
    private static final String RP_Y        = "RP_Y";
    private static final String RP_Z        = "RP_Z";
    private static final String RP_DIM_NS   = "RP_DimNS";
    private static final String RP_DIM_PATH = "RP_DimPath";

    /**
     * Pending-teleport keys are kept apart from the snapshot keys, so clearing the snapshot at
     * rollback does not lose the destination the next tick needs.
     */
    private static final String PTP_FLAG     = "AliceRpPendingTp";
    private static final String PTP_X        = "AliceRpTpX";
    private static final String PTP_Y        = "AliceRpTpY";
    private static final String PTP_Z        = "AliceRpTpZ";
    private static final String PTP_DIM_NS   = "AliceRpTpDimNS";
    private static final String PTP_DIM_PATH = "AliceRpTpDimPath";

    /**
     * First argument to setCoolDown; a mastered skill gets half the normal value.
     */
    private static final int ROLLBACK_CD_NORMAL   = 300;
    private static final int ROLLBACK_CD_MASTERED = 150;

    /**
     * HIGH priority lets this listener change the damage before normal and lower-priority
     * listeners of the same event run.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onAliceIncomingDamage(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;
        // Void and kill damage skip the rollback, so falling out of the world and kill commands
        // still end the player.
        if (event.getSource().is(DamageTypes.FELL_OUT_OF_WORLD)) return;
        if (event.getSource().is(DamageTypes.GENERIC_KILL)) return;

        CompoundTag pd = player.getPersistentData();

        // A rollback is already pending: keep the player alive until the teleport runs
        if (pd.getBoolean(PTP_FLAG)) {
            event.setNewDamage(0.0F);
            // Only raises the invulnerability window to at least 60 ticks and never shortens a
            // longer one.
            player.invulnerableTime = Math.max(60, player.invulnerableTime);
            return;
        }

        if (!pd.getBoolean(RP_SET)) return;
        // Fires only on a hit that would kill: with 6 health, 6 damage goes on and 5.9 returns
        // here.
        if (event.getNewDamage() < player.getHealth()) return;

        Optional<ManasSkillInstance> skillOpt =
                SkillAPI.getSkillsFrom(player).getSkill(SKILL_ID);
        // Without the skill the snapshot stays set and the damage applies normally.
        if (skillOpt.isEmpty()) return;
        ManasSkillInstance instance = skillOpt.get();

        event.setNewDamage(0.0F);

        float savedHP     = pd.getFloat(RP_HP);
        // Health is at least 10% of max: saved 1 with max 40 gives 4, and saved 15 with max 20
        // gives 15.
        float restoreHP   = Math.max(savedHP, player.getMaxHealth() * 0.10F);
        player.setHealth(restoreHP);
        player.invulnerableTime = Math.max(60, player.invulnerableTime);

        // Harmful effects and Tensura effect state are cleared so a lingering effect cannot kill
        // the restored player.
        TensuraMobEffect.removePredicateEffect(player,
                h -> h.value().getCategory() == MobEffectCategory.HARMFUL);
        TensuraStorages.resetEffect(player);

        IExistence existence = TensuraStorages.getExistenceFrom(player);
        // Each stat takes the larger of its current and saved value, so the restore never lowers
        // one.
        existence.setSpiritualHealth(Math.max(existence.getSpiritualHealth(), pd.getDouble(RP_SHP)));
        existence.setMagicule(Math.max(existence.getMagicule(), pd.getDouble(RP_MP)));
        existence.setAura(Math.max(existence.getAura(), pd.getDouble(RP_AP)));
        existence.markDirty();

        // The teleport is deferred to the next player tick
        pd.putBoolean(PTP_FLAG, true);
        // The destination is copied before clearSnapshot runs below.
        pd.putDouble(PTP_X, pd.getDouble(RP_X));
        pd.putDouble(PTP_Y, pd.getDouble(RP_Y));
        pd.putDouble(PTP_Z, pd.getDouble(RP_Z));
        pd.putString(PTP_DIM_NS,   pd.getString(RP_DIM_NS));
        pd.putString(PTP_DIM_PATH, pd.getString(RP_DIM_PATH));

        AliceSkill.clearSnapshot(instance, player);

        // The cooldown is set and mastery is gained only after a rollback succeeds.
        int cd = instance.isMastered(player) ? ROLLBACK_CD_MASTERED : ROLLBACK_CD_NORMAL;
        instance.setCoolDown(cd, 1);
        instance.addMasteryPoint(player);

        // A null player argument sends the sound to every nearby player, the saved player
        // included.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1.0F, 1.0F);
        if (player.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.TOTEM_OF_UNDYING,
                    player.getX(), player.getY() + 1.0, player.getZ(),
                    50, 0.4, 0.8, 0.4, 0.08);
            sl.sendParticles(ParticleTypes.FLASH,
                    player.getX(), player.getY() + 1.0, player.getZ(),
                    3, 0.0, 0.0, 0.0, 0.0);
        }
    }

    @SubscribeEvent
    public void onAliceTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CompoundTag pd = player.getPersistentData();
        if (!pd.getBoolean(PTP_FLAG)) return;

        // The flag is removed before the teleport, so the rollback runs once and its damage
        // immunity ends here.
        pd.remove(PTP_FLAG);
        executePendingTeleport(player, pd);
    }

    private static void executePendingTeleport(ServerPlayer player, CompoundTag pd) {
        double tx  = pd.getDouble(PTP_X);
        double ty  = pd.getDouble(PTP_Y);
        double tz  = pd.getDouble(PTP_Z);
        String ns  = pd.getString(PTP_DIM_NS);
        String path = pd.getString(PTP_DIM_PATH);
        // The keys are removed right after reading, so a failed teleport leaves no stale
        // destination behind.
        pd.remove(PTP_X);
        pd.remove(PTP_Y);
        pd.remove(PTP_Z);
        pd.remove(PTP_DIM_NS);
        pd.remove(PTP_DIM_PATH);

        boolean teleported = false;
        // An empty dimension namespace or path falls through to a teleport within the current
        // dimension.
        if (player.getServer() != null && !ns.isEmpty() && !path.isEmpty()) {
            try {
                // fromNamespaceAndPath throws on characters a resource location does not allow,
                // and the catch below handles that.
                ResourceKey<Level> dimKey = ResourceKey.create(Registries.DIMENSION,
                        ResourceLocation.fromNamespaceAndPath(ns, path));
                ServerLevel target = player.getServer().getLevel(dimKey);
                if (target != null) {
                    player.teleportTo(target, tx, ty, tz, player.getYRot(), player.getXRot());
                    teleported = true;
                }
            } catch (Exception ignored) {
                // Invalid dimension id: fall back to a same-dimension teleport below
            }
        }

        if (!teleported) {
            player.teleportTo(tx, ty, tz);
        }

        // Fall distance built up before the teleport would otherwise become fall damage on
        // landing.
        player.fallDistance = 0.0F;
        // The particles spawn at the new position, in whichever level the player now occupies.
        if (player.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.REVERSE_PORTAL,
                    player.getX(), player.getY() + 1.0, player.getZ(),
                    40, 0.4, 0.7, 0.4, 0.06);
            sl.sendParticles(ParticleTypes.END_ROD,
                    player.getX(), player.getY() + 1.0, player.getZ(),
                    20, 0.4, 0.6, 0.4, 0.04);
        }

        // False sends the message to chat instead of the action bar.
        player.displayClientMessage(
                Component.literal("§b[A.L.I.C.E] §cCritical failure detected§b. Emergency rollback executed — system state restored."),
                false
        );
    }
}
