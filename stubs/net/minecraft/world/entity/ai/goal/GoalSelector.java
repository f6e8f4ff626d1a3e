// Stand-in for Minecraft's GoalSelector: only what Tensura Minesura calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * A mob's goals by priority (lower first). Each tick goals that can no longer continue stop; then a goal that
 * can be used starts unless a running goal sharing one of its flags comes first (or cannot be interrupted),
 * and the later running goals sharing a flag stop for it; then every running goal ticks.
 */
public class GoalSelector {
    private final List<PrioritizedGoal> goals = new ArrayList<>();

    /**
     * Kept sorted by priority here, with equal priorities in insertion order. Minecraft's keeps
     * insertion order and ignores an equal goal added again.
     */
    public void addGoal(int priority, Goal goal) {
        int at = 0;
        while (at < this.goals.size() && this.goals.get(at).priority <= priority) {
            at++;
        }
        this.goals.add(at, new PrioritizedGoal(priority, goal));
    }

    public void removeGoal(Goal goal) {
        this.removeAllGoals(g -> g == goal);
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        for (PrioritizedGoal e : new ArrayList<>(this.goals)) {
            if (filter.test(e.goal)) {
                e.stop();
                this.goals.remove(e);
            }
        }
    }

    /** The goals by priority. */
    public List<Goal> getGoals() {
        return this.goals.stream().map(e -> e.goal).toList();
    }

    public void tick() {
        List<PrioritizedGoal> all = new ArrayList<>(this.goals);
        for (PrioritizedGoal e : all) {
            if (e.running && !e.goal.canContinueToUse()) {
                e.stop();
            }
        }
        for (PrioritizedGoal e : all) {
            if (e.running || !this.goals.contains(e)) {
                continue;
            }
            List<PrioritizedGoal> sharing = all.stream()
                    .filter(o -> o.running && !Collections.disjoint(o.goal.getFlags(), e.goal.getFlags())).toList();
            if (sharing.stream().anyMatch(o -> o.priority <= e.priority || !o.goal.isInterruptable()) || !e.goal.canUse()) {
                continue;
            }
            sharing.forEach(PrioritizedGoal::stop);
            e.running = true;
            e.goal.start();
        }
        for (PrioritizedGoal e : all) {
            if (e.running) {
                e.goal.tick();
            }
        }
    }

    private static final class PrioritizedGoal {
        private final int priority;
        private final Goal goal;
        private boolean running;

        private PrioritizedGoal(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        private void stop() {
            if (this.running) {
                this.running = false;
                this.goal.stop();
            }
        }
    }
}
