package com.daltario.tensura_minesura.ability;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.TensuraMinesura;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;

/** Shared set-up of the magic/arts/item tests: casters and targets in their own spots of the overworld. */
public final class AbilityFixtures {
    private AbilityFixtures() {
    }

    /**
     * Logs in a new player (it becomes the current one) at (x, 65, 0.5) looking straight down at a stone
     * floor block, with 100000 max magicule and aura, and the given current magicule and aura.
     */
    public static ServerPlayer caster(String name, double x, double magicule, double aura) {
        // The new login becomes Game.MAIN.player, which the lines below and target() rely on.
        Game.run("login " + name);
        ServerPlayer p = Game.MAIN.player;
        // Pitch 90 looks straight down, so look-point abilities hit the floor block under the
        // feet.
        p.moveTo(x, 65, 0.5, 0, 90);
        // Each test passes its own far-apart x, so the floors and entities of different tests
        // don't meet. Flag 3 updates neighbours and clients.
        p.level().setBlock(BlockPos.containing(x, 64, 0.5), Blocks.STONE.defaultBlockState(), 3);
        EnergyHelper.setMaxMagicule(p, 100_000);
        EnergyHelper.setMaxAura(p, 100_000);
        TensuraStorages.getExistenceFrom(p).setMagicule(magicule);
        TensuraStorages.getExistenceFrom(p).setAura(aura);
        return p;
    }

    /**
     * A 500-HP axolotl spawned through the console, with no EP (so no EP damage reduction) and full
     * knockback resistance (so hits leave it where it is).
     */
    public static LivingEntity target(double x, double y, double z) {
        String out = Game.run("spawn minecraft:axolotl " + x + " " + y + " " + z);
        // Pulls N out of "spawned #N". If that text is missing, the whole output stays in the
        // string and parseInt throws.
        int id = Integer.parseInt(out.replaceAll("(?s).*spawned #(\\d+).*", "$1"));
        // Looked up in the current player's level, so a caster must be logged in first.
        LivingEntity e = (LivingEntity) Game.MAIN.player.serverLevel().getEntity(id);
        // The max is raised before the health is set, because setHealth clamps to the max.
        e.getAttribute(Attributes.MAX_HEALTH).setBaseValue(500);
        e.setHealth(500);
        e.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1);
        // A target at y 65 stands on the caster's floor level. A target higher up floats there.
        e.setNoGravity(y > 65);                     // one above the ground is held in the air
        EnergyHelper.setMaxAura(e, 0);
        EnergyHelper.setMaxMagicule(e, 0);
        return e;
    }

    public static ManasSkillInstance skill(LivingEntity p, String id) {
        // Throws when the entity hasn't learned the skill.
        return SkillAPI.getSkillsFrom(p).getSkill(id(id)).orElseThrow();
    }

    public static ResourceLocation id(String id) {
        // An id without a namespace goes to the mod, so "air_jump" and "tensura:haze" both
        // resolve.
        return id.contains(":") ? ResourceLocation.parse(id) : ResourceLocation.fromNamespaceAndPath(TensuraMinesura.MODID, id);
    }

    public static double magicule(LivingEntity e) {
        return TensuraStorages.getExistenceFrom(e).getMagicule();
    }

    public static double aura(LivingEntity e) {
        return TensuraStorages.getExistenceFrom(e).getAura();
    }
}
