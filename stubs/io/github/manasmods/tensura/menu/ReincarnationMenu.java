// Stand-in for Tensura Reincarnated's ReincarnationMenu: only what Tensura Minesura calls.
package io.github.manasmods.tensura.menu;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.unique.ITrulyUnique;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** The reincarnation menu: the races to choose from (and which is selected) and the unique skills on offer. */
public class ReincarnationMenu extends AbstractContainerMenu {
    private static final ResourceLocation SKILLS = ResourceLocation.fromNamespaceAndPath("manascore_skill", "skills");
    private static final ResourceLocation RACES = ResourceLocation.fromNamespaceAndPath("manascore_race", "races");

    /** Index in the race pool of the selected race. */
    public final AtomicInteger selectedManasRaceIndex = new AtomicInteger(0);
    private final List<ManasRace> racePool;

    public ReincarnationMenu(int containerId, Inventory playerInventory) {
        super(null, containerId);
        Registry<ManasRace> races = BuiltInRegistries.registry(RACES);
        this.racePool = new ArrayList<>(races.stream().toList());
    }

    public List<ManasRace> getRacePool() {
        return racePool;
    }

    /** Race buttons: -1 takes the selected race, -2 a random one of the pool; true when the race was set. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if ((id != -1 && id != -2) || racePool.isEmpty()) return false;
        int index = id == -1 ? selectedManasRaceIndex.get() : player.getRandom().nextInt(racePool.size());
        if (index < 0 || index >= racePool.size()) return false;
        return RaceAPI.getRaceFrom(player).setRace(racePool.get(index), true);
    }

    /** Every registered unique skill. */
    public static List<ManasSkill> getSkillPool() {
        Registry<ManasSkill> skills = BuiltInRegistries.registry(SKILLS);
        return skills.stream()
                .filter(s -> s instanceof Skill skill && skill.getType() == Skill.SkillType.UNIQUE)
                .toList();
    }

    /**
     * The skills of the pool the player can get: not already learned by them and, unless allowTaken, not
     * claimed (as truly unique) by another player.
     */
    public static List<ManasSkill> getReincarnationSkills(List<ManasSkill> pool, ServerLevel level, boolean allowTaken,
                                                          Player player) {
        ITrulyUnique uniques = TensuraStorages.getUniqueStorageFrom(level.getServer().overworld());
        List<ManasSkill> result = new ArrayList<>();
        for (ManasSkill skill : pool) {
            ResourceLocation id = skill.getRegistryName();
            if (id == null || SkillAPI.getSkillsFrom(player).getSkill(id).isPresent()) continue;
            if (!allowTaken && uniques != null) {
                UUID owner = uniques.getOwner(id).orElse(null);
                if (owner != null && !owner.equals(player.getUUID())) continue;
            }
            result.add(skill);
        }
        return result;
    }
}
