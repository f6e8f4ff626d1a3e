/*
 * Wires the client side of the mod: key mapping, entity and block-entity renderers, a HUD layer
 * and menu screens, each registered through its mod-bus event. The class-tree key is registered at
 * key-mapping time and polled every client tick. Client setup also attaches the fog and tick
 * handlers to the game event bus, because the annotation only subscribes the static methods here
 * to the mod bus.
 */
package com.daltario.tensura_minesura;

import com.daltario.tensura_minesura.ability.skill.common.flightexhaustion.client.FlightExhaustionHud;
import com.daltario.tensura_minesura.ability.skill.unique.divinforge.client.DivinForgeScreen;
import com.daltario.tensura_minesura.ability.skill.unique.masterartisan.client.LivingWeaponRenderer;
import com.daltario.tensura_minesura.ability.skill.unique.mpreg.client.MpregBabyRenderer;
import com.daltario.tensura_minesura.feature.classsystem.client.ClassTreeScreen;
import com.daltario.tensura_minesura.feature.faction.client.FactionVaultScreen;
import com.daltario.tensura_minesura.feature.trading.client.DisplayCaseRenderer;
import com.daltario.tensura_minesura.feature.trading.client.TradeStallMenuScreen;
import com.daltario.tensura_minesura.registry.effect.ModEffects;
import com.mojang.blaze3d.platform.InputConstants;

import io.github.manasmods.tensura.client.entity.monster.GreaterDaemonRenderer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

// This class will not load on dedicated servers. Accessing client side code from here is safe.
@EventBusSubscriber(modid = "tensura_minesura", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class ModContentClient {
    /**
     * Unbound by default (unknown key code), so players must assign it in the controls menu before
     * it does anything.
     */
    public static final KeyMapping OPEN_CLASS_TREE = new KeyMapping(
            "key.tensura_minesura.class_tree",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            "key.categories.tensura_minesura");

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        ModContent.LOGGER.info("HELLO FROM CLIENT SETUP");
        ModContent.LOGGER.info("MINECRAFT NAME >> {}", Minecraft.getInstance().getUser().getName());
        // These two handlers have no annotation; adding them here means they only start receiving
        // game-bus events once client setup has run.
        NeoForge.EVENT_BUS.addListener(ModContentClient::onComputeFogColor);
        NeoForge.EVENT_BUS.addListener(ModContentClient::onClientTick);
    }

    @SubscribeEvent
    static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_CLASS_TREE);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        // consumeClick takes one pending press at a time, so the loop drains every press queued
        // since the last tick; each press sets a fresh ClassTreeScreen in place of the current
        // one.
        while (OPEN_CLASS_TREE.consumeClick()) {
            Minecraft.getInstance().setScreen(new ClassTreeScreen());
        }
    }

    /** Domain of Blades: tints the fog a dense crimson. */
    private static void onComputeFogColor(ViewportEvent.ComputeFogColor event) {
        var player = Minecraft.getInstance().player;
        // No local player exists before a world is joined, so fog is left untouched then.
        if (player == null) return;
        if (!player.hasEffect(ModEffects.DOMAIN_OF_BLADES)) return;
        // Channels are floats from 0 to 1, so 0.55, 0.05, 0.05 gives a dark, mostly red fog; it is
        // set again on every fog computation while the effect lasts.
        event.setRed(0.55f);
        event.setGreen(0.05f);
        event.setBlue(0.05f);
    }

    @SubscribeEvent
    static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each type is paired with a renderer constructor that the game calls with a renderer
        // context when it builds renderers.
        event.registerEntityRenderer(ModContent.LIVING_WEAPON.get(), LivingWeaponRenderer::new);
        event.registerBlockEntityRenderer(ModContent.DISPLAY_CASE_BE.get(), DisplayCaseRenderer::new);
        event.registerEntityRenderer(ModContent.MPREG_BABY.get(), MpregBabyRenderer::new);
        event.registerEntityRenderer(ModContent.MPREG_EGG_PROJECTILE.get(),
                ThrownItemRenderer::new);
        // Raid daemon — reuse Tensura's Greater Daemon renderer.
        event.registerEntityRenderer(ModContent.RAID_GREATER_DAEMON.get(), GreaterDaemonRenderer::new);
    }

    @SubscribeEvent
    static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        // Drawn above every other GUI layer, so the exhaustion HUD sits over the vanilla HUD; the
        // id must be unique among registered layers.
        event.registerAboveAll(
                ResourceLocation.fromNamespaceAndPath(
                        "tensura_minesura", "flight_exhaustion"),
                FlightExhaustionHud::render
        );
    }

    @SubscribeEvent
    static void onRegisterMenuScreens(RegisterMenuScreensEvent event) {
        // The client calls each factory when the server opens the matching menu type, passing the
        // menu, the player inventory and the title.
        event.register(ModContent.DIVINE_FORGE_MENU.get(),
                (menu, inv, title) -> new DivinForgeScreen(menu, inv, title));
        event.register(ModContent.TRADE_STALL_MENU.get(),
                (menu, inv, title) -> new TradeStallMenuScreen(menu, inv, title));
        event.register(ModContent.FACTION_VAULT_MENU.get(),
                (menu, inv, title) -> new FactionVaultScreen(menu, inv, title));
    }
}
