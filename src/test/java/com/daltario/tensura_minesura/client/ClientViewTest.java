/*
 * Checks what the client displays by driving the shared Game runner and reading what a frame
 * records. Players are logged in, and "as" points the client at one of them. Client events are
 * posted on NeoForge.EVENT_BUS, and the results come back as drawn text from renderGui or
 * renderScreen, or as a vertex count from BufferUploader. Server-side ModNetworking sends are
 * checked on the client straight away, with no tick in between. The music test reads the private
 * static music field by reflection, and the sky test moves one player through both mod dimensions
 * before returning it to the overworld.
 */
package com.daltario.tensura_minesura.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ModContentClient;
import com.daltario.tensura_minesura.feature.classsystem.client.ClassTreeScreen;
import com.daltario.tensura_minesura.network.ModNetworking;
import com.daltario.tensura_minesura.registry.dimension.ModDimensions;
import com.daltario.tensura_minesura.registry.effect.ModEffects;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.BufferUploader;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

/** What the client shows: the class tree screen, domain fog, the Aura Bulwark HUD, boss music and the dimension skies. */
class ClientViewTest {

    /**
     * Looks the player up on the server by name; the result is null unless that player is logged
     * in.
     */
    private static ServerPlayer player(String name) {
        return Game.MAIN.server.getPlayerList().getPlayerByName(name);
    }

    /**
     * Renders one full GUI frame and returns every string it drew; each call is a new frame, so it
     * reflects the state at that moment.
     */
    private static List<String> hud() {
        return Minecraft.getInstance().renderGui(DeltaTracker.ONE).getDrawnText();
    }

    @Test
    void classTreeKeyOpensTheMockTreeWhereClicksToggleNodesLocally() {
        Minecraft mc = Minecraft.getInstance();
        KeyMapping key = ModContentClient.OPEN_CLASS_TREE;
        // The key is unbound by default, so the test binds it for one tick and then unbinds it
        // again, leaving the default for other tests.
        assertSame(InputConstants.UNKNOWN, key.getKey(), "unbound by default");
        assertTrue(mc.options.keyMappings.contains(key), "listed in the controls");
        Game.run("login treetia");
        key.setKey(InputConstants.Type.KEYSYM.getOrCreate(75));
        key.setDown(true);
        String out = Game.run("tick");
        key.setDown(false);
        key.setKey(InputConstants.UNKNOWN);
        assertTrue(out.contains("[screen] ClassTreeScreen opened"), out);
        ClassTreeScreen tree = (ClassTreeScreen) mc.screen;

        // The Origin node sits at (0.50, 0.88) of the canvas (30, 40, width - 60, height - 64).
        int x = 30 + Math.round(0.50f * (tree.width - 60));
        int y = 40 + Math.round(0.88f * (tree.height - 64));
        assertTrue(mc.renderScreen(x, y).getDrawnText().contains("[tooltip] Origin §7(locked)"));
        // The title is drawn with the mouse in the top-left corner, away from the Origin node.
        assertTrue(mc.renderScreen(0, 0).getDrawnText().contains("§6§lBerserker"));
        // A left click on the node flips it from locked to unlocked; a second click later flips it
        // back.
        mc.mouseClicked(x, y, 0);
        assertTrue(mc.renderScreen(x, y).getDrawnText().contains("[tooltip] Origin §a(unlocked)"));
        mc.mouseClicked(2, 2, 0); // off every node: nothing toggles
        assertTrue(mc.renderScreen(x, y).getDrawnText().contains("[tooltip] Origin §a(unlocked)"));
        mc.mouseClicked(x, y, 0);
        assertTrue(mc.renderScreen(x, y).getDrawnText().contains("[tooltip] Origin §7(locked)"));
        mc.setScreen(null);
    }

