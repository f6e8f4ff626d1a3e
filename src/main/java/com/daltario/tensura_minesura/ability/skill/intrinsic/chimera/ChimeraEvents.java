package com.daltario.tensura_minesura.ability.skill.intrinsic.chimera;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Keeps Chimera attributes in sync and drives per-tick specials:
 *  - Keep-alive: re-applies attributes every 40 ticks.
 *  - Night Vision / Regeneration: short-duration potion effects refreshed each second.
 *  - Flight: grants mayfly while the CREATIVE_FLIGHT special is active; flight is
 *    dropped automatically when it is no longer active.
 */
public class ChimeraEvents {

    private static final String PD_APPLIED = "ChimeraApplied";
    private static final String PD_FLIGHT  = "ChimeraFlightGranted";
    private static final String PD_GLIDE   = "ChimeraGliding";


    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        var pd = player.getPersistentData();

        boolean active = ChimeraBody.isChimera(player) && ChimeraBody.hasChimeraSkill(player);

        // ── Flight ──────────────────────────────────────────────────────────
        if (!player.isCreative() && !player.isSpectator()) {
            boolean wantFly = active && ChimeraBody.hasSpecial(player, "CREATIVE_FLIGHT");
            boolean granted = pd.getBoolean(PD_FLIGHT);

            if (wantFly) {
                if (!player.getAbilities().mayfly) {
                    player.getAbilities().mayfly = true;
                    player.onUpdateAbilities();
                }
                if (!granted) pd.putBoolean(PD_FLIGHT, true);
            } else if (granted) {
                player.getAbilities().mayfly = false;
                player.getAbilities().flying = false;
                player.onUpdateAbilities();
                pd.putBoolean(PD_FLIGHT, false);
            }
        }

        // ── Attribute + effect upkeep ───────────────────────────────────────
        if (!active) {
            if (pd.getBoolean(PD_APPLIED)) { ChimeraBody.clear(player); pd.putBoolean(PD_APPLIED, false); }
            return;
        }

        // refresh attributes every 2 s
        if (player.tickCount % 40 == 0) {
            ChimeraBody.reapply(player);
            pd.putBoolean(PD_APPLIED, true);
        }

        // Elytra: start gliding when holding sneak while airborne, and keep gliding until landing
        // (the game itself drops a glide without an elytra on the chest every tick).
        if (ChimeraBody.hasSpecial(player, "ELYTRA")
                && (player.isShiftKeyDown() || pd.getBoolean(PD_GLIDE))
                && !player.onGround()
                && !player.isInWater()
                && !player.isFallFlying()) {
            player.startFallFlying();
        }
        pd.putBoolean(PD_GLIDE, player.isFallFlying());

        // Refresh effects every second
        if (player.tickCount % 20 == 0) {
            if (ChimeraBody.hasSpecial(player, "NIGHT_VISION"))
                player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 220, 0, false, false, false));
            if (ChimeraBody.hasSpecial(player, "REGEN7"))
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 6, false, false, false));
        }
    }


    @SubscribeEvent
    public void onClone(PlayerEvent.Clone event) {
        Player p = event.getEntity();
        var oldPd = event.getOriginal().getPersistentData(); // the chosen form is not carried over by the clone
        for (ChimeraSlot slot : ChimeraSlot.values()) {
            String key = ChimeraBody.pdKey(slot);
            if (oldPd.contains(key)) p.getPersistentData().putString(key, oldPd.getString(key));
        }
        if (ChimeraBody.isChimera(p)) ChimeraBody.reapply(p);
    }

    /** Lifesteal: heals the attacker for 10 % of damage dealt, when the LIFESTEAL special is active. */
    @SubscribeEvent
    public void onDamagePost(LivingDamageEvent.Post event) {
        if (!(event.getSource().getEntity() instanceof Player attacker)) return;
        if (!ChimeraBody.isChimera(attacker)) return;
        if (ChimeraBody.hasSpecial(attacker, "LIFESTEAL"))
            attacker.heal(event.getNewDamage() * 0.10f);
    }
}
