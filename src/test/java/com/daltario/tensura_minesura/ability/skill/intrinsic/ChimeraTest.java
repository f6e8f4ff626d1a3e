/*
 * Checks the chimera body-building skill end to end through the game harness. A joined player
 * takes a chimera race and picks one mutation for each of four slots (head, torso, arms, legs).
 * The tests then read back the slot names kept in persistent data, the attribute modifiers, the
 * granted skills and the timed effects. Choices reach the server either through apply, which sends
 * the same payload the screen sends, or by clicking the client screen, whose point counter must
 * gate its Apply button. A refused choice must leave the body as it was, and leaving the chimera
 * race must clear it.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic;

import static com.daltario.tensura_minesura.race.RaceRig.has;
import static com.daltario.tensura_minesura.race.RaceRig.id;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ability.skill.intrinsic.chimera.ChimeraApplyPayload;
import com.daltario.tensura_minesura.ability.skill.intrinsic.chimera.client.ChimeraScreen;
import com.daltario.tensura_minesura.race.RaceRig;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Chimeric Form: the body a chimera builds from slot mutations, and its screen. */
class ChimeraTest {

    /** Sends the client's apply payload; returns what the player was told. */
    private static String apply(String head, String torso, String arms, String legs) {
        ServerPlayer p = Game.MAIN.player;
        // The message count is taken before sending, so the returned text holds only the lines
        // this call produced, joined by newlines. It is empty if the server said nothing.
        int before = p.received.size();
        PacketDistributor.sendToServer(new ChimeraApplyPayload(head, torso, arms, legs));
        // One tick runs before the messages are read, and the result holds whatever arrived by
        // then.
        Game.run("tick");
        return String.join("\n", p.received.subList(before, p.received.size()));
    }

    @Test
    void chimericFormBuildsABodyWithinTheBudget() {
        ServerPlayer p = RaceRig.join("p6chimform", 19000.5);
        Game.run("learn chimeric_form");
        // Before any race change the press must not open the screen, so the form is refused to a
        // player who is not a chimera.
        assertFalse(Game.run("press chimeric_form").contains("[screen]"), "only a chimera reshapes itself");

        // From here on the same player may reshape, and the 18-point budget named below applies to
        // this race.
        Game.run("race chimera_apex");
        String out = apply("HEAD_RAVEN", "TORSO_YMIR", "ARMS_HECATONCHEIRES", "LEGS_FENRIR"); // 1 + 4 + 5 + 5 of 18
        assertTrue(out.contains("§a✦ Your flesh reshapes to your will."), out);
        assertEquals("TORSO_YMIR", p.getPersistentData().getString("ChimeraTorso"));
        // The expected scale is the base 1 plus each mutation's share. The death test below shows
        // that the Ymir torso alone gives the 2.0, so the 1.0 and 0.3 come from the other chosen
        // slots.
        assertEquals(1 + 2.0 + 1.0 + 0.3, p.getAttributeValue(Attributes.SCALE), 1e-9);
        assertEquals(0.2, p.getAttribute(Attributes.MAX_HEALTH).getModifier(id("chimera_hp")).amount(), 1e-9);
        // The speed shares add to 0.1 + 0.5 - 0.1 = 0.5, so one chosen mutation lowers speed while
        // others raise it.
        assertEquals(0.1 + 0.5 - 0.1, p.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(id("chimera_speed")).amount(), 1e-9);
        assertTrue(has(p, "tensura:giantification") && has(p, "tensura:titanification") && has(p, "tensura:beast_transformation"));
        Game.run("tick 20");
        assertNotNull(p.getEffect(MobEffects.NIGHT_VISION), "Raven head: night vision");

        out = apply("HEAD_NIDHOGGR", "TORSO_JORMUNGANDR", "ARMS_HECATONCHEIRES", "LEGS_FENRIR"); // 20 of 18
        assertTrue(out.contains("§cThat form exceeds your body's capacity."), out);
        // The head is still the raven one, so nothing of the over-budget choice was stored.
        assertEquals("HEAD_RAVEN", p.getPersistentData().getString("ChimeraHead"), "refused: body unchanged");

        // One apply checks two rules. The torso goes from Ymir back to plain, so the skill it
        // granted must be taken away. The unknown legs name is stored as the plain legs.
        apply("HEAD_VAMPIRE", "TORSO_PLAIN", "ARMS_HECATONCHEIRES", "nonsense");
        assertFalse(has(p, "tensura:giantification"), "the Ymir torso's skill goes with it");
        assertFalse(has(p, "tensura:beast_transformation"), "an unknown name falls back to the plain slot");
        assertEquals("LEGS_PLAIN", p.getPersistentData().getString("ChimeraLegs"));
        LivingEntity mob = RaceRig.mob(19002.5, 65, 0.5);
        // The player is set to 10 health and hits for 10 with the EP damage cut switched off. A 10
        // % lifesteal then returns exactly 1, leaving 11.
        p.setHealth(10);
        RaceRig.withoutEpReduction(() -> Game.run("hurt 10 " + mob.getId()));
        assertEquals(11, p.getHealth(), 1e-3, "Vampire head: 10 % lifesteal");

        // Ticks run on both sides of the race change, so the body is read only after the game has
        // had a tick to react to the new race.
        Game.run("tick 40", "race tensura:human", "tick 40");
        assertNull(p.getAttribute(Attributes.SCALE).getModifier(id("chimera_scale")), "no longer a chimera: body cleared");
        assertFalse(has(p, "tensura:titanification"));
        Game.run("logout");
    }

