// Stand-in for Tensura Reincarnated's race registry: the Tensura races Tensura Minesura names, under tensura:<name>.
package io.github.manasmods.tensura.registry.race;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.race.dwarf.DwarfRace;
import io.github.manasmods.tensura.race.dwarf.EnlightenedDwarfRace;
import io.github.manasmods.tensura.race.elf.ElfRace;
import io.github.manasmods.tensura.race.human.HumanRace;
import io.github.manasmods.tensura.race.vampire.GhoulRace;
import io.github.manasmods.tensura.registry.TensuraRegistration;

public final class TensuraRaces {
    public static final RegistrySupplier<HumanRace> HUMAN = TensuraRegistration.register(RaceAPI.getRaceRegistry(), "human", new HumanRace());
    public static final RegistrySupplier<ElfRace> ELF = TensuraRegistration.register(RaceAPI.getRaceRegistry(), "elf", new ElfRace());
    public static final RegistrySupplier<ElfRace> ENLIGHTENED_ELF = TensuraRegistration.register(RaceAPI.getRaceRegistry(), "enlightened_elf",
            new ElfRace(ManasRace.Difficulty.INTERMEDIATE));
    public static final RegistrySupplier<ElfRace> ELF_SAINT = TensuraRegistration.register(RaceAPI.getRaceRegistry(), "elf_saint",
            new ElfRace(ManasRace.Difficulty.HARD));
    public static final RegistrySupplier<ElfRace> DIVINE_ELF = TensuraRegistration.register(RaceAPI.getRaceRegistry(), "divine_elf",
            new ElfRace(ManasRace.Difficulty.EXTREME));
    public static final RegistrySupplier<GhoulRace> GHOUL = TensuraRegistration.register(RaceAPI.getRaceRegistry(), "ghoul", new GhoulRace());
    public static final RegistrySupplier<DwarfRace> DWARF = TensuraRegistration.register(RaceAPI.getRaceRegistry(), "dwarf", new DwarfRace());
    public static final RegistrySupplier<EnlightenedDwarfRace> ENLIGHTENED_DWARF =
            TensuraRegistration.register(RaceAPI.getRaceRegistry(), "enlightened_dwarf", new EnlightenedDwarfRace());

    private TensuraRaces() {
    }
}
