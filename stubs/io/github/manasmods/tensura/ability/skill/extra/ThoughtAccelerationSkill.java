// Stand-in for Tensura Reincarnated's ThoughtAccelerationSkill: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.skill.extra;

import com.google.common.collect.MapMaker;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Thought acceleration: active for a player while at least one source keeps it on. */
public class ThoughtAccelerationSkill extends Skill {
    private static final Map<ServerPlayer, Set<ResourceLocation>> SOURCES = new MapMaker().weakKeys().makeMap();

    public ThoughtAccelerationSkill() {
        super(SkillType.EXTRA);
    }

    /** Switches the acceleration given by source on or off for the player. */
    public static void onToggle(ManasSkillInstance instance, ServerPlayer player, ResourceLocation source, boolean on) {
        Set<ResourceLocation> sources = SOURCES.computeIfAbsent(player, p -> new HashSet<>());
        if (on) sources.add(source);
        else sources.remove(source);
    }

    public static boolean isAccelerated(ServerPlayer player) {
        Set<ResourceLocation> sources = SOURCES.get(player);
        return sources != null && !sources.isEmpty();
    }
}
