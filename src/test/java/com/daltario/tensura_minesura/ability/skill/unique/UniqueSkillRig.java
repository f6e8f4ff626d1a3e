package com.daltario.tensura_minesura.ability.skill.unique;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.core.EpDamageReductionSavedData;
import com.daltario.tensura_minesura.feature.FeatureUi;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Shared set-up for the unique-skill tests: a fresh player far from everyone else, with energy. */
final class UniqueSkillRig {
    /**
     * Counts logins. It is never reset, so each player in the run gets a place of its own.
     */
    private static int places;

    private UniqueSkillRig() {
    }

    /** Logs in {@code name} at its own place (x = 700000 + 200 k, y 65, z 0.5, looking +Z) with full energy. */
    static ServerPlayer player(String name, double energy) {
        Game.run("login " + name);
        ServerPlayer p = Game.MAIN.player;
        // Each place is 200 blocks further along x. The third login (places = 2) lands at x =
        // 700400.5.
        p.moveTo(700000.5 + 200 * places++, 65.0, 0.5, 0.0F, 0.0F);
        energy(p, energy);
        return p;
    }

    /** Logs out every player these tests logged in (names starting with p3), so nothing of theirs lingers. */
    static void logoutAll() {
        // Copied first, because each logout changes the live player list during the loop.
        for (ServerPlayer p : List.copyOf(Game.MAIN.server.getPlayerList().getPlayers())) {
            String name = p.getGameProfile().getName();
            // Runs the logout as that player.
            if (name.startsWith("p3")) Game.run("as " + name, "logout");
        }
    }

    /**
     * Sets max and current aura and magicule all to the same value. 0 leaves the entity with no
     * EP.
     */
    static void energy(LivingEntity e, double energy) {
        EnergyHelper.setMaxAura(e, energy);
        EnergyHelper.setMaxMagicule(e, energy);
        IExistence ex = TensuraStorages.getExistenceFrom(e);
        ex.setAura(energy);
        ex.setMagicule(energy);
    }

    /** What is left of a hit after the EP damage reduction (on by default) for this entity. */
    static double afterEpReduction(LivingEntity e, double damage) {
        EpDamageReductionSavedData data = EpDamageReductionSavedData.get((ServerLevel) e.level());
        // While the reduction is off, the whole hit lands.
        if (!data.isEnabled()) return damage;
        // Scales with base max EP over the cap, capped at 1, times the max percent clamped to
        // 0..100. Example: 2000 EP, cap 10000, max 50% gives 0.2 × 0.5 = 0.1, so a 10 hit becomes
        // 9. Math.max(1, ...) keeps a zero cap from dividing by zero.
        double reduction = Math.min(1.0, EnergyHelper.getBaseMaxEP(e) / Math.max(1, data.getEpCap()))
                * Math.max(0, Math.min(100, data.getMaxReductionPercent())) / 100.0;
        // Rounded through float, the type of entity health, so the result matches getHealth within
        // 0.01.
        return (float) (damage * (float) (1 - reduction));
    }

    /** The factor the EP damage reduction leaves of a hit on this entity. */
    static double epFactor(LivingEntity e) {
        return afterEpReduction(e, 1.0);
    }

    static double aura(LivingEntity e) {
        return TensuraStorages.getExistenceFrom(e).getAura();
    }

    static double magicule(LivingEntity e) {
        return TensuraStorages.getExistenceFrom(e).getMagicule();
    }

    /** Spawns an entity of the type {@code dx, dy, dz} from the current player; returns it. */
    static LivingEntity spawn(String type, double dx, double dy, double dz) {
        ServerPlayer p = Game.MAIN.player;
        String out = Game.run("spawn " + type + " " + (p.getX() + dx) + " " + (p.getY() + dy) + " " + (p.getZ() + dz));
        // Takes the id from "spawned #<id>". If the output lacks it, the whole text reaches
        // parseInt and it throws.
        int id = Integer.parseInt(out.replaceAll("(?s).*spawned #(\\d+).*", "$1"));
        return (LivingEntity) p.serverLevel().getEntity(id);
    }

    /** A target right in front of the player's eyes, {@code dz} blocks ahead (held there: no gravity). */
    static LivingEntity target(double dz) {
        // Raised 1.4 blocks to sit in line with the player's eyes.
        LivingEntity e = spawn("minecraft:axolotl", 0, 1.4, dz);
        e.setNoGravity(true);
        return e;
    }

    /** A target in front of the eyes with 500 health, no EP (so no EP damage reduction), not knocked back. */
    static LivingEntity sturdyTarget(double dz) {
        LivingEntity e = target(dz);
        // A knockback resistance of 1 keeps hits from pushing the target off that line.
        e.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1);
        e.getAttribute(Attributes.MAX_HEALTH).setBaseValue(500);
        e.setHealth(500);
        // With no EP, afterEpReduction returns a hit on this target unchanged.
        energy(e, 0);
        return e;
    }

    static ManasSkillInstance skill(LivingEntity e, String id) {
        // Throws if the entity has not learned the skill.
        return SkillAPI.getSkillsFrom(e).getSkill(ResourceLocation.fromNamespaceAndPath("tensura_minesura", id)).orElseThrow();
    }

    /** Puts the skill in ability slot {@code slot} (null empties it). */
    static void slot(LivingEntity e, String id, int slot) {
        TensuraStorages.getAbilityFrom(e).setSlot(slot, id == null ? null : skill(e, id).getSkill(), 0);
    }

    /** What the action printed (messages to players included). */
    static String capture(Runnable action) {
        String text = FeatureUi.capture(action);
        // Echoes the capture to standard output as well.
        System.out.print(text);
        return text;
    }
}
