/*
 * Drives the raid boss end to end through the Game harness: each test logs in an operator with
 * raider, runs /raidboss spawn and takes the single boss next to that player with bossNear. The
 * first test compares the spawn stats with the config values after attribute clamping. The second
 * pushes health down through the three phases, the timed area blast and the death drop. The third
 * copies a phase-3 boss's extra save data into a freshly spawned boss to show the phase survives a
 * reload. Each test deops its player at the end, and the phase test restores the world's EP damage
 * reduction flag in a finally block.
 */
package com.daltario.tensura_minesura.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.feature.raidboss.RaidGreaterDaemonEntity;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** raid-boss-command and raid-boss: /raidboss spawn, RaidBossConfig at spawn, the three phases and the drop. */
class RaidBossTest {

    /** My player, op, standing far from everyone else (the boss's blast reaches 30 blocks). */
    private static ServerPlayer raider(String name, double x) {
        // Logging in makes the named player Game.MAIN.player, which the next lines op and move;
        // each test passes its own x, so bosses from different tests stay far apart.
        Game.run("login " + name);
        ServerPlayer p = Game.MAIN.player;
        Game.MAIN.server.getPlayerList().op(p.getGameProfile());
        // Same height and z for every raider; only x tells the tests apart.
        p.teleportTo(Game.MAIN.server.overworld(), x, 65.0, 5000.5, 0.0F, 0.0F);
        return p;
    }

    private static RaidGreaterDaemonEntity bossNear(ServerPlayer p) {
        // The search box is the player's block grown by 4 in each direction, and exactly one boss
        // must be found; a boss left over nearby would fail the size check.
        List<RaidGreaterDaemonEntity> found = p.serverLevel().getEntitiesOfClass(RaidGreaterDaemonEntity.class,
                new AABB(p.blockPosition()).inflate(4));
        assertEquals(1, found.size());
        return found.get(0);
    }

    /** A config value as the attribute keeps it (within the attribute's range). */
    private static double clamped(LivingEntity e, Holder<Attribute> attribute, double value) {
        // sanitizeValue clamps the value into the attribute's allowed range, so a config value
        // above the attribute's cap is compared as the cap.
        return e.getAttribute(attribute).getAttribute().value().sanitizeValue(value);
    }

    private static long resistances(LivingEntity e) {
        // Counts the learned skills whose skill is a ResistSkill, which is how the tests see
        // whether the resistances are still there.
        return SkillAPI.getSkillsFrom(e).getLearnedSkills().stream().filter(s -> s.getSkill() instanceof ResistSkill).count();
    }

    @Test
    void spawnCommandSummonsTheBossWithRaidBossConfigStats() {
        // A player who is not op can't use the command, so it fails to parse and the output
        // carries the unknown-command message.
        String out = Game.run("login p1Peasant", "/raidboss spawn");
        assertTrue(out.contains("Unknown or incomplete command"), "op only: " + out);

        ServerPlayer p = raider("p1Summoner", 5000.5);
        out = Game.run("/raidboss spawn");
        assertTrue(out.contains("[cmd] §4[Raid] §cA Greater Daemon descends."), out);
        RaidGreaterDaemonEntity boss = bossNear(p);
        IExistence ex = TensuraStorages.getExistenceFrom(boss);
        // The boss's existence values must equal the config's magicule, aura and spiritual health
        // exactly.
        assertEquals(800_000.0, ex.getMagicule());
        assertEquals(200_000.0, ex.getAura());
        assertEquals(1_000_000.0, ex.getSpiritualHealth());
        assertEquals(clamped(boss, Attributes.ARMOR, 300.0), boss.getAttribute(Attributes.ARMOR).getValue());
        assertEquals(clamped(boss, Attributes.ARMOR_TOUGHNESS, 200.0), boss.getAttribute(Attributes.ARMOR_TOUGHNESS).getValue());
        assertEquals(5.0, boss.getAttribute(Attributes.SCALE).getValue(), 1e-9, "scale 1 × (1 + (5 − 1))");
        assertEquals(boss.getMaxHealth(), boss.getHealth(), "spawned at full (config) health");
        assertEquals(1_000_000.0, boss.getMaxHealth(), "raid_boss.toml's max health");
        assertTrue(resistances(boss) > 5, "every ResistanceSkills entry learned");

        // The boss is removed so it can't be found by another test's bossNear.
        boss.discard();
        Game.MAIN.server.getPlayerList().deop(p.getGameProfile());
    }

