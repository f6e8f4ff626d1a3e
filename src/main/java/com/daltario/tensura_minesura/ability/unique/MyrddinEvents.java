/*
 * Two NeoForge listeners on LivingIncomingDamageEvent adjust damage for entities that hold the
 * skill registered as UniqueSkills.MYRDDIN. The HIGHEST-priority handler works from the attacker's
 * side. It cuts physical or battlewill damage by 30%, and for skill damage it retags the skill's
 * mode-0 hits as MISC magic and doubles damage from the skill named in the "CreatedSkill" tag. The
 * default-priority handler runs later and raises incoming physical damage by 30% on the victim's
 * side. When both attacker and victim hold the skill, a physical hit of 10 becomes 7 and then 9.1.
 */
package com.daltario.tensura_minesura.ability.unique;

import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.registry.unique.UniqueSkills;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public class MyrddinEvents {

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onOutgoingDamage(LivingIncomingDamageEvent event) {
        // Damage without a living attacker, such as environmental damage, is ignored by this
        // handler.
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) return;
        if (attacker.level().isClientSide()) return;

        Optional<ManasSkillInstance> myrddin = SkillAPI.getSkillsFrom(attacker)
                .getSkill((ManasSkill) UniqueSkills.MYRDDIN.get());
        if (myrddin.isEmpty()) return;

        DamageSource src = event.getSource();
        final ManasSkillInstance instance = myrddin.get();
        // True when the damage came from this same skill in mode 0. In this method the flag only
        // gates the log lines.
        final boolean isHorizonBeam = ((TensuraDamageSource) src).tensura$getAbilityInstance() != null
                && ((TensuraDamageSource) src).tensura$getAbilityInstance().getSkill() == UniqueSkills.MYRDDIN.get()
                && ((TensuraDamageSource) src).tensura$getAbilityMode() == 0;

        if (isHorizonBeam) {
            ModContent.LOGGER.info("[myrddin-debug] beam hit, amount at HIGHEST priority = {}, isPhysicalOrBattlewill = {}, directEntity = {}",
                    event.getAmount(),
                    TensuraDamageHelper.isPhysicalOrBattlewill(src, attacker),
                    src.getDirectEntity());
        }

        // The physical or battlewill path returns early, so such hits never get the MISC tag, the
        // Anti-Skill effect or the CreatedSkill doubling.
        if (TensuraDamageHelper.isPhysicalOrBattlewill(src, attacker)) {
            // HOLLOWED BODY: -30% outgoing physical/battlewill damage.
            event.setAmount(event.getAmount() * 0.7f);
            if (isHorizonBeam) ModContent.LOGGER.info("[myrddin-debug] beam misclassified as physical/battlewill! amount after Hollowed Body -30% = {}", event.getAmount());
            return;
        }

        ManasSkillInstance srcInstance = ((TensuraDamageSource) src).tensura$getAbilityInstance();
        // Damage not produced by an ability stops here.
        if (srcInstance == null) return;

        ResourceLocation srcId = srcInstance.getSkill().getRegistryName();
        if (srcId == null) return;

        // Re-tests the same condition as isHorizonBeam, after the null checks above have passed.
        if (srcInstance.getSkill() == UniqueSkills.MYRDDIN.get()
                && ((TensuraDamageSource) src).tensura$getAbilityMode() == 0) {
            // HORIZON: tag as MISC magic; when mastered, apply Anti-Skill to the target for 40 ticks.
            ((TensuraDamageSource) src).tensura$setMagicType(Magic.MagicType.MISC);
            ModContent.LOGGER.info("[myrddin-debug] tagged MISC, amount at this point = {}", event.getAmount());
            // Once the skill is mastered, the target also gets Anti-Skill for 40 ticks (2 s).
            if (instance.isMastered(attacker)) {
                event.getEntity().addEffect(new MobEffectInstance(
                        TensuraMobEffects.getReference(TensuraMobEffects.ANTI_SKILL), 40, 0));
            }
        }

        // Requires the skill to be slotted and the damaging skill's registry name to equal the
        // stored string exactly. A match doubles the damage, so 20 becomes 40, and this can stack
        // with the MISC retagging of a mode-0 hit.
        if (((MyrddinSkill) UniqueSkills.MYRDDIN.get()).isInSlot(attacker)
                && srcId.toString().equals(instance.getOrCreateTag().getString("CreatedSkill"))) {
            // BONUS: +100% outgoing damage when the damaging skill is the one stored as CreatedSkill.
            event.setAmount(event.getAmount() * 2.0f);
        }

        if (isHorizonBeam) ModContent.LOGGER.info("[myrddin-debug] beam final amount leaving onOutgoingDamage (HIGHEST priority) = {}", event.getAmount());
    }

    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        // This handler runs at default priority, after onOutgoingDamage has already scaled the
        // amount.
        if (victim.level().isClientSide()) return;

        Optional<ManasSkillInstance> myrddin = SkillAPI.getSkillsFrom(victim)
                .getSkill((ManasSkill) UniqueSkills.MYRDDIN.get());
        if (myrddin.isEmpty()) return;

        // VULNERABLE: +30% incoming physical/battlewill damage.
        DamageSource src = event.getSource();
        // With a living attacker the attacker-aware check is used; otherwise only isPhysicalAttack
        // decides.
        boolean physical = src.getEntity() instanceof LivingEntity attacker
                ? TensuraDamageHelper.isPhysicalOrBattlewill(src, attacker)
                : TensuraDamageHelper.isPhysicalAttack(src);
        if (physical) {
            // Incoming physical damage is raised by 30%, so 10 becomes 13.
            event.setAmount(event.getAmount() * 1.3f);
        }
    }
}
