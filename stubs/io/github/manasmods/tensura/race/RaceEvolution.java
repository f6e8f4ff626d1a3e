// Stand-in for Tensura Reincarnated's race evolution (what its evolution screen checks and does): only what the console needs.
package io.github.manasmods.tensura.race;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.race.template.DefaultRace;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public final class RaceEvolution {
    private RaceEvolution() {
    }

    /**
     * Evolves the entity's race into target (one of its race's next evolutions; its default evolution when null),
     * if the target's evolution requirements are met: each adds its weight times the share of it met, and at
     * 100 % the race is set as an evolution. Each line it reports goes to out.
     */
    public static void evolve(LivingEntity entity, @Nullable ResourceLocation target, Consumer<String> out) {
        ManasRaceInstance instance = RaceAPI.getRaceFrom(entity).getRace().orElse(null);
        if (instance == null || !(instance.getRace() instanceof DefaultRace race)) {
            out.accept("no race to evolve");
            return;
        }
        List<ManasRace> next = race.getNextEvolutions(instance, entity);
        ManasRace chosen;
        if (target == null) {
            chosen = race.getDefaultEvolution(instance, entity);
        } else {
            chosen = RaceAPI.getRaceRegistry().get(target);
            if (chosen == null) {
                out.accept("unknown race " + target);
                return;
            }
        }
        if (chosen == null || !next.contains(chosen)) {
            out.accept((chosen == null ? "" : chosen + " is not an evolution of " + race + "; ")
                    + (next.isEmpty() ? "no evolution from " + race : "evolutions of " + race + ": " + next));
            return;
        }
        Map<EvolutionRequirement, Float> requirements = chosen instanceof DefaultRace evolved
                ? evolved.getEvolutionRequirements(instance, entity) : Map.of();
        double total = 0.0D;
        List<String> parts = new ArrayList<>();
        for (Map.Entry<EvolutionRequirement, Float> requirement : requirements.entrySet()) {
            double progress = requirement.getKey().getProgress(entity);
            total += requirement.getValue() * progress;
            parts.add(requirement.getKey().describe(entity) + " " + (int) Math.floor(progress * 100.0D) + "%");
        }
        if (requirements.isEmpty()) {
            total = 100.0D;
            parts.add("no requirements");
        }
        out.accept("evolution to " + chosen + ": " + (int) Math.floor(total + 1.0E-6D) + "% (" + String.join(", ", parts) + ")");
        if (total + 1.0E-6D < 100.0D) {
            out.accept("not ready");
        } else {
            RaceAPI.getRaceFrom(entity).setRace(chosen, true);
            out.accept("evolved to " + chosen);
        }
    }
}
