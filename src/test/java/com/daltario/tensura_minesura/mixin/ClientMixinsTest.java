/*
 * Tests client mixin handlers by calling them directly through Mixins.call with hand-built
 * callback objects. When a handler cancels, its return value is used; otherwise the helpers fall
 * back to the vanilla method, as a head injection would. Each helper wraps one handler: stolen
 * skins, the analysis HUD veil, tab names, geo render types, sky colour, fire display,
 * reincarnation backgrounds and spirit transparency. Server players are looked up by login name,
 * and the client state they touch is undone at the end of a test where later tests depend on it.
 */
package com.daltario.tensura_minesura.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.ability.skill.intrinsic.mimicry.MimicryStatePayload;
import com.daltario.tensura_minesura.client.ShadowRenderType;
import com.daltario.tensura_minesura.mixin.client.DomainSkyColorMixin;
import com.daltario.tensura_minesura.mixin.client.PurpleFlameFireDisplayMixin;
import com.daltario.tensura_minesura.mixin.client.ReincarnationScreenBgMixin;
import com.daltario.tensura_minesura.mixin.client.SpiritTransparencyMixin;
import com.daltario.tensura_minesura.mixin.client.WeaverMaskTabOverlayMixin;
import com.daltario.tensura_minesura.registry.effect.ModEffects;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.tensura.client.screen.ReincarnationScreen;
import io.github.manasmods.tensura.entity.human.CloneEntity;
import io.github.manasmods.tensura.handler.client.OverlayHandler;
import io.github.manasmods.tensura.menu.ReincarnationMenu;
import io.github.manasmods.tensura.registry.entity.HumanEntityTypes;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** Client-side mixins: skins, masked names, render types, sky colour, fire overlay and screen backgrounds. */
class ClientMixinsTest {

    private static ServerPlayer player(String name) {
        // Returns null when no player with that name is logged in.
        return Game.MAIN.server.getPlayerList().getPlayerByName(name);
    }

    private static PlayerSkin skin(AbstractClientPlayer player) {
        // Cancellable callback: a cancel means the handler chose a stolen skin, otherwise the
        // player's own skin stands.
        CallbackInfoReturnable<PlayerSkin> cir = new CallbackInfoReturnable<>("getSkin", true);
        Mixins.call(MimicryPlayerSkinMixin.class, AbstractClientPlayer.class, "tensura_minesura$stolenSkin", player, cir);
        return cir.isCancelled() ? cir.getReturnValue() : player.getSkin();
    }

    @Test
    void mimicsWearingAStolenFaceRenderWithTheVictimsSkin() {
        Game.run("login mimvic", "login mimmo");
        ServerPlayer mimmo = player("mimmo");
        UUID victim = player("mimvic").getUUID();
        PlayerSkin victimSkin = new PlayerSkin(ResourceLocation.fromNamespaceAndPath("p8", "skins/victim.png"), PlayerSkin.Model.SLIM);
        // The victim's skin is set on the client's player-list entry, where a stolen face would be
        // read from.
        Minecraft.getInstance().getConnection().getPlayerInfo(victim).setSkin(victimSkin);
        AbstractClientPlayer self = Minecraft.getInstance().player;
        PlayerSkin own = self.getSkin();
        assertEquals(own, skin(self), "no stolen face");
        // The payload's last field carries the face owner's UUID as text.
        PacketDistributor.sendToPlayer(mimmo, new MimicryStatePayload(mimmo.getUUID(), false, "", victim.toString()));
        assertEquals(victimSkin, skin(self));
        // A random UUID has no player-list entry, and a malformed string does not parse, so both
        // leave the own skin.
        PacketDistributor.sendToPlayer(mimmo, new MimicryStatePayload(mimmo.getUUID(), false, "", UUID.randomUUID().toString()));
        assertEquals(own, skin(self), "a face of someone not in the player list: own skin");
        PacketDistributor.sendToPlayer(mimmo, new MimicryStatePayload(mimmo.getUUID(), false, "", "not-a-uuid"));
        assertEquals(own, skin(self));
        // An empty face clears the mimicry state for later tests.
        PacketDistributor.sendToPlayer(mimmo, new MimicryStatePayload(mimmo.getUUID(), false, "", ""));
    }

