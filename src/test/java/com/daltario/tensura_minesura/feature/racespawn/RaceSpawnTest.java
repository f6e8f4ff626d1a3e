/*
 * Tests race spawning: a player is dropped from the sky into a biome configured for their race, is
 * held near that spot for a while, and comes back there on respawn when no bed is set. The test
 * command reaches it by `/racespawn test`, and the reincarnation menu hook reaches it through the
 * mixin handler. `@BeforeEach` sets the random spread to zero so positions can be predicted, and
 * `@AfterEach` restores the spread and the enabled flag that the tests change. `assertSkyDropped`
 * collects the checks shared by both paths: forced respawn point, ground below, drop height, Slow
 * Falling, message and persisted position.
 */
package com.daltario.tensura_minesura.feature.racespawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.mixin.ReincarnationRaceSelectSpawnMixin;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** race-spawn and /racespawn: the sky drop into the race's biome, the guard, the bedless respawn, the menu hook. */
class RaceSpawnTest {

    private final ServerLevel overworld = Game.MAIN.server.getLevel(Level.OVERWORLD);

    @BeforeEach
    void noSpread() {
        // With no spread the search starts exactly at the shared spawn, so landing spots can be
        // predicted.
        RaceSpawnConfig.RANDOM_SPREAD.set(0); // no random offset from the shared spawn (0 65 0), on the flat floor
    }

    @AfterEach
    void restore() {
        // The config values are shared with the rest of the suite, so the defaults are restored
        // even after a failed test.
        RaceSpawnConfig.RANDOM_SPREAD.set(4000);
        RaceSpawnConfig.ENABLED.set(true);
    }

    /**
     * The landing point is read from the player's forced respawn position, and every other check
     * compares against it.
     */
    private static void assertSkyDropped(ServerPlayer p, String out) {
        BlockPos landing = p.getRespawnPosition();
        assertNotNull(landing);
        assertTrue(p.isRespawnForced());
        assertTrue(p.level().getBlockState(landing.below()).canOcclude(), "stands on ground");
        // The drop height is 300 blocks above the landing, capped at 319. A landing at y 65 gives
        // 365, so the player is at 319.
        assertEquals(Math.min(landing.getY() + 300, 319), p.getY(), 0.1, "dropped from the sky (and falling slowly)");
        assertEquals(landing.getX() + 0.5, p.getX());
        // The drop gives 3600 ticks of Slow Falling; the lower bound of 3595 allows for the few
        // ticks already run.
        assertTrue(p.getEffect(MobEffects.SLOW_FALLING).getDuration() > 3595, "Slow Falling 3600 t");
        assertTrue(out.contains("[to " + p.getGameProfile().getName() + "] You awaken in lands that call to your kind..."), out);
        // The landing is stored as a packed BlockPos long under "PlayerPersisted", where the
        // bedless respawn reads it back.
        assertEquals(landing.asLong(), p.getPersistentData().getCompound("PlayerPersisted").getLong("minesura_race_spawn_pos"));
    }

