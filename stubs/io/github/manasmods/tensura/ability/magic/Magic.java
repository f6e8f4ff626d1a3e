// Stand-in for Tensura Reincarnated's Magic: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.magic;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** A magic: a skill cast by holding its key for the casting time. */
public class Magic extends TensuraSkill {
    private final MagicType type;

    public Magic(MagicType type) {
        this.type = type;
    }

    public enum MagicType {
        ASPECTUAL,
        MISC,
        SPIRITUAL
    }

    public MagicType getMagicType() {
        return type;
    }

    /** Casting time in ticks before mastery. */
    public int getDefaultCastTime() {
        return 20;
    }

    /** Casting time in ticks once mastered. */
    public int getMasteryCastTime() {
        return 10;
    }

    /** Ticks the key must be held to cast: the mastery time when mastered, else the default. */
    public int getCastingTime(ManasSkillInstance instance, LivingEntity entity) {
        return instance.isMastered(entity) ? getMasteryCastTime() : getDefaultCastTime();
    }

    /** Casting: the key stays held (the cast happens on release); players get the casting visual. */
    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (entity instanceof Player player) applyCastingVisual(instance, player, heldTicks, mode, getCastingTime(instance, entity));
        return true;
    }

    /** Visual shown while casting (nothing is rendered). */
    protected void applyCastingVisual(ManasSkillInstance instance, Player player, int heldTicks, int mode, int castTime) {
    }
}