    @Test
    void domainOfBladesTintsTheFogCrimson() {
        Game.run("login fogfinn");
        // Arguments are partial tick 1.0, then red 0.7, green 0.8, blue 0.9; with no effect a
        // handler must leave all three unchanged.
        ViewportEvent.ComputeFogColor plain = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(1.0F, 0.7F, 0.8F, 0.9F));
        assertEquals(List.of(0.7F, 0.8F, 0.9F), List.of(plain.getRed(), plain.getGreen(), plain.getBlue()));
        player("fogfinn").addEffect(new MobEffectInstance(ModEffects.DOMAIN_OF_BLADES, 200));
        ViewportEvent.ComputeFogColor fog = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(1.0F, 0.7F, 0.8F, 0.9F));
        // With Domain of Blades the colour is replaced by a fixed crimson, not scaled from the
        // input.
        assertEquals(List.of(0.55F, 0.05F, 0.05F), List.of(fog.getRed(), fog.getGreen(), fog.getBlue()));
        // The effect is removed so later fog checks start from the plain case.
        player("fogfinn").removeEffect(ModEffects.DOMAIN_OF_BLADES);
    }

    @Test
    void auraBulwarkHudShowsTheSyncedPointsWhilePositive() {
        Minecraft mc = Minecraft.getInstance();
        // "as hudhana" makes the client follow hudhana, so only hudhana's synced points should
        // appear.
        Game.run("login hudhana", "login hudigor", "as hudhana");
        ModNetworking.sendBarrier(player("hudhana"), 12.6F);
        // hud() returns a list and contains compares whole strings, so 12.6 must be drawn as
        // exactly "12", with the fraction dropped.
        assertTrue(hud().contains("12"), String.valueOf(hud()));
        ModNetworking.sendBarrier(player("hudigor"), 30F); // another player's points do not reach this client
        assertTrue(hud().contains("12") && !hud().contains("30"));
        mc.options.hideGui = true;
        assertFalse(hud().contains("12"), "hidden with the GUI");
        mc.options.hideGui = false;
        ModNetworking.sendBarrier(player("hudhana"), 0F);
        // At zero nothing is drawn at all, not even a "0".
        assertFalse(hud().contains("12") || hud().contains("0"), "nothing drawn at zero points");
    }

    @Test
    void trueNameMusicLoopsUntilStopped() throws Exception {
        Game.run("login musmia");
        // music is a static field, so get(null) reads it without an instance.
        Field field = TrueNameClient.class.getDeclaredField("music");
        field.setAccessible(true);
        ModNetworking.sendTrueNameMusic(player("musmia"), true);
        BossMusicInstance music = (BossMusicInstance) field.get(null);
        // A second start request must keep the same instance, so assertSame rules out restarting
        // the track.
        ModNetworking.sendTrueNameMusic(player("musmia"), true); // already playing: the same track goes on
        assertSame(music, field.get(null));
        assertTrue(Minecraft.getInstance().getSoundManager().isActive(music));
        assertTrue(music.isLooping());
        ModNetworking.sendTrueNameMusic(player("musmia"), false);
        assertFalse(Minecraft.getInstance().getSoundManager().isActive(music));
        // Stopping clears the field as well as the sound, so a later start creates a new instance.
        assertNull(field.get(null));
        ModNetworking.sendTrueNameMusic(player("musmia"), false); // nothing playing: nothing to stop
        assertNull(field.get(null));
    }

    /** Moves the player into the dimension; the client follows it there. */
    private static void enter(String name, ResourceKey<Level> dimension) {
        // Lands the server player at (0.5, 100, 0.5) in the target level; "as" then moves the
        // client view over, and assertSame checks the client level uses the same dimension key.
        player(name).teleportTo(Game.MAIN.server.getLevel(dimension), 0.5, 100, 0.5, 0, 0);
        Game.run("as " + name);
        assertSame(dimension, Minecraft.getInstance().level.dimension());
    }

    private static long skyVertices(RenderLevelStageEvent.Stage stage) {
        // Counts only vertices uploaded while handlers process this one event: the counter's value
        // before the post is subtracted from its value after.
        long before = BufferUploader.drawnVertices();
        // An identity Matrix4f is enough, since only the number of vertices is measured.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new Matrix4f()));
        return BufferUploader.drawnVertices() - before;
    }

    @Test
    void trialAndWalpurgisSkiesAreDrawnOnlyInTheirDimensions() {
        DimensionSpecialEffects trial = DimensionSpecialEffects.forType(TrueNameDimensionEffects.EFFECTS_ID);
        DimensionSpecialEffects walpurgis = DimensionSpecialEffects.forType(WalpurgisDimensionEffects.EFFECTS_ID);
        assertInstanceOf(TrueNameDimensionEffects.class, trial);
        assertInstanceOf(WalpurgisDimensionEffects.class, walpurgis);
        // Given a black input colour, the trial still returns a fixed purple fog, so its fog
        // colour does not derive from the input.
        assertEquals(new Vec3(0.18, 0.03, 0.12).toString(), trial.getBrightnessDependentFogColor(Vec3.ZERO, 1F).toString());
        assertTrue(trial.isFoggyAt(0, 0) && !walpurgis.isFoggyAt(0, 0));
        assertEquals(new Vec3(0.05, 0.02, 0.09).toString(), walpurgis.getBrightnessDependentFogColor(Vec3.ZERO, 1F).toString());

        Game.run("login skysol");
        assertEquals(0, skyVertices(RenderLevelStageEvent.Stage.AFTER_SKY), "no mod sky in the overworld");
        Game.run("tick 20");
        // No particles in the overworld after 20 ticks, which shows the motes are tied to a
        // dimension.
        assertTrue(Minecraft.getInstance().level.getParticles().isEmpty());

        enter("skysol", ModDimensions.TRUE_NAME_TRIAL);
        // Nothing is drawn at the entity stage, so the trial sky only draws at AFTER_SKY.
        assertEquals(0, skyVertices(RenderLevelStageEvent.Stage.AFTER_ENTITIES), "drawn after the sky only");
        long trialSky = skyVertices(RenderLevelStageEvent.Stage.AFTER_SKY);
        assertTrue(trialSky > 0);
        Game.run("tick 20");
        assertTrue(Minecraft.getInstance().level.getParticles().isEmpty(), "Walpurgis motes only in Walpurgis");

        enter("skysol", ModDimensions.WALPURGIS);
        long walpurgisSky = skyVertices(RenderLevelStageEvent.Stage.AFTER_SKY);
        // The two skies draw different vertex counts, which tells them apart.
        assertTrue(walpurgisSky > 0 && walpurgisSky != trialSky, walpurgisSky + " / " + trialSky);
        Game.run("tick 40");
        var particles = Minecraft.getInstance().level.getParticles();
        assertTrue(particles.stream().anyMatch(p -> p.getType() == ParticleTypes.DUST), "dust motes drift down");

        // The player goes back to the overworld so later tests start there.
        enter("skysol", Level.OVERWORLD);
        Game.run("logout");
    }
}
