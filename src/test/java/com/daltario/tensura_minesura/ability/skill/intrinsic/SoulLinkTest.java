/*
 * Exercises Soul Link between two players in one scenario: a lesser-soul player aims at a host and
 * sends a link request, the host accepts through the /soullink command, and the soul's temporary
 * owner becomes the host. The test then checks that the pair cannot hurt each other, that the
 * soul's spiritual health absorbs its own hits, that Spirit Walk redirects the host's damage to
 * the soul, and that straying 100 blocks pulls the soul back. Breaking the link costs a third of
 * the spiritual health and clears the stored partner. Feedback is read from the translation keys
 * in each player's received-message list.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.race.RaceRig;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Soul Link: a soul binds itself to a host, shields it by Spirit Walk, and can break the bond. */
class SoulLinkTest {

    /**
     * Newest entry of the player's received-message list; throws if that list is still empty.
     */
    private static String last(ServerPlayer p) {
        return p.received.get(p.received.size() - 1);
    }

    @Test
    void soulLinkBindsShieldsAndBreaks() {
        ServerPlayer host = RaceRig.join("p6host", 23400.5);
        // Yaw 180 on the host is its facing; the soul's own yaw below decides whether the request
        // finds a target.
        host.moveTo(23400.5, 65, 2.5, 180, 0);
        ServerPlayer soul = RaceRig.join("p6soulwalker", 23400.5);
        Game.run("race lesser_soul");
        IExistence shp = TensuraStorages.getExistenceFrom(soul);

        // Yaw 180 turns the soul away from the host, so the first press must report no target.
        soul.setYRot(180); // looking away
        Game.run("press soul_link 0");
        assertTrue(last(soul).contains("soul_link.no_target"), last(soul));
        soul.setYRot(0);
        Game.run("press soul_link 0");
        assertTrue(last(soul).contains("soul_link.request_sent"), last(soul));
        assertTrue(last(host).contains("soul_link.request") && last(host).contains("[ACCEPT]"), last(host));
        // Accepting twice shows that an offer is consumed: the second accept gets no_pending.
        Game.run("as p6host", "/soullink accept", "/soullink accept", "as p6soulwalker");
        assertTrue(soul.received.stream().anyMatch(m -> m.contains("soul_link.linked_soul")));
        assertTrue(last(host).contains("soul_link.no_pending"), "an offer is answered once");
        assertEquals(host.getUUID(), shp.getTemporaryOwner());
        // Mode 0 was just used to link, so its cooldown is cleared before pressing again.
        RaceRig.skill(soul, "soul_link").setCoolDown(0, 0);
        Game.run("press soul_link 0");
        assertTrue(last(soul).contains("soul_link.already_linked"), last(soul));

        RaceRig.withoutEpReduction(() -> {
            host.setHealth(20);
            // The hurt command runs as the soul, the current player; the host's health must stay
            // at 20.
            Game.run("hurt 5 " + host.getId());
            assertEquals(20, host.getHealth(), 1e-3, "a linked pair cannot hurt each other");

            shp.setSpiritualHealth(10);
            soul.setHealth(5);
            soul.invulnerableTime = 0;
            soul.hurt(soul.damageSources().generic(), 4);
            // With 10 spiritual health a 4-point hit leaves 10 − 4 = 6 and the body stays at 5.
            assertEquals(6, shp.getSpiritualHealth(), 1e-6, "spiritual health soaks the hit");
            assertEquals(5, soul.getHealth(), 1e-3);

            Game.run("press soul_link 1");
            assertTrue(last(host).contains("soul_link.spirit_walk_on_host"), last(host));
            host.invulnerableTime = 0;
            host.hurt(host.damageSources().generic(), 3);
            assertEquals(20, host.getHealth(), 1e-3, "Spirit Walk: the host's hit goes to the soul");
            // Spirit Walk moves the host's 3-point hit onto the soul: 6 − 3 = 3.
            assertEquals(3, shp.getSpiritualHealth(), 1e-6);
        });

        // The soul is moved 100 blocks along x, beyond the 60-block leash, and one tick must bring
        // it back within a block.
        soul.moveTo(23500.5, 65, 0.5, 0, 0);
        Game.run("tick");
        assertTrue(soul.distanceTo(host) < 1, "leashed back to the host past 60 blocks");

        shp.setSpiritualHealth(30);
        RaceRig.skill(soul, "soul_link").setCoolDown(0, 2);
        Game.run("press soul_link 2");
        assertTrue(last(host).contains("soul_link.broken_host"), last(host));
        // Breaking the link from 30 spiritual health leaves 30 × 0.67 = 20.1.
        assertEquals(30 * 0.67, shp.getSpiritualHealth(), 1e-6, "breaking it costs a third of the spiritual health");
        assertFalse(soul.getPersistentData().hasUUID("SoulLinkPartner"));
        RaceRig.skill(soul, "soul_link").setCoolDown(0, 1);
        // Once the link is broken, Spirit Walk must answer not_linked.
        Game.run("press soul_link 1");
        assertTrue(last(soul).contains("soul_link.not_linked"), last(soul));
        Game.run("logout", "as p6host", "logout");
    }
}
