/*
 * Registers eight mob effects under the tensura_minesura namespace through one deferred register.
 * Each holder is a static handle that resolves to its effect only after registration has run, so
 * calling get on it earlier fails. The mod must call init with its event bus for any of these
 * entries to be created.
 */
package com.daltario.tensura_minesura.registry.effect;

import com.daltario.tensura_minesura.effect.AggressiveDefenseEffect;
import com.daltario.tensura_minesura.effect.AntihealEffect;
import com.daltario.tensura_minesura.effect.DamageImmunityEffect;
import com.daltario.tensura_minesura.effect.DiamondZephyrEffect;
import com.daltario.tensura_minesura.effect.DomainOfBladesEffect;
import com.daltario.tensura_minesura.effect.HolyBindEffect;
import com.daltario.tensura_minesura.effect.PurpleFlameEffect;
import com.daltario.tensura_minesura.effect.UnshedFuryEffect;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEffects {
    /**
     * Kept private so that only the holders declared here are added, all under the mod's
     * namespace.
     */
    private static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "tensura_minesura");

    /**
     * Typed with the concrete effect class, so callers get a DiamondZephyrEffect without casting.
     * The registry id becomes tensura_minesura:diamond_zephyr.
     */
    public static final DeferredHolder<MobEffect, DiamondZephyrEffect> DIAMOND_ZEPHYR =
            EFFECTS.register("diamond_zephyr", DiamondZephyrEffect::new);

    public static final DeferredHolder<MobEffect, HolyBindEffect> HOLY_BIND =
            EFFECTS.register("holy_bind", HolyBindEffect::new);

    public static final DeferredHolder<MobEffect, DomainOfBladesEffect> DOMAIN_OF_BLADES =
            EFFECTS.register("domain_of_blades", DomainOfBladesEffect::new);

    public static final DeferredHolder<MobEffect, AntihealEffect> ANTIHEAL =
            EFFECTS.register("antiheal", AntihealEffect::new);

    public static final DeferredHolder<MobEffect, PurpleFlameEffect> PURPLE_FLAME =
            EFFECTS.register("purple_flame", PurpleFlameEffect::new);

    public static final DeferredHolder<MobEffect, AggressiveDefenseEffect> AGGRESSIVE_DEFENSE =
            EFFECTS.register("aggressive_defense", AggressiveDefenseEffect::new);

    /**
     * Each constructor reference runs once, when the register creates the entry, not when the
     * class loads.
     */
    public static final DeferredHolder<MobEffect, DamageImmunityEffect> DAMAGE_IMMUNITY =
            EFFECTS.register("damage_immunity", DamageImmunityEffect::new);

    public static final DeferredHolder<MobEffect, UnshedFuryEffect> UNSHED_FURY =
            EFFECTS.register("unshed_fury", UnshedFuryEffect::new);

    /**
     * Attaches the register to the bus; without this call every holder above stays unbound.
     */
    public static void init(IEventBus bus) {
        EFFECTS.register(bus);
    }
}
