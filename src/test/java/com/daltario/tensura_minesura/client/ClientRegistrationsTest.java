/*
 * Confirms what the mod registers on the client at startup by reading it back from the shared Game
 * instance and the Minecraft client. The config test opens the screen from the factory on the mod
 * container with an anonymous parent screen, then closes it. The registration test posts
 * RegisterRenderers on the mod bus and builds each provider to check the renderer class. It then
 * reads the menu screen map, the GUI layer map and the particle engine. Neither test posts
 * anything else or changes shared state apart from clearing the open screen.
 */
package com.daltario.tensura_minesura.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.TensuraMinesura;
import com.daltario.tensura_minesura.ability.skill.unique.masterartisan.client.LivingWeaponRenderer;
import com.daltario.tensura_minesura.ability.skill.unique.mpreg.client.MpregBabyRenderer;
import com.daltario.tensura_minesura.feature.trading.client.DisplayCaseRenderer;
import com.daltario.tensura_minesura.registry.particle.ModParticles;

import io.github.manasmods.tensura.client.entity.monster.GreaterDaemonRenderer;

import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.particle.SoulParticle;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;

/** The client's registrations made at the start: config screen, renderers, menu screens, HUD layers, particles. */
class ClientRegistrationsTest {

    /**
     * Builds an id in the mod's namespace; used for the GUI layer keys.
     */
    private static ResourceLocation ours(String path) {
        return ResourceLocation.fromNamespaceAndPath(TensuraMinesura.MODID, path);
    }

    @Test
    void configScreenOpensFromTheModsListAndClosesBackToIt() {
        Minecraft mc = Minecraft.getInstance();
        // An anonymous Screen gives the config screen a distinct parent to return to.
        Screen modsList = new Screen(Component.literal("Mods")) { };
        mc.setScreen(modsList);
        IConfigScreenFactory factory = Game.MAIN.container.getExtensionPoint(IConfigScreenFactory.class);
        assertNotNull(factory, "the config screen factory is registered on the mod container");
        // The factory receives the mod container together with the parent screen, which it must
        // keep for onClose.
        mc.setScreen(factory.createScreen(Game.MAIN.container, modsList));
        ConfigurationScreen config = assertInstanceOf(ConfigurationScreen.class, mc.screen);
        assertEquals(TensuraMinesura.MODID, config.getMod().getModId());
        config.onClose();
        // assertSame requires the exact parent instance, not just any screen.
        assertSame(modsList, mc.screen, "closing returns to the mods list");
        // Clears the screen so later tests start with none open.
        mc.setScreen(null);
    }

    @Test
    void clientRegistersRenderersMenuScreensHudLayersAndParticles() {
        // The renderers the mod registers when the game posts RegisterRenderers (the start builds them from these).
        EntityRenderersEvent.RegisterRenderers renderers = Game.MAIN.modBus.post(new EntityRenderersEvent.RegisterRenderers());
        // One context is shared by all providers; each create call builds a new renderer.
        EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        Map<EntityType<?>, Class<?>> expected = Map.of(
                ModContent.LIVING_WEAPON.get(), LivingWeaponRenderer.class,
                ModContent.MPREG_BABY.get(), MpregBabyRenderer.class,
                ModContent.MPREG_EGG_PROJECTILE.get(), ThrownItemRenderer.class,
                ModContent.RAID_GREATER_DAEMON.get(), GreaterDaemonRenderer.class);
        // The assertion message is the entity type, so a failure names the type whose renderer has
        // the wrong class.
        expected.forEach((type, renderer) ->
                assertInstanceOf(renderer, renderers.getEntityRenderers().get(type).create(context), String.valueOf(type)));
        assertInstanceOf(DisplayCaseRenderer.class, renderers.getBlockEntityRenderers()
                .get(ModContent.DISPLAY_CASE_BE.get()).create(new BlockEntityRendererProvider.Context()));

        // Menu screens, kept by the start (opening them is the menus' own jobs).
        assertTrue(Game.MAIN.menuScreens.getScreens().keySet().containsAll(Set.of(ModContent.DIVINE_FORGE_MENU.get(),
                ModContent.TRADE_STALL_MENU.get(), ModContent.FACTION_VAULT_MENU.get())));

        // HUD layers: flight exhaustion, Aura Bulwark points and the Unshed Fury veil.
        assertTrue(Minecraft.getInstance().getGuiLayers().keySet().containsAll(
                Set.of(ours("flight_exhaustion"), ours("aura_bulwark_points"), ours("unshed_fury"))),
                String.valueOf(Minecraft.getInstance().getGuiLayers().keySet()));

        // The wonder_soul particle is drawn by the soul particle's provider.
        assertInstanceOf(SoulParticle.Provider.class, Minecraft.getInstance().particleEngine.getProvider(ModParticles.WONDER_SOUL.get()));
    }
}
