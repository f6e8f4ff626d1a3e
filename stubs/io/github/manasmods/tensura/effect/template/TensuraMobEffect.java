// Stand-in for Tensura Reincarnated's TensuraMobEffect: only what Tensura Minesura calls.
package io.github.manasmods.tensura.effect.template;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class TensuraMobEffect extends MobEffect {
    public TensuraMobEffect(MobEffectCategory category, int color) {
        super(category, color);
    }

    /** Gives the effect to the target on behalf of source (and the skill that caused it); true if it took. */
    public static boolean addEffect(LivingEntity target, MobEffectInstance instance, Entity source, ManasSkill skill) {
        return target.addEffect(instance, source);
    }

    /** Removes every active effect of the entity whose holder matches. */
    public static void removePredicateEffect(LivingEntity entity, Predicate<Holder<MobEffect>> predicate) {
        List<Holder<MobEffect>> matching = new ArrayList<>();
        for (MobEffectInstance instance : entity.getActiveEffects()) {
            if (predicate.test(instance.getEffect())) matching.add(instance.getEffect());
        }
        for (Holder<MobEffect> effect : matching) entity.removeEffect(effect);
    }
}
