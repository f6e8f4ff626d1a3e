// Stand-in for Tensura Reincarnated's IRepeatCrafting: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.subclass;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** A skill that repeats crafting from its storage (menus and recipes are not modelled: no-ops). */
public interface IRepeatCrafting<T> {
    default void openRepeatCraftingMenu(LivingEntity entity, ManasSkillInstance instance) {
    }

    default void onRepeatCraftingTick(ManasSkillInstance instance, Player player) {
    }
}
