// Stand-in for Mysticism's race registry: the Mysticism races Tensura Minesura names, under mysticism:<name>.
package io.github.Memoires.mysticism.registry.race;

import io.github.Memoires.mysticism.race.elemental.DivineElementalRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public final class MysticismRaces {
    public static final DivineElementalRace DIVINE_ELEMENTAL =
            Registry.register(RaceAPI.getRaceRegistry(), ResourceLocation.fromNamespaceAndPath("mysticism", "divine_elemental"), new DivineElementalRace());
    /** One of the restricted races (a human without magicule); plain here. */
    public static final io.github.manasmods.tensura.race.template.DefaultRace RESTRICTED_HUMAN =
            Registry.register(RaceAPI.getRaceRegistry(), ResourceLocation.fromNamespaceAndPath("mysticism", "restricted_human"),
                    new io.github.manasmods.tensura.race.template.DefaultRace(io.github.manasmods.manascore.race.api.ManasRace.Difficulty.HARD));

    private MysticismRaces() {
    }
}
