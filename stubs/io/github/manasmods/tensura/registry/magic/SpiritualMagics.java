// Stand-in for Tensura Reincarnated's SpiritualMagics: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.magic;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.registry.TensuraRegistration;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public class SpiritualMagics {
    public static final RegistrySupplier<Magic> ACID_RAIN = register("acid_rain", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> AERIAL_BLADE = register("aerial_blade", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> BLIZZARD = register("blizzard", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> DARKNESS = register("darkness", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> DARKNESS_CANNON = register("darkness_cannon", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> DARK_CUBE = register("dark_cube", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> EARTH = register("earth", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> EARTH_JAIL = register("earth_jail", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> EARTH_SPIKES = register("earth_spikes", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> EARTH_STORM = register("earth_storm", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> ELECTRO_BLAST = register("electro_blast", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> FIRE = register("fire", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> FIRE_BOLT = register("fire_bolt", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> FIRE_BREATH = register("fire_breath", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> FLARE_CIRCLE = register("flare_circle", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> GATE = register("gate", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> HELLFIRE = register("hellfire", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> LIGHT = register("light", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> LIGHTNING_LANCE = register("lightning_lance", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> MAGMA_SURGE = register("magma_surge", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> MEGIDDO = register("megiddo", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> SHADOW_BIND = register("shadow_bind", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> SOLAR_BEAM = register("solar_beam", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> SOLAR_FLARE = register("solar_flare", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> SOLAR_RAIN = register("solar_rain", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> SOLAR_WAVE = register("solar_wave", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> SPACE = register("space", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> SWIPE = register("swipe", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> TELEPORT = register("teleport", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> TRUE_DARKNESS = register("true_darkness", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> WATER = register("water", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> WATER_CUTTER = register("water_cutter", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> WIND = register("wind", () -> new Magic(Magic.MagicType.SPIRITUAL));
    public static final RegistrySupplier<Magic> WIND_BLADE = register("wind_blade", () -> new Magic(Magic.MagicType.SPIRITUAL));

    private static <T extends ManasSkill> RegistrySupplier<T> register(String name, Supplier<T> supplier) {
        return SkillRegistry.SKILLS.register(TensuraRegistration.id(name), supplier);
    }
}
