package com.daltario.tensura_minesura.ability.skill.ultimate;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;

/** Test support for the skill tests: players on a stone floor far from everyone else's, with energy and slotted skills. */
public final class SkillArena {
    /**
     * Only static helpers; no instances.
     */
    private SkillArena() {
    }

    /** Logs a player in at (x, 65, z) on a stone floor; it becomes the current player. */
    public static ServerPlayer player(String name, double x, double z) {
        // Logging in makes this player Game.MAIN.player, the current player for later commands.
        Game.run("login " + name);
        ServerPlayer p = Game.MAIN.player;
        p.teleportTo(x, 65.0, z);
        // Lays a 29 × 29 stone floor at y 64 centred under the player. The floor() call keeps
        // negative coordinates on the correct block.
        for (int dx = -14; dx <= 14; dx++)
            for (int dz = -14; dz <= 14; dz++)
                p.level().setBlockAndUpdate(new BlockPos((int) Math.floor(x) + dx, 64, (int) Math.floor(z) + dz), Blocks.STONE.defaultBlockState());
        return p;
    }

    /** A player standing at (x, 65, z) with the given max health (full). */
    public static ServerPlayer target(String name, double x, double z, double maxHealth) {
        ServerPlayer t = player(name, x, z);
        // The maximum is raised first because setHealth clamps to the current maximum health.
        t.getAttribute(Attributes.MAX_HEALTH).setBaseValue(maxHealth);
        t.setHealth((float) maxHealth);
        return t;
    }

    /**
     * A player at (x, 65, z) with 1000 max health, a 50,000 absorption shield (so damage can be read off it),
     * no EP and full knockback resistance (it stays where it is put).
     */
    public static ServerPlayer dummy(String name, double x, double z) {
        ServerPlayer t = target(name, x, z, 1000);
        t.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.0);
        t.setAbsorptionAmount(SHIELD);
        // Zero EP gives epKept = 1, so the dummy takes every hit in full.
        energy(t, 0);
        return t;
    }

    public static final float SHIELD = 50_000F;

    /** Damage a dummy has taken (shield plus health lost). */
    public static double taken(LivingEntity t) {
        // For example, a shield at 49,980 and health at 995 give 20 + 5 = 25 damage taken.
        return SHIELD - t.getAbsorptionAmount() + t.getMaxHealth() - t.getHealth();
    }

    /** Max and current magicule and aura set to amount. */
    public static void energy(LivingEntity e, double amount) {
        EnergyHelper.setMaxMagicule(e, amount);
        EnergyHelper.setMaxAura(e, amount);
        TensuraStorages.getExistenceFrom(e).setMagicule(amount);
        TensuraStorages.getExistenceFrom(e).setAura(amount);
    }

    /** The share of damage the entity still takes after the default EP damage reduction (2M EP cap, 90 %). */
    public static double epKept(LivingEntity e) {
        // For example, 1M EP keeps 1 − 0.5 × 0.9 = 0.55; at 2M EP or more, only 0.1 is kept.
        return 1 - Math.min(1, EnergyHelper.getBaseMaxEP(e) / 2_000_000.0) * 0.9;
    }

    public static double mp(LivingEntity e) {
        return TensuraStorages.getExistenceFrom(e).getMagicule();
    }

    public static double ap(LivingEntity e) {
        return TensuraStorages.getExistenceFrom(e).getAura();
    }

    /** The amplifier of the entity's effect, or -1 without it. */
    public static int amp(LivingEntity e, net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect) {
        net.minecraft.world.effect.MobEffectInstance i = e.getEffect(effect);
        // -1 is used because amplifier 0 already means level I.
        return i == null ? -1 : i.getAmplifier();
    }

    public static net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> tensura(
            dev.architectury.registry.registries.RegistrySupplier<net.minecraft.world.effect.MobEffect> effect) {
        return io.github.manasmods.tensura.registry.effect.TensuraMobEffects.getReference(effect);
    }

    public static ResourceLocation id(String skill) {
        // A bare name goes under tensura_minesura; a name such as "tensura:dwarf" is parsed as
        // written.
        return skill.contains(":") ? ResourceLocation.parse(skill) : ResourceLocation.fromNamespaceAndPath("tensura_minesura", skill);
    }

    /** The player learns the skill (through the start) and puts it in ability slot 0. */
    public static ManasSkillInstance slot(ServerPlayer p, String skill) {
        // "as" switches the current player first, so the skill is learned by p.
        Game.run("as " + p.getGameProfile().getName(), "learn " + skill);
        TensuraStorages.getAbilityFrom(p).setSlot(0, SkillRegistry.SKILLS.get(id(skill)), 0);
        return instance(p, skill);
    }

    /** Empties ability slot 0. */
    public static void unslot(ServerPlayer p) {
        TensuraStorages.getAbilityFrom(p).setSlot(0, null, 0);
    }

    public static ManasSkillInstance instance(LivingEntity e, String skill) {
        return SkillAPI.getSkillsFrom(e).getSkill(id(skill)).orElseThrow();
    }

    /** The player looks at the given point. */
    public static void look(ServerPlayer p, Entity at, double dy) {
        p.lookAt(EntityAnchorArgument.Anchor.EYES, at.position().add(0, dy, 0));
    }

    /** The player looks at the given point. */
    public static void look(ServerPlayer p, net.minecraft.world.phys.Vec3 at) {
        p.lookAt(EntityAnchorArgument.Anchor.EYES, at);
    }

    /** Logs the named players out. */
    public static void leave(String... names) {
        // Names that are not online are skipped, so "logout" never runs for a player who is
        // absent.
        for (String n : names) if (Game.MAIN.server.getPlayerList().getPlayerByName(n) != null) Game.run("as " + n, "logout");
    }
}
