// Stand-in for Tensura Reincarnated's EvolutionRequirement: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race.template;

public class EvolutionRequirement {
    public static class EPRequirement {
    }
    public static class ItemConsumeRequirement {
    }
    public static class AbilityRequirement {
    }
}
