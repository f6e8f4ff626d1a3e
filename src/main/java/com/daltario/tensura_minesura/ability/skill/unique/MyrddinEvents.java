/*
 * Changes damage dealt by and to any living entity that owns the Myrddin skill, through two
 * handlers on the same incoming-damage event. The HIGHEST-priority handler looks at the attacker:
 * it halves physical or battlewill hits, and it scales Myrddin-driven and engraved-skill hits. The
 * default-priority handler runs later and looks at the victim, raising physical damage taken by
 * 1.5x. When both sides own Myrddin, a physical hit of 10 becomes 5 and then 7.5.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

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

    /** Outgoing: halve physical/battlewill damage, apply Anti-Skill on mastered Infinite Horizon hits, and amplify the Engraved skill 1.5x while Myrddin is slotted. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onOutgoingDamage(LivingIncomingDamageEvent event) {
        // Only hits whose source entity is a living attacker are considered, and only on the
        // server side.
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) return;
        if (attacker.level().isClientSide()) return;

        // Owning Myrddin is enough here; slotting is checked only for the engraved bonus below.
        Optional<ManasSkillInstance> myrddinOpt = SkillAPI.getSkillsFrom(attacker).getSkill((ManasSkill) UniqueSkills.MYRDDIN.get());
        if (myrddinOpt.isEmpty()) return;

        DamageSource src = event.getSource();
        ManasSkillInstance instance = myrddinOpt.get();

        // Physical and battlewill attacks are halved for anyone holding Myrddin.
        if (TensuraDamageHelper.isPhysicalOrBattlewill(src, attacker)) {
            // Returning here keeps physical hits out of the magic handling below.
            event.setAmount(event.getAmount() * 0.5F);
            return;
        }

        // The ability instance comes from the Tensura damage source; hits not tied to an ability
        // stop here unchanged.
        var srcInstance = ((TensuraDamageSource) src).tensura$getAbilityInstance();
        if (srcInstance == null) return;
        ResourceLocation srcId = srcInstance.getSkill().getRegistryName();
        if (srcId == null) return;

        // Myrddin's own mode 0 damage counts as misc magic; once mastered it also applies Anti-Skill.
        if (srcInstance.getSkill() == UniqueSkills.MYRDDIN.get()
                && ((TensuraDamageSource) src).tensura$getAbilityMode() == 0) {
            ((TensuraDamageSource) src).tensura$setMagicType(Magic.MagicType.MISC);
            // Anti-Skill is applied to the target for 40 ticks at amplifier 0. This branch does
            // not return, so the engraved check below still runs on the same hit.
            if (instance.isMastered(attacker)) {
                event.getEntity().addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_SKILL), 40, 0));
            }
        }

        // 1.5x only for the Engraved skill while Myrddin is worn.
        if (UniqueSkills.MYRDDIN.get().isInSlot(attacker)
                && srcId.toString().equals(instance.getOrCreateTag().getString(MyrddinSkill.TAG_ENGRAVED))) {
            // The bonus applies only when the id stored under TAG_ENGRAVED matches the source
            // skill's registry name as a string. For example, a 20-damage spell becomes 30.
            event.setAmount(event.getAmount() * 1.5F);
        }
    }

    /** Incoming physical: the holder takes 1.5x physical damage. */
    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        // The victim's side is checked on its own; this handler does not need the attacker to own
        // Myrddin.
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) return;
        if (SkillAPI.getSkillsFrom(victim).getSkill((ManasSkill) UniqueSkills.MYRDDIN.get()).isEmpty()) return;

        DamageSource src = event.getSource();
        // With a living attacker, the battlewill-aware check is used; otherwise only the plain
        // physical-attack check applies.
        boolean physical = src.getEntity() instanceof LivingEntity attacker
                ? TensuraDamageHelper.isPhysicalOrBattlewill(src, attacker)
                : TensuraDamageHelper.isPhysicalAttack(src);
        if (!physical) return;
        event.setAmount(event.getAmount() * 1.5F);
    }
}
