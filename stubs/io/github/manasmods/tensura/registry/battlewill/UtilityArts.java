// Stand-in for Tensura Reincarnated's UtilityArts: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.battlewill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.battlewill.utility.AirFlightArt;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.TensuraRegistration;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public class UtilityArts {
    public static final RegistrySupplier<AirFlightArt> AIR_FLIGHT = register("air_flight", () -> new AirFlightArt());
    public static final RegistrySupplier<Skill> BATTLEWILL = register("battlewill", () -> new Skill(Skill.SkillType.COMMON));
    public static final RegistrySupplier<Skill> DIAMOND_PATH = register("diamond_path", () -> new Skill(Skill.SkillType.COMMON));
    public static final RegistrySupplier<Skill> FORMHIDE = register("formhide", () -> new Skill(Skill.SkillType.COMMON));
    public static final RegistrySupplier<Skill> HAZE = register("haze", () -> new Skill(Skill.SkillType.COMMON));
    public static final RegistrySupplier<Skill> INSTANT_MOVE = register("instant_move", () -> new Skill(Skill.SkillType.COMMON));
    public static final RegistrySupplier<Skill> VIOLENT_BREAK = register("violent_break", () -> new Skill(Skill.SkillType.COMMON));

    private static <T extends ManasSkill> RegistrySupplier<T> register(String name, Supplier<T> supplier) {
        return SkillRegistry.SKILLS.register(TensuraRegistration.id(name), supplier);
    }
}
