// Stand-in for ManasCore's ManasRace: only what Tensura Minesura calls.
package io.github.manasmods.manascore.race.api;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

/** A race type, registered in {@code manascore_race:races}; the host calls its callbacks. */
public class ManasRace {
    private final Difficulty difficulty;

    public ManasRace(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    public enum Difficulty {
        EASY,
        INTERMEDIATE,
        HARD,
        EXTREME
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    @Nullable
    public ResourceLocation getRegistryName() {
        return RaceAPI.getRaceRegistry().getKey(this);
    }

    @Nullable
    public MutableComponent getName() {
        ResourceLocation id = getRegistryName();
        if (id == null) return null;
        return Component.translatable(id.getNamespace() + ".race." + id.getPath());
    }

    public ManasRaceInstance createDefaultInstance() {
        return new ManasRaceInstance(this);
    }

    /** Skills an entity of this race learns when the race is set. */
    public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance instance, LivingEntity entity) {
        return new ArrayList<>();
    }

    public void onRaceSet(ManasRaceInstance instance, LivingEntity entity) {
    }

    /** Host step run when the race is set, before onRaceSet (attributes and the like). */
    public void applyRace(ManasRaceInstance instance, LivingEntity entity) {
    }

    /** Host step run when the race is removed, undoing applyRace. */
    public void removeRace(ManasRaceInstance instance, LivingEntity entity) {
    }

    public boolean canTick(ManasRaceInstance instance, LivingEntity entity) {
        return false;
    }

    public void onTick(ManasRaceInstance instance, LivingEntity entity) {
    }

    /** The race ability key is pressed. */
    public void onActivateAbility(ManasRaceInstance instance, LivingEntity entity) {
    }

    @Override
    public String toString() {
        ResourceLocation id = getRegistryName();
        return id == null ? getClass().getSimpleName() : id.toString();
    }
}
