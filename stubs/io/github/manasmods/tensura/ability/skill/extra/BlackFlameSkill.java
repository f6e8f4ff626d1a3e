// Stand-in for Tensura Reincarnated's BlackFlameSkill: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.skill.extra;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Black Flame: toggled on, it coats the owner's attacks; a touched entity catches fire. */
public class BlackFlameSkill extends Skill {
    public BlackFlameSkill() {
        super(SkillType.EXTRA);
    }

    /** The coating is switched on and off. */
    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    /** A hit by the owner touches the target: with the coating on it burns (and the touch counts), else nothing. */
    public boolean onTouchEntity(ManasSkillInstance instance, LivingEntity attacker, LivingEntity target,
                                 DamageSource source, Changeable<Float> amount) {
        if (!instance.isToggled()) return false;
        target.igniteForSeconds(5.0F);
        return true;
    }
}
