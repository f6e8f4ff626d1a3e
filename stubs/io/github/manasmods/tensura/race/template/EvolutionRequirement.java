// Stand-in for Tensura Reincarnated's EvolutionRequirement: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race.template;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import net.minecraft.world.item.Item;

/** One condition of a race evolution (the race maps each to its weight in percent). */
public abstract class EvolutionRequirement {

    /** Reach an EP amount. */
    public static class EPRequirement extends EvolutionRequirement {
        private final double ep;

        public EPRequirement(double ep) {
            this.ep = ep;
        }

        public double getEP() {
            return ep;
        }
    }

    /** Consume a number of an item. */
    public static class ItemConsumeRequirement extends EvolutionRequirement {
        private final Item item;
        private final int count;

        public ItemConsumeRequirement(Item item, int count) {
            this.item = item;
            this.count = count;
        }

        public Item getItem() {
            return item;
        }

        public int getCount() {
            return count;
        }
    }

    /** Have a skill (mastered, when required). */
    public static class AbilityRequirement extends EvolutionRequirement {
        private final ManasSkill skill;
        private final boolean mastered;

        public AbilityRequirement(ManasSkill skill, boolean mastered) {
            this.skill = skill;
            this.mastered = mastered;
        }

        public ManasSkill getSkill() {
            return skill;
        }

        public boolean isMastered() {
            return mastered;
        }
    }
}