    @Test
    void aValkyrieTorsoGlidesFromASneakInTheAirUntilLanding() {
        ServerPlayer p = RaceRig.join("p6chimglide", 19200.5);
        Game.run("race chimera_apex");
        apply("HEAD_PLAIN", "TORSO_VALKYRIE", "ARMS_PLAIN", "LEGS_PLAIN");
        // The player is lifted to y 70 so that it is in the air when it sneaks. The later 60 ticks
        // give it time to come down.
        p.moveTo(19200.5, 70, 0.5, 0, 0);
        // The sneak is held for one tick, then released, then 3 more ticks pass, so the glide must
        // go on without the sneak held.
        Game.run("sneak on", "tick", "sneak off", "tick 3");
        assertTrue(p.isFallFlying(), "the glide outlasts the sneak");
        Game.run("tick 60");
        assertFalse(p.isFallFlying(), "and ends on the ground");
        Game.run("logout");
    }

    @Test
    void theChosenFormOutlivesADeath() {
        RaceRig.join("p6chimdeath", 19300.5);
        Game.run("race chimera_apex");
        apply("HEAD_PLAIN", "TORSO_YMIR", "ARMS_PLAIN", "LEGS_PLAIN");
        Game.MAIN.player.kill();
        Game.run("respawn");
        // The player is read again only after the respawn, because a vanilla respawn creates a new
        // ServerPlayer object.
        ServerPlayer p = Game.MAIN.player;
        assertEquals("TORSO_YMIR", p.getPersistentData().getString("ChimeraTorso"));
        // The new player's scale must again be 1 plus the Ymir torso's 2.0, so the body itself is
        // restored and not only the stored name.
        assertEquals(1 + 2.0, p.getAttributeValue(Attributes.SCALE), 1e-9);
        Game.run("logout");
    }

    @Test
    void chimeraScreenCyclesMutationsAndGuardsTheBudget() {
        ServerPlayer p = RaceRig.join("p6chimscreen", 19100.5);
        Game.run("race chimera_larva");
        // The larva's budget is the second number in the Body Points line (5). A fresh body costs
        // 0.
        String out = Game.run("press chimeric_form", "screen");
        assertTrue(out.contains("[screen] ChimeraScreen opened"), out);
        assertTrue(out.contains("tensura_minesura.chimera.mutation.head_plain") && out.contains("Body Points  0 §7/ §f5"), out);

        out = Game.run("click 1", "click 1", "click 1", "screen"); // head: raven, serpent, vampire (cost 3)
        assertTrue(out.contains("mutation.head_vampire") && out.contains("Body Points  3 §7/ §f5"), out);
        out = Game.run("click 2", "screen", "screen"); // torso wraps back to Jormungandr (cost 5)
        // 3 for the vampire head plus 5 for the Jormungandr torso makes 8, which is over the
        // larva's 5.
        assertTrue(out.contains("mutation.torso_jormungandr") && out.contains("§cBody Points  8 §7/ §f5"), out);
        assertTrue(out.contains("\"✔ Apply\" (inactive)"), out);
        // The earlier check already showed this button as inactive, and the screen is still open
        // afterwards.
        Game.run("click 8");
        assertTrue(Minecraft.getInstance().screen instanceof ChimeraScreen, "over budget: Apply does nothing");

        // A plain torso and frog legs give 3 + 1 = 4 of 5. The same button now applies the body,
        // closes the screen and stores the slots.
        out = Game.run("click 3", "click 7", "screen", "click 8"); // torso back to plain, legs frog: 3 + 1
        assertTrue(out.contains("Body Points  4 §7/ §f5"), out);
        assertTrue(out.contains("§a✦ Your flesh reshapes to your will."), out);
        assertNull(Minecraft.getInstance().screen);
        assertEquals("HEAD_VAMPIRE", p.getPersistentData().getString("ChimeraHead"));
        assertEquals("LEGS_FROG", p.getPersistentData().getString("ChimeraLegs"));
        // On reopening, the screen must show the body already chosen, so it starts from the
        // current slots rather than from plain ones.
        assertTrue(Game.run("press chimeric_form", "screen", "click 9").contains("mutation.legs_frog"), "reopens on the current body");
        Game.run("logout");
    }
}
