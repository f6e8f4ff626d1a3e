// Stand-in for Tensura Reincarnated's IRefining: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.subclass;

import com.google.common.collect.MapMaker;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import java.util.Map;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** A skill that refines items in its storage (recipes are not modelled; the menu is headless). */
public interface IRefining<T> {
    /** The refining menu each entity has open: the skill instance it was opened from. */
    Map<LivingEntity, ManasSkillInstance> OPEN_MENUS = new MapMaker().weakKeys().makeMap();

    default void openRefiningMenu(LivingEntity entity, ManasSkillInstance instance) {
        OPEN_MENUS.put(entity, instance);
    }

    default void onRefiningTick(ManasSkillInstance instance, Player player) {
    }
}
