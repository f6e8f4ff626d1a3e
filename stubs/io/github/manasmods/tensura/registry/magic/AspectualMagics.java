// Stand-in for Tensura Reincarnated's AspectualMagics: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.magic;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.registry.TensuraRegistration;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public class AspectualMagics {
    public static final RegistrySupplier<Magic> AGILITY = register("agility", () -> new Magic(Magic.MagicType.ASPECTUAL));
    public static final RegistrySupplier<Magic> ANTI_MAGIC_AREA = register("anti_magic_area", () -> new Magic(Magic.MagicType.ASPECTUAL));
    public static final RegistrySupplier<Magic> CONFUSION = register("confusion", () -> new Magic(Magic.MagicType.ASPECTUAL));
    public static final RegistrySupplier<Magic> ESCAPE = register("escape", () -> new Magic(Magic.MagicType.ASPECTUAL));
    public static final RegistrySupplier<Magic> EXPLOSION = register("explosion", () -> new Magic(Magic.MagicType.ASPECTUAL));
    public static final RegistrySupplier<Magic> FIRE_BALL = register("fire_ball", () -> new Magic(Magic.MagicType.ASPECTUAL));
    public static final RegistrySupplier<Magic> FIRE_LANCE = register("fire_lance", () -> new Magic(Magic.MagicType.ASPECTUAL));
    public static final RegistrySupplier<Magic> ICICLE_SPEAR = register("icicle_spear", () -> new Magic(Magic.MagicType.ASPECTUAL));
    public static final RegistrySupplier<Magic> TORNADO_BLADE = register("tornado_blade", () -> new Magic(Magic.MagicType.ASPECTUAL));
    public static final RegistrySupplier<Magic> WIND_PROTECTION = register("wind_protection", () -> new Magic(Magic.MagicType.ASPECTUAL));

    private static <T extends ManasSkill> RegistrySupplier<T> register(String name, Supplier<T> supplier) {
        return SkillRegistry.SKILLS.register(TensuraRegistration.id(name), supplier);
    }
}
