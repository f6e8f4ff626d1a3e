/*
 * Server-side event handlers that connect the Cryofulgur skill to combat and ticking. The
 * incoming-damage handlers double ice and lightning elemental damage from attackers whose skill
 * toggle is on. They also give skill holders a chance to freeze or paralyze direct attackers, and
 * spend the armed Cryovolt Punch flag from CryofulgurSkill.onPressed to add flat damage. A player
 * tick handler applies a once-per-second slowing aura to weak non-allies nearby. Skill state is
 * read through ModUtil lookups by the shared id and through CryofulgurSkill's static helpers.
 */
package com.daltario.tensura_minesura.ability.skill.unique.cryofulgur;

import com.daltario.tensura_minesura.core.ModUtil;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class CryofulgurEvents {
    /**
     * Same namespace and path that CryofulgurSkill.cryofulgurId builds, so both classes resolve
     * the same skill instance.
     */
    private static final ResourceLocation CRYOFULGUR_ID =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "cryofulgur");

    /* 1. Electro-Cryokinesis boost and retaliation against direct attackers */
    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) return;
        DamageSource source = event.getSource();

        /* Attacker side: 1. Electro-Cryokinesis boost */
        if (source.getEntity() instanceof LivingEntity attacker
                && CryofulgurSkill.isElectroCryokinesisOn(attacker)
                && (source.is(TensuraDamageTypes.ICE_ELEMENTAL)
                    || source.is(TensuraDamageTypes.LIGHTNING_ELEMENTAL))) {
            // Runs before the victim checks below, so the boost applies whether or not the victim
            // holds Cryofulgur; e.g. 15 lightning damage becomes 30.
            event.setAmount(event.getAmount() * 2.0F);
        }

        if (!ModUtil.hasSkill(victim, CRYOFULGUR_ID)) return;
        if (!source.isDirect()) return;
        // Retaliation needs a direct hit from a living attacker other than the victim itself.
        if (!(source.getEntity() instanceof LivingEntity attacker) || attacker == victim) return;

        /* 2. Retaliation: 10%/20% chance to freeze the attacker or paralyze it */
        boolean mastered = ModUtil.getInstance(victim, CRYOFULGUR_ID)
                .map(i -> i.isMastered(victim)).orElse(false);
        float chance = mastered ? 0.20F : 0.10F;
        // nextFloat is in [0, 1), so with chance 0.20 a roll of 0.19 retaliates and 0.20 does not.
        if (victim.getRandom().nextFloat() >= chance) return;

        if (victim.getRandom().nextBoolean()) {
            /* Freeze the attacker: add 20 seconds of freeze ticks */
            attacker.setTicksFrozen(Math.min(attacker.getTicksRequiredToFreeze(),
                    attacker.getTicksFrozen() + 400));
        } else {
            /* Paralyze the attacker (add 3 seconds, capped at 20 seconds) */
            MobEffectInstance existing =
                    attacker.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS));
            // Stacks 60 ticks onto any running paralysis: 350 remaining becomes min(400, 410) =
            // 400.
            int newDuration = Math.min(400, (existing != null ? existing.getDuration() : 0) + 60);
            attacker.addEffect(new MobEffectInstance(
                    TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS),
                    newDuration, 0));
        }
    }

    /* 3. Passive aura: slow and burden nearby non-allies whose base max EP is below the threshold */
    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        // Runs once every 20 ticks; the 30-tick effects below outlast that gap, so targets stay
        // slowed while they remain in range.
        if (player.tickCount % 20 != 0) return;

        Optional<ManasSkillInstance> instanceOpt = ModUtil.getInstance(player, CRYOFULGUR_ID);
        if (instanceOpt.isEmpty()) return;

        boolean mastered = instanceOpt.get().isMastered(player);
        // Scales with the player's own base max EP: at 10000 EP the cutoff is 2000 unmastered or
        // 3300 mastered.
        double threshold = (mastered ? 0.33 : 0.20) * EnergyHelper.getBaseMaxEP(player);

        AABB area = player.getBoundingBox().inflate(5.0);
        for (LivingEntity target : player.level().getEntitiesOfClass(LivingEntity.class, area,
                e -> e != player && e.isAlive() && !SubordinateHelper.isAlly(player, e))) {
            if (EnergyHelper.getBaseMaxEP(target) >= threshold) continue;
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 1, false, false));
            target.addEffect(new MobEffectInstance(
                    TensuraMobEffects.getReference(TensuraMobEffects.BURDEN), 30, 0, false, false));
        }
    }

    /* 4. Cryovolt Punch: consume the punch-armed flag and add flat bonus damage */
    @SubscribeEvent
    public void onCryovoltPunch(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) return;
        if (!event.getSource().isDirect() || !TensuraDamageHelper.isPhysicalAttack(event.getSource())) return;
        if (attacker.level().isClientSide()) return;
        // The flag stays set until consumePunch below runs.
        if (!CryofulgurSkill.isPunchArmed(attacker)) return;
        Optional<ManasSkillInstance> instanceOpt = ModUtil.getInstance(attacker, CRYOFULGUR_ID);
        if (instanceOpt.isEmpty()) return;

        boolean mastered = instanceOpt.get().isMastered(attacker);
        ItemStack mainHand = attacker.getMainHandItem();
        boolean emptyHanded = mainHand.isEmpty();

        // Unmastered holders must punch empty-handed; otherwise the hit passes unchanged and the
        // flag stays armed for a later strike.
        if (!emptyHanded && !mastered) return;

        float each = CryofulgurSkill.punchDamageEach(mastered);
        // Mastered holders with a held item get half: 65 becomes 32.5 each, +65 total instead of
        // +130.
        if (!emptyHanded) each *= 0.5F;

        CryofulgurSkill.consumePunch(attacker);
        // The flag is cleared first, so one arming boosts one qualifying hit; empty-handed
        // unmastered adds 55 + 55 = 110.
        event.setAmount(event.getAmount() + each + each);
    }
}
