package com.daltario.tensura_minesura.ability.skill.intrinsic.humanambition;

import com.daltario.tensura_minesura.core.ModUtil;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Applies the Human Ambition evolution boost when the holder deals damage.
 * Any LivingEntity can wield the skill (no race check).
 * While the boost window is active: +20% damage dealt.
 */
public class HumanAmbitionEvolutionEvents {

    private static final ResourceLocation SKILL_ID =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "human_ambition");

    /** PersistentData key storing the last tick (on the attacker) when the evolution window expires. */
    public static final String PD_BOOST_UNTIL = "HumanAmbitionBoostUntilTick";

    /** Duration of the evolution window: 100 ticks = 5 seconds. */
    public static final int WINDOW_TICKS = 100;

    @SubscribeEvent
    public void onDamageDealt(LivingIncomingDamageEvent event) {
        // Damage is only changed on the server.
        if (event.getEntity().level().isClientSide()) return;

        // Boost damage while the attacker's window is still open
        if (event.getSource().getEntity() instanceof LivingEntity attacker) {
            if (!ModUtil.hasSkill(attacker, SKILL_ID)) return;
            // A missing key reads as 0, so an attacker with no stored window is boosted only while
            // its tickCount is 0.
            int boostUntil = attacker.getPersistentData().getInt(PD_BOOST_UNTIL);
            // The expiry tick itself still counts as inside the window.
            if (attacker.tickCount <= boostUntil) {
                // For example, 10 damage becomes 12.
                event.setAmount(event.getAmount() * 1.20F);
            }
        }
    }
}