    @Test
    void testCommandSendsToTheRaceBiomeGuardsAndRespawnsThere() {
        String out = Game.run("login p1Human", "as Dev", "/racespawn reload");
        // A reload reports how many races have an entry, and this test expects 27.
        assertTrue(out.contains("[cmd] §6[RaceSpawn] §f27 race(s) configured"), out);
        ServerPlayer p = Game.MAIN.server.getPlayerList().getPlayerByName("p1Human");
        // The test command is op-only, so p1Human is opped here and de-opped in the finally block.
        Game.MAIN.server.getPlayerList().op(p.getGameProfile());
        try {
            out = Game.run("as p1Human", "/racespawn test tensura:human");
            assertSkyDropped(p, out);
            BlockPos landing = p.getRespawnPosition();

            // for 100 ticks a player who drifts more than 25 blocks is pulled back to the drop point
            p.teleportTo(overworld, 60.5, 300.0, 0.5, 0.0F, 0.0F);
            Game.run("tick");
            assertEquals(landing.getX() + 0.5, p.getX());
            // After another 100 ticks the guard has expired, so the same move is left in place.
            Game.run("tick 100");
            p.teleportTo(overworld, 60.5, 300.0, 0.5, 0.0F, 0.0F);
            Game.run("tick");
            assertEquals(60.5, p.getX(), "guard over");

            // a bed's point replaces it; once the bed is gone the player has none, and the remembered race spawn is used
            out = Game.run("/tp 0.5 65 0.5", "give minecraft:red_bed", "use 0 64 2", "use 0 65 2", "break 0 65 2");
            assertTrue(out.contains("[to p1Human] block.minecraft.set_spawn"), out);
            assertEquals(new BlockPos(0, 65, 2), p.getRespawnPosition());
            assertFalse(p.isRespawnForced());
            // Respawning creates a new ServerPlayer; with the bed gone it is placed at the
            // remembered race landing.
            Game.run("hurt 100000", "respawn");
            ServerPlayer back = Game.MAIN.player;
            assertTrue(back != p && back.isAlive());
            assertEquals(landing, back.getRespawnPosition());
            assertEquals(landing.getY(), back.getY());
            assertEquals(landing.getZ() + 0.5, back.getZ());

            // These cover three failures: a race with no config entry, a configured dimension that
            // does not exist, and a race whose only biomes (forests) are not found nearby.
            out = Game.run("as p1Human", "/racespawn test tensura:nope", "/racespawn test tensura:lesser_daemon",
                    "/racespawn test tensura:elf");
            assertTrue(out.contains("[cmd error] §6[RaceSpawn] §cNo biome found (or race \"tensura:nope\" has no config entry)."), out);
            assertTrue(out.contains("§7Configured spawn dimension \"tensura:hell\" doesn't exist — normal spawn kept."), out);
            assertTrue(out.contains("§7No fitting biome found nearby — normal spawn kept."), "forests only: " + out);
            // With the feature disabled, even a configured race reports no biome found.
            RaceSpawnConfig.ENABLED.set(false);
            out = Game.run("/racespawn test tensura:human");
            assertTrue(out.contains("No biome found (or race \"tensura:human\""), "disabled: " + out);
            // p1Plain is not an op, so the command is not even known to it.
            assertTrue(Game.run("login p1Plain", "/racespawn test tensura:human").contains("Unknown or incomplete command"), "op only");
        } finally {
            // De-opping in finally keeps the op grant from leaking into other tests.
            Game.MAIN.server.getPlayerList().deop(p.getGameProfile());
        }
    }

    /** The mixin on Tensura's ReincarnationMenu.clickMenuButton, called as Mixin would at its RETURN. */
    private static void raceButtonClicked(Player player, int id, boolean accepted) throws Exception {
        // The handler is private, so it is found by exact signature and invoked reflectively, as
        // the injected RETURN callback would be.
        Method handler = ReincarnationRaceSelectSpawnMixin.class.getDeclaredMethod("minesura$onRaceSelected",
                Player.class, int.class, CallbackInfoReturnable.class);
        handler.setAccessible(true);
        // The empty anonymous subclass supplies an instance to call on. The callback's return
        // value `accepted` stands for whether Tensura's clickMenuButton accepted the click.
        handler.invoke(new ReincarnationRaceSelectSpawnMixin() { }, player, id,
                new CallbackInfoReturnable<Boolean>("clickMenuButton", false, accepted));
    }

    @Test
    void choosingARaceInTheReincarnationMenuQueuesTheDrop() throws Exception {
        String out = Game.run("login p1Reborn", "race tensura:human");
        ServerPlayer p = Game.MAIN.player;
        // Button id 3 is ignored, and so is the -1 race id when the click was refused, so no drop
        // is queued.
        raceButtonClicked(p, 3, true); // not a race button
        raceButtonClicked(p, -1, false); // refused click
        Game.run("tick 3");
        // The player stays at the spawn height of 65, which proves nothing was queued.
        assertEquals(65.0, p.getY(), "nothing queued");

        raceButtonClicked(p, -1, true);
        out = Game.run("tick");
        // The drop waits at least 2 ticks after the race is chosen, so one tick is too early and
        // two more complete it.
        assertFalse(out.contains("You awaken"), "waits at least 2 ticks");
        out = Game.run("tick 2");
        assertSkyDropped(p, out);
    }
}
