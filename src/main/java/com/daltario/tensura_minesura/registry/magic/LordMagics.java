/*
 * Adds four lord magic skills to ManasCore's shared skill registry under the tensura_minesura
 * namespace. Each field registers as the class initialises, and init only forces that
 * initialisation.
 */
package com.daltario.tensura_minesura.registry.magic;

import com.daltario.tensura_minesura.ability.magic.lord.ChildrenOfWindMagic;
import com.daltario.tensura_minesura.ability.magic.lord.EclipseCannonMagic;
import com.daltario.tensura_minesura.ability.magic.lord.HeavensWrathMagic;
import com.daltario.tensura_minesura.ability.magic.lord.InfernoBurstMagic;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/**
 * Registry of the lord magic skills.
 */
public class LordMagics
{
    /**
     * The RegistrySupplier is typed to the concrete skill class, so get() returns a
     * ChildrenOfWindMagic directly.
     */
    public static final RegistrySupplier<ChildrenOfWindMagic> CHILDREN_OF_WIND =
            register("children_of_wind",  ChildrenOfWindMagic::new);
    public static final RegistrySupplier<EclipseCannonMagic>  ECLIPSE_CANNON   =
            register("eclipse_cannon",    EclipseCannonMagic::new);
    public static final RegistrySupplier<HeavensWrathMagic>   HEAVENS_WRATH    =
            register("heavens_wrath",     HeavensWrathMagic::new);
    public static final RegistrySupplier<InfernoBurstMagic>   INFERNO_BURST    =
            register("inferno_burst",     InfernoBurstMagic::new);

    /**
     * Builds IDs such as "tensura_minesura:eclipse_cannon" and registers the constructor supplier
     * in the shared SKILLS register.
     */
    private static <E extends ManasSkill> RegistrySupplier<E> register(String name, Supplier<E> supplier)
    {
        return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("tensura_minesura", name), supplier);
    }

    /**
     * The body is empty on purpose: invoking it loads the class, and that runs the four register
     * calls in the field initialisers.
     */
    public static void init() {}
}
