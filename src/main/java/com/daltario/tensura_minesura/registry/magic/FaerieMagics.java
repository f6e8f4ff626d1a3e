/*
 * Adds three faerie magic skills to ManasCore's shared skill registry under the tensura_minesura
 * namespace. The fields register during static initialisation, in declaration order.
 */
package com.daltario.tensura_minesura.registry.magic;

import com.daltario.tensura_minesura.ability.magic.faerie.DazzlingBurstMagic;
import com.daltario.tensura_minesura.ability.magic.faerie.FaerieFireMagic;
import com.daltario.tensura_minesura.ability.magic.faerie.FaerieLightsMagic;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/**
 * Registry of the faerie magic skills.
 */
public class FaerieMagics
{
    public static final RegistrySupplier<FaerieLightsMagic>  FAERIE_LIGHTS =
            register("faerie_lights",  FaerieLightsMagic::new);
    public static final RegistrySupplier<FaerieFireMagic>    FAERIE_FIRE =
            register("faerie_fire",    FaerieFireMagic::new);

    public static final RegistrySupplier<DazzlingBurstMagic> DAZZLING_BURST =
            register("dazzling_burst", DazzlingBurstMagic::new);

    /**
     * Builds the ID from the fixed namespace, for example "tensura_minesura:dazzling_burst", and
     * returns the supplier handle from the shared SKILLS register.
     */
    private static <E extends ManasSkill> RegistrySupplier<E> register(String name, Supplier<E> supplier)
    {
        return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("tensura_minesura", name), supplier);
    }

    /**
     * The body is empty on purpose: calling it loads the class, and loading the class runs the
     * register calls in the field initialisers.
     */
    public static void init() {}
}
