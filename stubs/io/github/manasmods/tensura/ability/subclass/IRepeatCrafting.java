// Stand-in for Tensura Reincarnated's IRepeatCrafting: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.subclass;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** A skill that repeats crafting from its storage (recipes are not modelled). */
public interface IRepeatCrafting<T> {
    /** Opens, for a player, the repeat-crafting menu over the skill's spatial storage (saved back when it closes). */
    default void openRepeatCraftingMenu(LivingEntity entity, ManasSkillInstance instance) {
        if (!(entity instanceof net.minecraft.server.level.ServerPlayer player)
                || !(instance.getSkill() instanceof io.github.manasmods.tensura.ability.skill.Skill skill)) return;
        io.github.manasmods.tensura.menu.container.SpatialStorageContainer storage = skill.getSpatialStorage(instance, player.registryAccess());
        if (storage == null) return;
        player.openMenu(new net.minecraft.world.SimpleMenuProvider(
                (id, inventory, p) -> new io.github.manasmods.tensura.menu.RepeatCraftingMenu(id, inventory, storage, instance),
                net.minecraft.network.chat.Component.translatable("tensura.menu.repeat_crafting")));
    }

    default void onRepeatCraftingTick(ManasSkillInstance instance, Player player) {
    }
}
