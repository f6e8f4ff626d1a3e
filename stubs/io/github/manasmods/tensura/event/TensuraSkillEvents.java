// Stand-in for Tensura Reincarnated's TensuraSkillEvents: only what Tensura Minesura calls.
package io.github.manasmods.tensura.event;

import dev.architectury.event.Event;
import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/** Tensura's skill events; a listener returning interruptFalse() stops the action. */
public final class TensuraSkillEvents {
    /** A skill is about to change blocks at x y z. */
    public static final Event<SkillGrief> SKILL_GRIEF_PRE = new Event<>();

    private TensuraSkillEvents() {
    }

    @FunctionalInterface
    public interface SkillGrief {
        EventResult grief(ManasSkill skill, Level level, @Nullable Entity source, double x, double y, double z);
    }
}
