/*
 * Registers eight extra skills into ManasCore's shared skill registry, each under a
 * tensura_minesura id. Registration happens in the static field initialisers, so nothing is
 * registered until this class is loaded. init has an empty body and exists so startup code can
 * force that loading at a chosen point. Each field is an Architectury RegistrySupplier that yields
 * the skill instance once the registry has populated it.
 */
package com.daltario.tensura_minesura.registry.extra;

import com.daltario.tensura_minesura.ability.skill.extra.ArcaneHeartSkill;
import com.daltario.tensura_minesura.ability.skill.extra.ArcaneRingsSkill;
import com.daltario.tensura_minesura.ability.skill.extra.AuraBulwarkSkill;
import com.daltario.tensura_minesura.ability.skill.extra.BlazingHeartSkill;
import com.daltario.tensura_minesura.ability.skill.extra.BlazingRingsSkill;
import com.daltario.tensura_minesura.ability.skill.extra.EndlessAppetiteSkill;
import com.daltario.tensura_minesura.ability.skill.extra.MagiculeInjectionSkill;
import com.daltario.tensura_minesura.ability.skill.extra.WalpurgisGateSkill;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class ExtraSkills {
    /**
     * Static fields initialise in declaration order, so skills are submitted in the order listed.
     */
    public static final RegistrySupplier<AuraBulwarkSkill> AURA_BULWARK = register("aura_bulwark", AuraBulwarkSkill::new);
    public static final RegistrySupplier<EndlessAppetiteSkill> ENDLESS_APPETITE = register("endless_appetite", EndlessAppetiteSkill::new);
    /**
     * The id is walpurgis, which differs from the class name, so data and lookups must use
     * walpurgis.
     */
    public static final RegistrySupplier<WalpurgisGateSkill> WALPURGIS = register("walpurgis", WalpurgisGateSkill::new);
    public static final RegistrySupplier<MagiculeInjectionSkill> MAGICULE_INJECTION = register("magicule_injection", MagiculeInjectionSkill::new);
    public static final RegistrySupplier<BlazingHeartSkill> BLAZING_HEART = register("blazing_heart", BlazingHeartSkill::new);
    public static final RegistrySupplier<BlazingRingsSkill> BLAZING_RINGS = register("blazing_rings", BlazingRingsSkill::new);
    public static final RegistrySupplier<ArcaneHeartSkill> ARCANE_HEART = register("arcane_heart", ArcaneHeartSkill::new);
    public static final RegistrySupplier<ArcaneRingsSkill> ARCANE_RINGS = register("arcane_rings", ArcaneRingsSkill::new);

    /**
     * Adds the tensura_minesura namespace, so for example aura_bulwark becomes
     * tensura_minesura:aura_bulwark, and passes the supplier on for lazy construction.
     */
    private static <E extends ManasSkill> RegistrySupplier<E> register(String name, Supplier<E> supplier) {
        return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("tensura_minesura", name), supplier);
    }

    /**
     * Static initialisation runs only once, so calling this again has no further effect.
     */
    public static void init() {
        // Load class so skill suppliers are registered.
    }
}
