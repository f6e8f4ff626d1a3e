// Stand-in for Tensura Reincarnated's IRefining: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.subclass;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** A skill that refines items in its storage (menus and recipes are not modelled: no-ops). */
public interface IRefining<T> {
    default void openRefiningMenu(LivingEntity entity, ManasSkillInstance instance) {
    }

    default void onRefiningTick(ManasSkillInstance instance, Player player) {
    }
}
