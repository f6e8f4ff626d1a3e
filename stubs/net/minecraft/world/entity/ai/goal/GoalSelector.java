// Stand-in for Minecraft's GoalSelector: only what Tensura Minesura calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** A mob's goals with their priorities (kept, not run). */
public class GoalSelector {
    private final List<PrioritizedGoal> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        this.goals.add(new PrioritizedGoal(priority, goal));
    }

    public void removeGoal(Goal goal) {
        this.goals.removeIf(e -> e.goal() == goal);
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        this.goals.removeIf(e -> filter.test(e.goal()));
    }

    /** The goals in the order added. */
    public List<Goal> getGoals() {
        return this.goals.stream().map(PrioritizedGoal::goal).toList();
    }

    public int getPriority(Goal goal) {
        for (PrioritizedGoal e : this.goals) {
            if (e.goal() == goal) {
                return e.priority();
            }
        }
        return -1;
    }

    private record PrioritizedGoal(int priority, Goal goal) {
    }
}
