// Stand-in for Minecraft's Scoreboard: only what Tensura Minesura calls.
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

/** Objectives by name and, per score holder name, the score in each objective. */
public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<String, Map<Objective, Score>> scores = new HashMap<>();

    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    public Collection<Objective> getObjectives() {
        return new ArrayList<>(objectives.values());
    }

    /** numberFormat: how the client shows numbers; not modelled (null = default). */
    public Objective addObjective(String name, ObjectiveCriteria criteria, Component displayName,
                                  ObjectiveCriteria.RenderType renderType, boolean displayAutoUpdate, Object numberFormat) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        }
        Objective objective = new Objective(this, name, criteria, displayName, renderType);
        objectives.put(name, objective);
        return objective;
    }

    /**
     * Only the objective and its scores are dropped; the game also clears any display slot showing
     * it and notifies listeners.
     */
    public void removeObjective(Objective objective) {
        objectives.remove(objective.getName());
        for (Map<Objective, Score> m : scores.values()) {
            m.remove(objective);
        }
    }

    public Score getOrCreatePlayerScore(Entity holder, Objective objective) {
        return getOrCreatePlayerScore(holder.getScoreboardName(), objective);
    }

    public Score getOrCreatePlayerScore(String holderName, Objective objective) {
        return scores.computeIfAbsent(holderName, k -> new LinkedHashMap<>())
                .computeIfAbsent(objective, k -> new Score());
    }

    public Score getPlayerScoreInfo(String holderName, Objective objective) {
        Map<Objective, Score> m = scores.get(holderName);
        return m == null ? null : m.get(objective);
    }
}
