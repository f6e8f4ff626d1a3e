/*
 * Tests for the True Name trial, driven by a scripted game harness whose Game.run returns the text
 * output that the assertions search. worthy logs in a player and makes it eligible. reveal opens
 * Tensura's main screen and clicks the trial icon. shadowOf finds the trial's shadow clone near
 * the player. Each test logs in its own player names, so trial state left by one test sits on
 * players the others never touch. The tests cover eligibility and entry, winning and naming, and
 * the guards and failure paths.
 */
package com.daltario.tensura_minesura.feature.trial;

import static com.daltario.tensura_minesura.feature.FeatureUi.capture;
import static com.daltario.tensura_minesura.feature.FeatureUi.click;
import static com.daltario.tensura_minesura.feature.FeatureUi.type;
import static com.daltario.tensura_minesura.feature.FeatureUi.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.client.TrueNameClient;
import com.daltario.tensura_minesura.client.TrueNameScreen;
import com.daltario.tensura_minesura.event.TrueNameTrigger;
import com.daltario.tensura_minesura.registry.dimension.ModDimensions;

import com.mojang.authlib.GameProfile;

import io.github.manasmods.tensura.client.screen.MainScreen;
import io.github.manasmods.tensura.entity.human.CloneEntity;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class TrueNameTrialTest {

    /** The current player becomes a named True Demon Lord with 4M max EP. */
    private static ServerPlayer worthy(String name) {
        Game.run("login " + name);
        ServerPlayer p = Game.MAIN.player;
        IExistence ex = TensuraStorages.getExistenceFrom(p);
        ex.setTrueDemonLord(true);
        // Eligibility also needs a non-empty name; the first test clears it to show that an
        // unnamed player is refused.
        ex.setName("Old" + name);
        // Two million magicule plus two million aura make up the max EP that the winning test
        // expects to see tripled to 12,000,000.
        EnergyHelper.setMaxMagicule(p, 2_000_000);
        EnergyHelper.setMaxAura(p, 2_000_000);
        return p;
    }

    /** Opens Tensura's main menu and presses the "Reveal True Name" icon. */
    private static String reveal() {
        Minecraft.getInstance().setScreen(new MainScreen());
        // Matches the icon by its tooltip text and clicks it by its position in widgets(), so the
        // widget list must keep the same order between the two calls.
        for (AbstractWidget w : widgets())
            if (w.getTooltip() != null && w.getTooltip().getMessage().getString().equals("Reveal True Name"))
                return Game.run("click " + widgets().indexOf(w));
        // The failure message includes the current screen dump, so a missing icon can be diagnosed
        // from the test output.
        throw new AssertionError("no Reveal True Name icon: " + Game.run("screen"));
    }

    private static CloneEntity shadowOf(ServerPlayer p) {
        // Searches 64 blocks around the player and keeps only clones that TrueNameTrial recognises
        // as trial shadows; the result is null when there is none.
        return ((ServerLevel) p.level()).getEntitiesOfClass(CloneEntity.class, p.getBoundingBox().inflate(64)).stream()
                .filter(TrueNameTrial::isTrialShadow).findFirst().orElse(null);
    }

    @Test
    void eligibilityShowsTheIconThatStartsTheTrial() {
        ServerPlayer p = worthy("TnAda");
        TensuraStorages.getExistenceFrom(p).setName("");
        // Twenty ticks give the trigger a chance to re-check the cleared name before both the
        // server check and the client flag are asserted false.
        Game.run("tick 20");
        assertFalse(TrueNameTrigger.isEligible(p), "unnamed");
        assertFalse(TrueNameClient.eligible);
        TensuraStorages.getExistenceFrom(p).setName("OldTnAda");
        // Restoring the name and ticking again makes the player eligible, which shows up as the
        // chat line, the client flag and a title packet.
        String out = Game.run("tick 20");
        assertTrue(out.contains("A shadow of yourself waits beyond."), out);
        assertTrue(TrueNameClient.eligible);
        assertTrue(p.connection.getSentPackets().stream().anyMatch(pk -> pk instanceof ClientboundSetTitleTextPacket t
                && t.text().getString().contains("Your True Name Calls")));

        out = reveal();
        assertTrue(out.contains("You stand face to face with yourself."), out);
        // Clicking the icon moves the player into the trial dimension and spawns a shadow named
        // after the login name, not the stored "Old" name.
        assertEquals(ModDimensions.TRUE_NAME_TRIAL, p.level().dimension());
        assertTrue(TrueNameTrial.isInTrial(p));
        assertFalse(TrueNameClient.eligible, "the icon goes once the trial starts");
        CloneEntity shadow = shadowOf(p);
        assertNotNull(shadow);
        assertEquals("Shadow of TnAda", shadow.getCustomName().getString());
        assertEquals(7777.0, shadow.getMaxHealth(), "the shadow's 7777 max health");
        // Logging out must end the trial and remove the shadow, so no shadow is left in the trial
        // dimension.
        Game.run("logout");
        assertFalse(TrueNameTrial.isInTrial(p), "logging out aborts");
        assertTrue(shadow.isRemoved());
    }

    @Test
    void winningTriplesEpAndTheNamingScreenSetsTheTrueName() {
        ServerPlayer p = worthy("TnBen");
        Game.run("tick 20");
        reveal();
        CloneEntity shadow = shadowOf(p);
        float before = shadow.getHealth();
        // A 100000 hit is capped at a quarter of max health; with 7777 max health that is about
        // 1944, checked to within 1.0.
        Game.run("hurt 100000 " + shadow.getId());
        assertEquals(shadow.getMaxHealth() * 0.25f, before - shadow.getHealth(), 1.0f, "no hit takes more than a quarter");
        // A few ticks after a capped hit the trial is still running, so the cap is what keeps the
        // shadow alive.
        Game.run("tick 3");
        assertTrue(TrueNameTrial.isInTrial(p));
        for (int i = 0; i < 6 && shadow.isAlive(); i++) {
            // Clearing invulnerableTime skips the immunity window after each hit, so every loop
            // pass lands a capped quarter; three more quarters kill it, and the limit of six stops
            // the loop if something goes wrong.
            shadow.invulnerableTime = 0;
            Game.run("hurt 100000 " + shadow.getId());
        }
        assertFalse(shadow.isAlive());
        // One tick processes the win: the chat line, the naming screen, the return to the
        // overworld and the tripled max EP.
        String out = Game.run("tick");
        assertTrue(out.contains("You have overcome your shadow."), out);
        assertTrue(out.contains("[screen] TrueNameScreen opened"), out);
        assertEquals(Level.OVERWORLD, p.level().dimension());
        assertEquals(12_000_000, EnergyHelper.getMaxEP(p), 1.0);
        assertTrue(TrueNameTrial.hasDone(p));
        assertFalse(TrueNameTrigger.isEligible(p), "only once");

        // The 11-character entry is cut to the 10 characters that fit, so the confirmed name is
        // Benimarux1.
        type("", "Benimarux11");                          // at most 10 letters fit
        out = click("Confirm");
        assertTrue(out.contains("Your true name is now Benimarux1."), out);
        IExistence ex = TensuraStorages.getExistenceFrom(p);
        // The stored name carries a formatting-code prefix ahead of the chosen text, and the
        // player can no longer be named.
        assertEquals("§cBenimarux1", ex.getName());
        assertFalse(ex.isNameable());
        // A second direct call leaves the name as it was.
        TrueNameTrial.applyTrueName(p, "Again");
        assertEquals("§cBenimarux1", ex.getName(), "the name is owed once");
    }

    @Test
    void trialGuards() {
        ServerPlayer p = worthy("TnCal");
        Game.run("tick 20");
        reveal();
        CloneEntity shadow = shadowOf(p);
        ServerLevel trial = (ServerLevel) p.level();

        // The shadow's own mob-attack damage source is used on the player, then checked through
        // Tensura's damage-source interface for full barrier bypass and dodge bypass.
        DamageSource blow = shadow.damageSources().mobAttack(shadow);
        p.hurt(blow, 1);
        assertEquals(1.0f, ((TensuraDamageSource) blow).tensura$getBarrierBypassLevel());
        assertTrue(((TensuraDamageSource) blow).tensura$isDodgeBypass());
        // addEffect returns false when the effect is refused, so hypnosis cannot be applied to the
        // shadow.
        assertFalse(shadow.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.HYPNOSIS), 100)),
                "no hypnosis on the shadow");
        // For each Tensura event (possession, forced taming, forced movement), at least one
        // registered listener refuses it when the shadow is the target.
        assertTrue(TensuraEntityEvents.POSSESSION_EVENT.listeners().stream().anyMatch(l -> l.possess(shadow, p).isFalse()));
        assertTrue(TensuraEntityEvents.FORCE_TAME_EVENT.listeners().stream().anyMatch(l -> l.forceTame(shadow, p, true).isFalse()));
        assertTrue(TensuraEntityEvents.FORCE_MOVEMENT_EVENT.listeners().stream()
                .anyMatch(l -> l.forceMovement(shadow, p, null, Vec3.ZERO).isFalse()));
        // The block under the player is the arena floor; an attempt to break it must leave it in
        // place.
        BlockPos floor = BlockPos.containing(p.position()).below();
        assertFalse(trial.getBlockState(floor).isAir(), "the arena has a floor");
        p.gameMode.destroyBlock(floor);
        assertFalse(trial.getBlockState(floor).isAir(), "no block edits in the trial");

        // Without an entity id, the hurt command kills the test player, which fails the trial
        // without marking it done and removes the shadow.
        String out = Game.run("hurt 100000");
        assertTrue(out.contains("The shadow remains. Your name slips away... for now."), out);
        assertFalse(TrueNameTrial.isInTrial(p), "death ends the trial");
        assertFalse(TrueNameTrial.hasDone(p));
        assertTrue(shadow.isRemoved());

        ServerPlayer q = worthy("TnDee");
        Game.run("tick 20");
        reveal();
        // Teleporting to the overworld in the middle of the trial is caught on the next tick and
        // counts as a failure.
        q.teleportTo(Game.MAIN.server.overworld(), 0.5, 65, 0.5, 0, 0);
        out = Game.run("tick");
        assertTrue(out.contains("[to TnDee] The shadow remains."), "leaving the trial fails it: " + out);
        assertFalse(TrueNameTrial.isInTrial(q));

        // Joining inside the trial dimension with no trial running sends one to spawn.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:TnEve".getBytes(StandardCharsets.UTF_8)), "TnEve");
        // The player is created inside the trial level at a fixed spot, as if it had logged out
        // there.
        ServerPlayer eve = new ServerPlayer(Game.MAIN.server, trial, profile);
        eve.moveTo(3, 2, 3, 0, 0);
        // capture wraps the join so its output is collected; with no trial running, the join moves
        // the player to the overworld.
        capture(() -> Game.MAIN.server.getPlayerList().placeNewPlayer(eve));
        assertEquals(Level.OVERWORLD, eve.level().dimension());
    }
}