    @Test
    void threePhasesHorizonAndLastEssence() {
        // The reduction flag is world saved data shared by every test, so its old value is kept
        // and put back in the finally block.
        EpDamageReductionSavedData reduction = EpDamageReductionSavedData.get(Game.MAIN.server.overworld());
        boolean wasEnabled = reduction.isEnabled();
        reduction.setEnabled(false); // the boss's 1M EP would otherwise cut every hit by 45 %
        try {
            ServerPlayer p = raider("p1Slayer", 7000.5);
            Game.run("/raidboss spawn");
            RaidGreaterDaemonEntity boss = bossNear(p);
            ServerLevel level = p.serverLevel();
            // Every threshold below is a fraction of this one captured max health.
            float max = boss.getMaxHealth();

            // phase 1: only physical hits land
            assertFalse(boss.hurt(level.damageSources().magic(), 50.0F));
            // The harness's hurt counts as a physical hit, which phase 1 lets through; 52 % of max
            // leaves 48 %, e.g. 480,000 of 1,000,000, past the phase change.
            Game.run("hurt " + (max * 0.52F) + " " + boss.getId());
            assertEquals(max * 0.48F, boss.getHealth(), 0.1);
            // The phase change and its two messages come on the next tick, not at the moment of
            // the hit.
            String out = Game.run("tick");
            assertTrue(out.contains("[to p1Slayer] §4§lThe daemon's magic falters -- and turns lethal."), out);
            assertTrue(out.contains("[to p1Slayer] §c§lThe daemon is gathering power for an annihilating strike. RUN."), out);

            // phase 2: physical immunity, magic lands
            Game.run("tick 11", "hurt 100 " + boss.getId());
            assertEquals(max * 0.48F, boss.getHealth(), 0.1);
            assertTrue(boss.hurt(level.damageSources().magic(), 10.0F));

            // Absolute Horizon: warning (200 t from the phase change, 12 gone) then charge (100 t), 1e6 magic within 30 blocks
            out = Game.run("spawn minecraft:axolotl " + (boss.getX() + 10) + " 65 " + boss.getZ());
            // The harness prints the new entity's id as "spawned #N"; the regex keeps only N.
            int victim = Integer.parseInt(out.replaceAll("(?s).*spawned #(\\d+).*", "$1"));
            LivingEntity axolotl = (LivingEntity) level.getEntity(victim);
            // The axolotl sits 10 blocks from the boss, inside the 30-block blast, while the
            // player moves 40 blocks away, outside it.
            p.teleportTo(level, boss.getX() + 40, 65.0, boss.getZ(), 0.0F, 0.0F);
            // The blast falls 300 ticks after the phase change and 12 have passed (1 + 11), so 288
            // remain: after 280 more (292 in all) it is still charging, and after another 10 (302)
            // it has fired.
            Game.run("tick 280");
            assertTrue(axolotl.isAlive(), "still charging");
            Game.run("tick 10");
            assertFalse(axolotl.isAlive(), "blasted");
            assertTrue(p.isAlive() && p.getHealth() == p.getMaxHealth(), "outside the radius");

            // phase 3 at 25 %: full heal, resistances cast aside, every hit lands
            assertTrue(resistances(boss) > 0);
            // Magic is used because phase 2 refuses physical hits; taking health minus 24 % of max
            // leaves exactly 24 %, under the 25 % line.
            boss.hurt(level.damageSources().magic(), boss.getHealth() - max * 0.24F);
            out = Game.run("tick");
            assertTrue(out.contains("MADNESS."), out);
            // The madness heal returns the boss to full max health.
            assertEquals(max, boss.getHealth());
            assertEquals(0, resistances(boss));
            Game.run("tick 11", "hurt 100 " + boss.getId());
            // In phase 3 a physical hit of 100 now lands in full.
            assertEquals(max - 100, boss.getHealth(), 0.01);

            // A hit of the whole max is more than the max − 100 left, so this one kills the boss.
            Game.run("tick 11", "hurt " + (int) max + " " + boss.getId());
            assertFalse(boss.isAlive());
            // The drop is found by registry key among items within 3 blocks of where the boss
            // died.
            ItemEntity essence = level.getEntitiesOfClass(ItemEntity.class, new AABB(boss.blockPosition()).inflate(3)).stream()
                    .filter(e -> BuiltInRegistries.ITEM.getKey(e.getItem().getItem()).toString().equals("tensura:daemon_essence"))
                    .findFirst().orElse(null);
            assertNotNull(essence, "Daemon's Last Essence dropped");
            // Formatting codes (§ plus one character) are stripped before the custom name is
            // compared.
            assertEquals("Daemon's Last Essence", essence.getItem().get(DataComponents.CUSTOM_NAME).getString().replaceAll("§.", ""));
            assertTrue(essence.getItem().get(DataComponents.CUSTOM_DATA).copyTag().getBoolean("MinesuraRaidBossEssence"));
            Game.MAIN.server.getPlayerList().deop(p.getGameProfile());
        } finally {
            reduction.setEnabled(wasEnabled);
        }
    }

    @Test
    void aReloadedBossKeepsItsPhase() {
        ServerPlayer p = raider("p1Reload", 7200.5);
        Game.run("/raidboss spawn");
        RaidGreaterDaemonEntity boss = bossNear(p);
        // Putting health at 24 % makes the next ticks pass through phase 2 and then phase 3.
        boss.setHealth(boss.getMaxHealth() * 0.24F);
        Game.run("tick 2");                                   // phase 2, then 3 (the madness heal)
        CompoundTag saved = new CompoundTag();
        // Only the entity's additional save data goes into the tag, which is what load applies to
        // the second boss.
        boss.addAdditionalSaveData(saved);
        // A second boss of the same type is spawned 3 blocks away to receive the saved data.
        String out = Game.run("spawn tensura_minesura:raid_greater_daemon " + (boss.getX() + 3) + " 65 " + boss.getZ());
        RaidGreaterDaemonEntity reloaded = (RaidGreaterDaemonEntity) p.serverLevel()
                .getEntity(Integer.parseInt(out.replaceAll("(?s).*spawned #(\\d+).*", "$1")));
        reloaded.load(saved);
        // 20 % is again under the 25 % line, so a boss that had lost its phase-3 state would cross
        // it afresh and heal to full.
        reloaded.setHealth(reloaded.getMaxHealth() * 0.2F);
        Game.run("tick 2");
        assertEquals(reloaded.getMaxHealth() * 0.2F, reloaded.getHealth(), 0.1, "no second madness heal");
        boss.discard();
        reloaded.discard();
        Game.MAIN.server.getPlayerList().deop(p.getGameProfile());
    }
}
