/*
 * Checks the unique-skill reroll on both sides of the harness: the RerollClient statics synced at
 * login, the reroll button and counter added to Tensura's MainScreen, the server's swap of the
 * player's pool unique, and the per-player use count kept in RerollSavedData. The first test works
 * the button through the harness's screen listing and clicks; the second presets the count at the
 * limit, relogs so the client syncs, and sends the request payload straight to the server to see
 * it refused, then raises Config.MAX_REROLLS to 6 for one more roll. Client statics, the open
 * screen and the config value are put back after use.
 */
package com.daltario.tensura_minesura.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Config;
import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.client.RerollClient;
import com.daltario.tensura_minesura.feature.reroll.RerollSavedData;
import com.daltario.tensura_minesura.network.RerollRequestPayload;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.client.screen.MainScreen;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** unique-reroll: the sync at login, the MainScreen lock and Reroll buttons, the reroll itself and its limit. */
class RerollTest {

    private static List<ResourceLocation> uniques(ServerPlayer p) {
        // Keeps only learned Tensura skills of type UNIQUE and returns their ids in the order they
        // were learned.
        return SkillAPI.getSkillsFrom(p).getLearnedSkills().stream()
                .filter(s -> s.getSkill() instanceof Skill k && k.getType() == Skill.SkillType.UNIQUE)
                .map(ManasSkillInstance::getSkillId).toList();
    }

    /** The number of the widget whose listed line contains text. */
    private static int widget(String screen, String text) {
        // Each listed line is expected to hold its widget number in square brackets; the first
        // line containing text wins and its bracketed digits are parsed.
        for (String line : screen.split("\n"))
            if (line.contains(text)) return Integer.parseInt(line.replaceAll(".*\\[(\\d+)].*", "$1"));
        throw new AssertionError(text + " not on screen:\n" + screen);
    }

    @Test
    void rerollButtonSwapsThePoolUniqueForAnother() {
        // Learning wonder_born gives the player a pool unique to reroll away.
        Game.run("login p1Reroller", "learn wonder_born");
        ServerPlayer p = Game.MAIN.player;
        // Logging in pushes the reroll state to the client: known, none used, and the server's
        // limit of 5.
        assertTrue(RerollClient.known);
        assertEquals(0, RerollClient.used, "synced at login");
        assertEquals(5, RerollClient.max, "server config maxUniqueRerolls");
        ResourceLocation wonderBorn = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "wonder_born");

        Minecraft.getInstance().setScreen(new MainScreen());
        String screen = Game.run("screen");
        int reroll = widget(screen, "tensura_minesura.reroll.button");
        assertTrue(screen.contains("tensura_minesura.reroll.counter"), screen);

        // The lock is a client static shared across tests, so its value is saved here and restored
        // at the end.
        boolean wasLocked = RerollClient.locked;
        RerollClient.locked = true;
        // With the lock on, a click on Reroll must leave the player's uniques unchanged.
        Game.run("click " + reroll);
        assertEquals(List.of(wonderBorn), uniques(p), "locked: the button does nothing");

        // The FadeLock widget number comes from the earlier listing; clicking it turns the lock
        // off.
        Game.run("click " + widget(screen, "FadeLock"));
        assertFalse(RerollClient.locked);
        // The screen is listed again before this click, so the button number matches the widgets
        // on screen now.
        String out = Game.run("click " + widget(Game.run("screen"), "tensura_minesura.reroll.button"));
        assertTrue(out.contains("[to p1Reroller] tensura_minesura.reroll.success"), out);
        List<ResourceLocation> now = uniques(p);
        assertEquals(1, now.size());
        assertFalse(now.contains(wonderBorn), "the old pool unique is gone");
        // The new unique is claimed for this player in the overworld's unique storage, and the old
        // one's claim is gone.
        assertEquals(p.getUUID(), TensuraStorages.getUniqueStorageFrom(Game.MAIN.server.overworld()).getOwner(now.get(0)).orElse(null));
        assertTrue(TensuraStorages.getUniqueStorageFrom(Game.MAIN.server.overworld()).getOwner(wonderBorn).isEmpty(), "claim released");
        // The rerolled skill carries a NoMagiculeCost flag in its tag.
        assertTrue(SkillAPI.getSkillsFrom(p).getSkill(now.get(0)).get().getOrCreateTag().getBoolean("NoMagiculeCost"));
        assertEquals(1, RerollSavedData.get(p.serverLevel()).getUsed(p.getUUID()));
        assertEquals(1, RerollClient.used, "synced after the reroll");
        RerollClient.locked = wasLocked;
        Minecraft.getInstance().setScreen(null);
    }

    @Test
    void noRerollsLeftAtTheLimit() {
        Game.run("login p1Spent", "learn wonder_born");
        ServerPlayer p = Game.MAIN.player;
        // Setting the used count to 5 puts the player at the limit of 5.
        RerollSavedData.get(p.serverLevel()).setUsed(p.getUUID(), 5);
        // Relogging syncs the new count down to the client.
        Game.run("logout", "login p1Spent");
        p = Game.MAIN.player;
        assertEquals(5, RerollClient.used);
        Minecraft.getInstance().setScreen(new MainScreen());
        String screen = Game.run("screen");
        // Neither the button nor the counter key appears once all rolls are used.
        assertFalse(screen.contains("tensura_minesura.reroll"), "all rolls used: no button, no counter\n" + screen);
        Minecraft.getInstance().setScreen(null);

        PacketDistributor.sendToServer(RerollRequestPayload.INSTANCE); // what the button would send
        // The server handles the queued request on the next tick.
        Game.run("tick");
        assertTrue(p.received.contains("tensura_minesura.reroll.none_left"), p.received.toString());
        assertEquals(5, RerollSavedData.get(p.serverLevel()).getUsed(p.getUUID()));

        // With the limit at 6 and 5 used, one roll is allowed; the finally block puts the limit
        // back to 5 for the other tests.
        Config.MAX_REROLLS.set(6); // a raised limit gives one more
        try {
            PacketDistributor.sendToServer(RerollRequestPayload.INSTANCE);
            Game.run("tick");
            assertTrue(p.received.stream().anyMatch(m -> m.startsWith("tensura_minesura.reroll.success(")), p.received.toString());
            // The client count is synced again after the server grants the roll.
            assertEquals(6, RerollClient.used);
        } finally {
            Config.MAX_REROLLS.set(5);
        }
    }
}
