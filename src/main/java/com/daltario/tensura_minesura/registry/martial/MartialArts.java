/*
 * Registers the mod's martial art skills with the ManasCore skill registry under the
 * tensura_minesura namespace. Each static field passes a constructor reference through register,
 * which turns the name into an id and hands the supplier to SkillRegistry.SKILLS. The returned
 * RegistrySupplier is kept as the handle other code reads. The fields run in declaration order the
 * first time the class is loaded, and calling the empty init method forces that load.
 */
package com.daltario.tensura_minesura.registry.martial;

import com.daltario.tensura_minesura.ability.battlewill.melee.SlashstormArt;
import com.daltario.tensura_minesura.ability.battlewill.utility.AfterImageArt;
import com.daltario.tensura_minesura.ability.battlewill.utility.AirJumpArt;
import com.daltario.tensura_minesura.ability.battlewill.utility.EvasionStepArt;
import com.daltario.tensura_minesura.ability.battlewill.utility.GreaterBattlewillArt;
import com.daltario.tensura_minesura.ability.mysticart.melee.EarthquakeKickArt;
import com.daltario.tensura_minesura.ability.mysticart.melee.LightningStrikeArt;
import com.daltario.tensura_minesura.ability.mysticart.melee.RoaringFrostLionArt;
import com.daltario.tensura_minesura.ability.mysticart.melee.WhirlwindSlashesArt;
import com.daltario.tensura_minesura.ability.mysticart.projectile.FireSlashArt;
import com.daltario.tensura_minesura.ability.mysticart.projectile.SolarBulletArt;
import com.daltario.tensura_minesura.ability.mysticart.utility.DiamondZephyrArt;
import com.daltario.tensura_minesura.ability.mysticart.utility.PhantomStepArt;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class MartialArts {
    // Mystic Arts
    public static final RegistrySupplier<LightningStrikeArt> LIGHTNING_STRIKE = register("lightning_strike", LightningStrikeArt::new);
    public static final RegistrySupplier<RoaringFrostLionArt> ROARING_FROST_LION = register("roaring_frost_lion", RoaringFrostLionArt::new);
    public static final RegistrySupplier<FireSlashArt> FIRE_SLASH = register("fire_slash", FireSlashArt::new);
    public static final RegistrySupplier<EarthquakeKickArt> EARTHQUAKE_KICK = register("earthquake_kick", EarthquakeKickArt::new);
    public static final RegistrySupplier<DiamondZephyrArt> DIAMOND_ZEPHYR = register("diamond_zephyr", DiamondZephyrArt::new);

    // A Mystic Art (Solar Bullet)
    public static final RegistrySupplier<SolarBulletArt> SOLAR_BULLET = register("solar_bullet", SolarBulletArt::new);
    public static final RegistrySupplier<WhirlwindSlashesArt> WHIRLWIND_SLASHES = register("whirlwind_slashes", WhirlwindSlashesArt::new);
    public static final RegistrySupplier<SlashstormArt> SLASHSTORM = register("slashstorm", SlashstormArt::new);

    /**
     * The registry sees one flat list, and the name string alone decides each id, so renaming a
     * field leaves its id unchanged, while changing the string gives a new id.
     */
    public static final RegistrySupplier<PhantomStepArt> PHANTOM_STEP = register("phantom_step", PhantomStepArt::new);
    public static final RegistrySupplier<AirJumpArt> AIR_JUMP = register("air_jump", AirJumpArt::new);
    public static final RegistrySupplier<EvasionStepArt> EVASION_STEP = register("evasion_step", EvasionStepArt::new);
    public static final RegistrySupplier<AfterImageArt> AFTER_IMAGE = register("after_image", AfterImageArt::new);
    public static final RegistrySupplier<GreaterBattlewillArt> GREATER_BATTLEWILL = register("greater_battlewill", GreaterBattlewillArt::new);

    /**
     * Generic over the skill type so each field keeps its concrete class, letting callers get a
     * LightningStrikeArt rather than a plain ManasSkill. The supplier is passed on uncalled, so
     * whether and when an instance is built is up to SkillRegistry.SKILLS.
     */
    private static <E extends ManasSkill> RegistrySupplier<E> register(String name, Supplier<E> supplier) {
        // Builds ids such as tensura_minesura:fire_slash from "fire_slash". fromNamespaceAndPath
        // throws on a path with characters other than lowercase letters, digits and _-./, which
        // would stop the class from initializing.
        return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("tensura_minesura", name), supplier);
    }

    /**
     * Has no body; calling it still loads the class, which runs every register call above exactly
     * once.
     */
    public static void init() {}
}
