// Stand-in for Tensura Reincarnated's IAbility: only what Tensura Minesura calls.
package io.github.manasmods.tensura.storage.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import java.util.List;

/** The ability key slots of an entity. */
public interface IAbility {
    List<AbilitySlot> getAbilitySlots();

    /** Puts the skill into slot index with the given mode (null empties the slot). */
    void setSlot(int index, ManasSkill skill, int mode);
}
