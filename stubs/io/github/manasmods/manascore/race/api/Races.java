// Stand-in for ManasCore's Races: only what Tensura Minesura calls.
package io.github.manasmods.manascore.race.api;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.manascore.storage.api.Storage;
import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

/** The race storage of one entity. */
public class Races extends Storage {
    private final LivingEntity owner;
    @Nullable
    private ManasRaceInstance race;
    private int lastTick = Integer.MIN_VALUE;

    public Races(LivingEntity owner) {
        super(owner);
        this.owner = owner;
    }

    public Optional<ManasRaceInstance> getRace() {
        return Optional.ofNullable(race);
    }

    public boolean setRace(ManasRace newRace, boolean notify) {
        return setRace(newRace.createDefaultInstance(), notify);
    }

    /**
     * Replaces the race: the old one is undone, the new one applied, its intrinsic skills
     * learned, then onRaceSet runs. With notify the entity is told its new race.
     */
    public boolean setRace(ManasRaceInstance instance, boolean notify) {
        if (instance.getRaceId() == null) return false;
        if (race != null) race.getRace().removeRace(race, owner);
        race = instance;
        markDirty();
        ManasRace type = instance.getRace();
        type.applyRace(instance, owner);
        SkillStorage skills = SkillAPI.getSkillsFrom(owner);
        List<ManasSkill> intrinsic = type.getIntrinsicSkills(instance, owner);
        if (intrinsic != null) {
            for (ManasSkill skill : intrinsic) {
                if (skill != null && skills.getSkill(skill).isEmpty()) skills.learnSkill(skill);
            }
        }
        type.onRaceSet(instance, owner);
        if (notify) {
            Component name = type.getName();
            owner.sendSystemMessage(Component.literal("Your race is now ")
                    .append(name == null ? Component.literal(String.valueOf(instance.getRaceId())) : name));
        }
        return true;
    }

    /** A respawned (or returning) player keeps the old one's race, applied to the new body. */
    public void copyFrom(Races old) {
        if (old.race == null) return;
        race = old.race;
        markDirty();
        race.getRace().applyRace(race, owner);
    }

    public void clearRace() {
        if (race == null) return;
        race.getRace().removeRace(race, owner);
        race = null;
        markDirty();
    }

    /** Called by the host once per entity tick. */
    public void tick() {
        if (race == null || owner.tickCount == lastTick) return;
        lastTick = owner.tickCount;
        if (race.getRace().canTick(race, owner)) race.getRace().onTick(race, owner);
    }

    /** The race ability key is pressed (host). */
    public void activateAbility() {
        if (race != null) race.getRace().onActivateAbility(race, owner);
    }
}
