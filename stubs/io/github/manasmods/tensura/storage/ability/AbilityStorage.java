// Stand-in for Tensura Reincarnated's ability storage: the IAbility kept per entity.
package io.github.manasmods.tensura.storage.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.storage.api.Storage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;

public class AbilityStorage extends Storage implements IAbility {
    public static final int SLOT_COUNT = 9;
    private final List<AbilitySlot> slots = new ArrayList<>();

    public AbilityStorage(LivingEntity owner) {
        super(owner);
        for (int i = 0; i < SLOT_COUNT; i++) slots.add(new AbilitySlot());
    }

    @Override
    public List<AbilitySlot> getAbilitySlots() {
        return Collections.unmodifiableList(slots);
    }

    @Override
    public void setSlot(int index, ManasSkill skill, int mode) {
        slots.get(index).set(skill, mode);
        markDirty();
    }

    /** Takes the old entity's slots (a respawned player's, as Tensura keeps its storages over a death). */
    public void copyFrom(AbilityStorage old) {
        for (int i = 0; i < SLOT_COUNT; i++) slots.get(i).set(old.slots.get(i).getSkill(), old.slots.get(i).getMode());
        markDirty();
    }
}
