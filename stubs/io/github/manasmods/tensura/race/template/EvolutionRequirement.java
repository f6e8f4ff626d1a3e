// Stand-in for Tensura Reincarnated's EvolutionRequirement: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race.template;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

/** One condition of a race evolution (the race maps each to its weight in percent). */
public abstract class EvolutionRequirement {

    /** How much of it the entity has met, from 0 to 1. */
    public abstract double getProgress(LivingEntity entity);

    /** What it asks and how far the entity is, e.g. {@code EP 4000/10000}. */
    public abstract String describe(LivingEntity entity);

    private static double fraction(double have, double need) {
        return need <= 0.0D ? 1.0D : Math.min(1.0D, Math.max(0.0D, have) / need);
    }

    /** Reach an EP amount. */
    public static class EPRequirement extends EvolutionRequirement {
        private final double ep;

        public EPRequirement(double ep) {
            this.ep = ep;
        }

        public double getEP() {
            return ep;
        }

        @Override
        public double getProgress(LivingEntity entity) {
            return fraction(TensuraStorages.getExistenceFrom(entity).getEP(), ep);
        }

        @Override
        public String describe(LivingEntity entity) {
            return "EP " + Math.round(TensuraStorages.getExistenceFrom(entity).getEP()) + "/" + Math.round(ep);
        }
    }

    /** Consume a number of an item: counted by the player's statistic of that item's uses. */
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

        private int eaten(LivingEntity entity) {
            return entity instanceof ServerPlayer player ? player.getStats().getValue(Stats.ITEM_USED.get(item)) : 0;
        }

        @Override
        public double getProgress(LivingEntity entity) {
            return fraction(eaten(entity), count);
        }

        @Override
        public String describe(LivingEntity entity) {
            return BuiltInRegistries.ITEM.getKey(item) + " eaten " + eaten(entity) + "/" + count;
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

        @Override
        public double getProgress(LivingEntity entity) {
            Optional<ManasSkillInstance> held = SkillAPI.getSkillsFrom(entity).getSkill(skill);
            return held.isPresent() && (!mastered || held.get().isMastered(entity)) ? 1.0D : 0.0D;
        }

        @Override
        public String describe(LivingEntity entity) {
            return skill.getRegistryName() + (mastered ? " mastered" : " held");
        }
    }
}
