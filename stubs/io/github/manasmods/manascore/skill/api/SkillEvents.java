// Stand-in for ManasCore's SkillEvents: only what Tensura Minesura calls.
package io.github.manasmods.manascore.skill.api;

import dev.architectury.event.Event;
import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.network.api.util.Changeable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/** Skill events run by SkillStorage; a listener returning interruptFalse() stops the action. */
public final class SkillEvents {
    public static final Event<UnlockSkill> UNLOCK_SKILL = new Event<>();
    public static final Event<ActivateSkill> ACTIVATE_SKILL = new Event<>();
    public static final Event<ToggleSkill> TOGGLE_SKILL = new Event<>();
    public static final Event<SkillTick> SKILL_PRE_TICK = new Event<>();

    private SkillEvents() {
    }

    @FunctionalInterface
    public interface UnlockSkill {
        EventResult unlockSkill(ManasSkillInstance instance, LivingEntity owner, Changeable<Component> unlockMessage);
    }

    @FunctionalInterface
    public interface ActivateSkill {
        EventResult activateSkill(Changeable<ManasSkillInstance> instance, LivingEntity owner, int keyNumber, int mode);
    }

    @FunctionalInterface
    public interface ToggleSkill {
        EventResult toggleSkill(Changeable<ManasSkillInstance> instance, LivingEntity owner);
    }

    @FunctionalInterface
    public interface SkillTick {
        EventResult tick(ManasSkillInstance instance, LivingEntity owner);
    }
}