    private static void setOverlay(String field, Object value) throws Exception {
        // OverlayHandler keeps its rendering state in private static fields, so reflection sets it
        // directly.
        Field f = OverlayHandler.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Tensura's analysis HUD for the target, with the mask veil injected at its head. */
    private static List<String> analyse(LivingEntity target) throws Exception {
        GuiGraphics graphics = new GuiGraphics(960, 540);
        // Presets the graphics, font and full opacity that the analysis drawing reads.
        setOverlay("graphics", graphics);
        setOverlay("font", Minecraft.getInstance().font);
        setOverlay("analysisOpacity", 1.0F);
        CallbackInfo ci = new CallbackInfo("renderEntityAnalysis", true);
        Mixins.call(OverlayAnalysisMixin.class, OverlayHandler.class, "weaver$veilAnalysis", target, ci);
        // When the veil cancels, the normal analysis is skipped, so only the veil's text is drawn.
        if (!ci.isCancelled()) OverlayHandler.renderAnalysis(graphics, target, 1.0F);
        return graphics.getDrawnText();
    }

    private static String tabName(PlayerInfo info) {
        // The callback starts out holding the vanilla tab name, so the result is the vanilla name
        // unless the handler replaces it.
        CallbackInfoReturnable<Component> cir = new CallbackInfoReturnable<>("getNameForDisplay", true,
                new PlayerTabOverlay().getNameForDisplay(info));
        Mixins.call(WeaverMaskTabOverlayMixin.class, PlayerTabOverlay.class, "minesura$maskedTabName", new PlayerTabOverlay(), info, cir);
        return cir.getReturnValue().getString();
    }

    @Test
    void weaverMaskVeilsAnalysisTabListAndChatNames() throws Exception {
        Game.run("login veilvi", "login veilwo");
        ServerPlayer masked = player("veilvi");
        PlayerInfo info = Minecraft.getInstance().getConnection().getPlayerInfo(masked.getUUID());
        assertTrue(analyse(masked).contains("veilvi"));
        assertEquals("veilvi", tabName(info));
        // Unmasked, the nickname handler leaves no return value set.
        assertEquals(null, Mixins.call(WeaverMaskRpNicknameMixin.class, null, "minesura$maskedDisplayName", masked,
                new CallbackInfoReturnable<String>("getDisplayName", true)));

        masked.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModContent.WEAVERS_MASK.get()));
        List<String> veiled = analyse(masked);
        // With the mask on, the HUD draws the veil text and the veiled-analysis key, and the real
        // name nowhere.
        assertTrue(veiled.contains("? ? ?") && veiled.contains("skill.tensura_minesura.analysis_veiled"), String.valueOf(veiled));
        assertFalse(veiled.contains("veilvi"));
        assertEquals("??????", tabName(info));
        // Only the wearer is veiled in the tab list; another player keeps their name.
        assertEquals("veilwo", tabName(Minecraft.getInstance().getConnection().getPlayerInfo(player("veilwo").getUUID())));

        CallbackInfoReturnable<String> display = new CallbackInfoReturnable<>("getDisplayName", true);
        Mixins.call(WeaverMaskRpNicknameMixin.class, null, "minesura$maskedDisplayName", masked, display);
        assertEquals("§5§k??????§r", display.getReturnValue());
        CallbackInfoReturnable<Component> nametag = new CallbackInfoReturnable<>("getNametagDisplay", true);
        Mixins.call(WeaverMaskRpNicknameMixin.class, null, "minesura$maskedNametag", masked, nametag);
        assertEquals("??????", nametag.getReturnValue().getString());
        assertEquals("§5§k??????§r", ((Component) Mixins.call(WeaverMaskRpChatMixin.class, null, "minesura$maskedGetName", masked)).getString());
        assertEquals("§5§k??????§r", Mixins.call(WeaverMaskRpChatMixin.class, null, "minesura$maskedGetNickname", masked.getUUID(), masked, "hi", false));
        // For someone else's nickname the handler returns null and defers to the other mod.
        assertNull(Mixins.call(WeaverMaskRpChatMixin.class, null, "minesura$maskedGetNickname", player("veilwo").getUUID(), masked, "hi", false),
                "another player's nickname comes from RP-Essentials (absent here)");
        // The mask is removed so that later tests see this player unveiled.
        masked.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
    }

    private static RenderType geoRenderType(Entity entity) {
        // A fresh geo renderer and Tensura's own hand texture are passed to the handler; without a
        // cancel, the renderer's normal render type is used.
        GeoEntityRenderer<Entity> renderer = new GeoEntityRenderer<>(new net.minecraft.client.renderer.entity.EntityRendererProvider.Context());
        ResourceLocation own = ResourceLocation.fromNamespaceAndPath("tensura", "textures/entity/lord_of_shadow_hand.png");
        CallbackInfoReturnable<RenderType> cir = new CallbackInfoReturnable<>("getRenderType", true);
        Mixins.call(ShadowHandsMixin.class, GeoEntityRenderer.class, "onGetRenderType", renderer, entity, own, null, 1.0F, cir);
        return cir.isCancelled() ? cir.getReturnValue() : renderer.getRenderType(entity, own, null, 1.0F);
    }

    @Test
    void shadowRealmHandsUseTheShadowHandsTexture() {
        CloneEntity hand = HumanEntityTypes.CLONE.get().create(Game.MAIN.server.overworld());
        assertEquals("tensura:textures/entity/lord_of_shadow_hand.png", String.valueOf(geoRenderType(hand).texture()));
        hand.setCustomName(Component.literal("ShadowRealmHand"));
        // Only the exact custom name ShadowRealmHand swaps the texture; the plural name keeps the
        // original.
        assertEquals("tensura_minesura:textures/entity/shadow_hands.png", String.valueOf(geoRenderType(hand).texture()));
        hand.setCustomName(Component.literal("ShadowRealmHands"));
        assertEquals("tensura:textures/entity/lord_of_shadow_hand.png", String.valueOf(geoRenderType(hand).texture()));
    }

    private static Vec3 sky(ClientLevel level) {
        // Pre-filled with the vanilla sky colour so that the result is unchanged when the handler
        // does not act.
        CallbackInfoReturnable<Vec3> cir = new CallbackInfoReturnable<>("getSkyColor", true, level.getSkyColor(Vec3.ZERO, 1.0F));
        Mixins.call(DomainSkyColorMixin.class, ClientLevel.class, "tensura_minesura$domainRedSky", level, Vec3.ZERO, 1.0F, cir);
        return cir.getReturnValue();
    }

    private static boolean showsFire(Entity entity) {
        CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("displayFireAnimation", true);
        Mixins.call(PurpleFlameFireDisplayMixin.class, Entity.class, "tensura_minesura$purpleFlameDisplay", entity, cir);
        return cir.isCancelled() ? cir.getReturnValue() : entity.displayFireAnimation();
    }

    @Test
    void domainOfBladesReddensTheSkyAndPurpleFlameShowsFire() {
        Game.run("login skyred");
        ServerPlayer p = player("skyred");
        ClientLevel level = Minecraft.getInstance().level;
        Vec3 plain = level.getSkyColor(Vec3.ZERO, 1.0F);
        assertEquals(plain, sky(level));
        p.addEffect(new MobEffectInstance(ModEffects.DOMAIN_OF_BLADES, 200));
        // Compared as strings so the check does not depend on Vec3 equality.
        assertEquals(new Vec3(0.55, 0.05, 0.05).toString(), sky(level).toString());
        p.removeEffect(ModEffects.DOMAIN_OF_BLADES);
        assertEquals(plain, sky(level));

        assertFalse(showsFire(p));
        p.addEffect(new MobEffectInstance(ModEffects.PURPLE_FLAME, 100));
        // Purple flame shows as burning without fire ticks, and the client's own player shows it
        // as well.
        assertTrue(showsFire(p), "purple flame burns without fire ticks");
        assertTrue(showsFire(Minecraft.getInstance().player), "and so the client shows it");
        p.removeEffect(ModEffects.PURPLE_FLAME);
        p.igniteForSeconds(2);
        assertTrue(showsFire(p), "plain fire still shows");
        p.clearFire();
    }

    private static List<ResourceLocation> background(ReincarnationScreen screen) {
        List<ResourceLocation> drawn = new ArrayList<>();
        // A GuiGraphics subclass records every texture passed to this blit overload instead of
        // drawing it.
        GuiGraphics graphics = new GuiGraphics(960, 540) {
            @Override
            public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
                drawn.add(texture);
            }
        };
        ResourceLocation own = ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/reincarnation/background.png");
        // The handler receives the original texture and blit arguments; in every checked case it
        // makes exactly one blit, of either the race's picture or the original.
        Mixins.call(ReincarnationScreenBgMixin.class, ReincarnationScreen.class, "minesura$swapBackground", screen, graphics, own, 0, 0, 0, 0, 256, 256);
        return drawn;
    }

    private static int indexOf(ReincarnationMenu menu, String raceId) {
        List<ManasRace> pool = menu.getRacePool();
        // Linear search of the menu's race pool by registry name; a missing race fails loudly
        // rather than selecting a wrong index.
        for (int i = 0; i < pool.size(); i++) if (String.valueOf(pool.get(i).getRegistryName()).equals(raceId)) return i;
        throw new IllegalStateException("no race " + raceId);
    }

    @Test
    void reincarnationBackgroundFollowsTheSelectedRace() {
        Game.run("login bgbea");
        var inventory = Minecraft.getInstance().player.getInventory();
        ReincarnationMenu menu = new ReincarnationMenu(1, inventory);
        ReincarnationScreen screen = new ReincarnationScreen(menu, inventory, Component.literal("Reincarnation"));
        ResourceLocation own = ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/reincarnation/background.png");
        menu.selectedManasRaceIndex.set(indexOf(menu, "tensura:human"));
        assertEquals(List.of(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/gui/reincarnation/human.png")), background(screen));
        menu.selectedManasRaceIndex.set(indexOf(menu, "tensura:dwarf"));
        assertEquals(List.of(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/gui/reincarnation/dwarf.png")), background(screen));
        menu.selectedManasRaceIndex.set(indexOf(menu, "tensura_minesura:jiangshi"));
        assertEquals(List.of(own), background(screen), "a race without its own picture");
        // An index equal to the pool size is past the end and counts as no selection.
        menu.selectedManasRaceIndex.set(menu.getRacePool().size());
        assertEquals(List.of(own), background(screen), "no race selected");
    }

    /** LivingEntityRenderer.getRenderType with the spirit head injection, then the colour passed to renderToBuffer. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object[] render(LivingEntityRenderer renderer, LivingEntity entity, boolean bodyVisible) {
        CallbackInfoReturnable<RenderType> cir = new CallbackInfoReturnable<>("getRenderType", true);
        // The render type is reported as "own" when the handler does not cancel, and as the
        // replacement's string form when it does.
        Mixins.call(SpiritTransparencyMixin.class, LivingEntityRenderer.class, "tensura_minesura$spiritRenderType",
                renderer, entity, bodyVisible, false, false, cir);
        String type = cir.isCancelled() ? String.valueOf(cir.getReturnValue()) : "own";
        // The alpha handler gets -1, which is opaque white in ARGB, and the result is compared as
        // hex; bf is 191 of 255, about 75%, and cc is 204 of 255, 80%.
        int colour = (int) Mixins.call(SpiritTransparencyMixin.class, LivingEntityRenderer.class, "tensura_minesura$spiritAlpha", renderer, -1);
        return new Object[] {type, Integer.toHexString(colour)};
    }

    @Test
    void spiritPlayersAndTrueNameShadowsRenderTranslucent() throws Exception {
        Game.run("login spiritsu");
        PlayerRenderer renderer = (PlayerRenderer) Game.MAIN.playerRenderers.get(PlayerSkin.Model.WIDE);
        AbstractClientPlayer self = Minecraft.getInstance().player;
        String skin = String.valueOf(self.getSkin().texture());
        assertEquals(List.of("own", "ffffffff"), List.of(render(renderer, self, true)));
        // Switching to a spirit race changes both the render type and the alpha.
        Game.run("race mysticism:divine_elemental");
        assertEquals(List.of("RenderType[item_entity_translucent_cull:" + skin + "]", "bfffffff"), List.of(render(renderer, self, true)),
                "spirit race: ~75% opaque");
        // With the body hidden, only the alpha changes.
        assertEquals(List.of("own", "bfffffff"), List.of(render(renderer, self, false)), "an invisible body keeps its render type");

        // The clone renderer is built from the registered renderer provider, so the test exercises
        // the renderer the game actually uses.
        var cloneRenderer = (LivingEntityRenderer<?, ?>) new net.neoforged.neoforge.client.event.EntityRenderersEvent.RegisterRenderers()
                .getEntityRenderers().get(HumanEntityTypes.CLONE.get()).create(new net.minecraft.client.renderer.entity.EntityRendererProvider.Context());
        CloneEntity shadow = HumanEntityTypes.CLONE.get().create(Game.MAIN.server.overworld());
        assertEquals(List.of("own", "ffffffff"), List.of(render(cloneRenderer, shadow, true)), "a plain clone");
        // Naming a clone as a trial shadow gives it the grayscale shadow render type at 80%
        // opacity.
        shadow.setCustomName(Component.literal("Shadow of spiritsu"));
        Object[] shadowed = render(cloneRenderer, shadow, true);
        assertTrue(String.valueOf(shadowed[0]).startsWith("RenderType[tensura_minesura:shadow_grayscale"), String.valueOf(shadowed[0]));
        assertEquals("ccffffff", shadowed[1], "~80% opaque");
        // Reads the private static shader field to confirm that the shader was registered.
        Field shader = ShadowRenderType.class.getDeclaredField("shadowShader");
        shader.setAccessible(true);
        assertNotNull(shader.get(null), "the grayscale shader was registered at the start");
    }
}
