/*
 * Renders the local player or a clone into Frame, a MultiBufferSource that records vertex counts
 * per texture. It then checks which mod textures were requested and how many vertices each got.
 * Whole-body frames go through the wide-skin player renderer the Game startup built, and
 * first-person arms through a posted RenderArmEvent. State is set on the server player with learn,
 * setRings, setMastery and forgetSkill, and is read back from the client render. A BeforeEach step
 * closes any screen first, because the layers draw nothing while one is open.
 */
package com.daltario.tensura_minesura.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ability.skill.extra.ArcaneRingsSkill;
import com.daltario.tensura_minesura.ability.skill.extra.BlazingRingsSkill;
import com.daltario.tensura_minesura.item.unique.RuyiJinguBangItem;
import com.daltario.tensura_minesura.registry.item.ModItems;
import com.daltario.tensura_minesura.registry.unique.UniqueSkills;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.entity.human.CloneEntity;
import io.github.manasmods.tensura.registry.entity.HumanEntityTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The render layers the mod adds to players (and clones): automail, heart rings, crown and halos. */
class PlayerLayersTest {

    /**
     * Builds the texture id that the mod's render types carry, which is the key in Frame.vertices.
     */
    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/entity/" + name + ".png");
    }

    /** One frame: the vertices asked for, per texture. */
    private static final class Frame implements MultiBufferSource {
        /**
         * A LinkedHashMap keeps textures in the order they were requested.
         */
        final Map<ResourceLocation, Integer> vertices = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            // A texture is recorded as soon as its buffer is requested, even if no vertex follows,
            // so a zero count means the layer asked for the buffer but drew nothing.
            vertices.putIfAbsent(type.texture(), 0);
            return new VertexConsumer() {
                @Override
                public VertexConsumer addVertex(float x, float y, float z) {
                    // Each addVertex call adds one to the texture's count, and a render type
                    // without a texture counts under a null key.
                    vertices.merge(type.texture(), 1, Integer::sum);
                    return this;
                }
            };
        }

        /**
         * True when the texture's buffer was requested in this frame, whether or not any vertices
         * were drawn.
         */
        boolean drew(String name) {
            return vertices.containsKey(texture(name));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Frame render(EntityRenderer renderer, LivingEntity entity) {
        Frame frame = new Frame();
        renderer.render(entity, 0.0F, 1.0F, new PoseStack(), frame, 0xF000F0);
        return frame;
    }

    /** The local player drawn by the wide-skin player renderer, as the start built it. */
    private static Frame renderLocal() {
        return render(Game.MAIN.playerRenderers.get(PlayerSkin.Model.WIDE), Minecraft.getInstance().player);
    }

    private static Frame renderArm(HumanoidArm arm) {
        Frame frame = new Frame();
        // Posts the first-person arm event so arm handlers draw into a fresh frame.
        NeoForge.EVENT_BUS.post(new RenderArmEvent(new PoseStack(), frame, 0xF000F0, Minecraft.getInstance().player, arm));
        return frame;
    }

    @BeforeEach
    void noScreen() {
        Minecraft.getInstance().setScreen(null); // the layers hide while a screen is open
    }

    private static ServerPlayer player(String name) {
        return Game.MAIN.server.getPlayerList().getPlayerByName(name);
    }

    @Test
    void everyLayerIsAddedToBothPlayerRenderers() {
        // Covers every skin model, so wide and slim renderers must both carry all five layers.
        for (PlayerSkin.Model skin : PlayerSkin.Model.values()) {
            LivingEntityRenderer<?, ?> renderer = (LivingEntityRenderer<?, ?>) Game.MAIN.playerRenderers.get(skin);
            List<Class<?>> layers = renderer.getLayers().stream().<Class<?>>map(RenderLayer::getClass).toList();
            assertTrue(layers.containsAll(List.of(AutomailLayer.class, HeartRingsLayer.class, HeavensCrownLayer.class,
                    LilithHaloLayer.class, WonderHaloLayer.class)), skin + ": " + layers);
        }
    }

    @Test
    void equivalenceHoldersShowTheAutomailArmLegAndBlade() {
        // 20 ticks let the skill's automail state sync from the server to the client before the
        // render.
        Game.run("login mailmax", "learn equivalence", "tick 20");
        LocalPlayer local = Minecraft.getInstance().player;
        assertTrue(renderLocal().drew("automail"), "automail synced from the server and drawn");
        assertTrue(renderArm(HumanoidArm.RIGHT).drew("automail"), "first-person right arm");
        assertFalse(renderArm(HumanoidArm.LEFT).drew("automail"), "the left arm stays flesh");
        assertFalse(AutomailClient.bladeOn(local));
        // 5000 magicule is enough to pay for "press equivalence 2", which turns on the Carbon
        // Blade.
        TensuraStorages.getExistenceFrom(player("mailmax")).setMagicule(5000);
        Game.run("press equivalence 2");
        assertTrue(AutomailClient.bladeOn(local), "Carbon Blade shows the long sword");

        SkillAPI.getSkillsFrom(player("mailmax")).forgetSkill(UniqueSkills.EQUIVALENCE.get(), null);
        // After the skill is forgotten, 20 ticks let the removal reach the client.
        Game.run("tick 20");
        assertFalse(renderLocal().drew("automail"), "gone once the skill is gone");
        assertFalse(renderArm(HumanoidArm.RIGHT).drew("automail"));
    }

    @Test
    void heartRingsFillTheArmsThenTheHalo() {
        Game.run("login ringrae");
        BlazingRingsSkill.setRings(player("ringrae"), 2);
        ArcaneRingsSkill.setRings(player("ringrae"), 5);
        Frame frame = renderLocal();
        // With 2 blazing rings the arm rings and band are drawn but the halo is not, while 5
        // arcane rings add the head halo.
        assertTrue(frame.drew("blazing_ring") && frame.drew("blazing_band") && !frame.drew("blazing_halo"), "2 blazing: arms only");
        assertTrue(frame.drew("arcane_ring") && frame.drew("arcane_halo"), "5 arcane: a head halo too");
        Frame right = renderArm(HumanoidArm.RIGHT);
        Frame left = renderArm(HumanoidArm.LEFT);
        assertTrue(right.vertices.get(texture("blazing_ring")) > 0, "rings 1-2 sit on the right arm");
        // Because the count is 0 rather than absent, the left arm asked for the blazing ring
        // buffer but drew no vertices with only 2 rings.
        assertEquals(0, left.vertices.get(texture("blazing_ring")), "rings 3-4 (left arm) not reached with 2");
        assertTrue(left.vertices.get(texture("arcane_ring")) > 0);

        Minecraft.getInstance().setScreen(new net.minecraft.client.gui.screens.Screen(Component.literal("any")) { });
        assertFalse(renderLocal().drew("arcane_ring"), "hidden while a screen is open");
        Minecraft.getInstance().setScreen(null);
        BlazingRingsSkill.setRings(player("ringrae"), 0);
        ArcaneRingsSkill.setRings(player("ringrae"), 0);
        // With both ring counts at zero, neither ring texture is requested.
        assertFalse(renderLocal().drew("arcane_ring") || renderLocal().drew("blazing_ring"));
    }

    @Test
    void halosFollowTheirSkills() {
        Game.run("login halohal");
        // The null check skips render types that have no texture key.
        assertTrue(renderLocal().vertices.keySet().stream().noneMatch(t -> t != null && t.getPath().contains("halo")));
        Game.run("learn wonder_born", "learn liliths_covenant");
        Frame frame = renderLocal();
        // 40 vertices = 5 discs × 8, two sides of 4 vertices each.
        assertEquals(5 * 8, frame.vertices.get(texture("wonder_halo")), "five stacked double-sided discs");
        assertEquals(5 * 8, frame.vertices.get(texture("lilith_halo")));
        assertFalse(frame.drew("blazing_halo"));

        Game.run("learn heavens_fool");
        assertFalse(renderLocal().drew("blazing_halo"), "Heaven's Fool crowns only once mastered");
        // Heaven's Fool draws no crown until mastered; here mastery is set directly on the
        // server-side skill instance.
        SkillAPI.getSkillsFrom(player("halohal")).getSkill(UniqueSkills.HEAVENS_FOOL.get()).get().setMastery(1_000_000);
        // 48 vertices = 6 crown cards × 8.
        assertEquals(6 * 8, renderLocal().vertices.get(texture("blazing_halo")), "six stacked crown cards");
        // After this login the client's player is halohil, so the next render shows the new
        // player's crown.
        Game.run("login halohil", "learn ultimate_great_sage");
        assertTrue(renderLocal().drew("blazing_halo"), "Ultimate Great Sage is crowned at once");
        Minecraft.getInstance().player.setInvisible(true);
        assertFalse(renderLocal().drew("blazing_halo"), "no crown while invisible");
    }

    @Test
    void clonesHoldingTheRuyiStaffAreCrowned() {
        // The start's AddLayers, again on a fresh clone renderer: the crown is added to clones too.
        EntityRenderersEvent.RegisterRenderers registered = Game.MAIN.modBus.post(new EntityRenderersEvent.RegisterRenderers());
        EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        Map<EntityType<?>, EntityRenderer<?>> built = new HashMap<>();
        built.put(HumanEntityTypes.CLONE.get(), registered.getEntityRenderers().get(HumanEntityTypes.CLONE.get()).create(context));
        // AddLayers gets an empty player-skin map and only the clone renderer, so the crown layer
        // is added only to that renderer.
        Game.MAIN.modBus.post(new EntityRenderersEvent.AddLayers(new HashMap<PlayerSkin.Model, EntityRenderer<? extends Player>>(), built, context));
        EntityRenderer<?> cloneRenderer = built.get(HumanEntityTypes.CLONE.get());

        CloneEntity clone = HumanEntityTypes.CLONE.get().create(Game.MAIN.server.overworld());
        assertFalse(render(cloneRenderer, clone).drew("blazing_halo"), "empty-handed clone");
        ItemStack plain = new ItemStack(ModItems.RUYI_JINGU_BANG.get());
        clone.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, plain);
        // The item alone does not count; the staff must carry the mark.
        assertFalse(render(cloneRenderer, clone).drew("blazing_halo"), "an unmarked staff is not the Ruyi Jingu Bang");
        CompoundTag mark = new CompoundTag();
        // The mark is a boolean true under TAG_MARK in the stack's custom data component.
        mark.putBoolean(RuyiJinguBangItem.TAG_MARK, true);
        ItemStack staff = new ItemStack(ModItems.RUYI_JINGU_BANG.get());
        staff.set(DataComponents.CUSTOM_DATA, CustomData.of(mark));
        clone.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, staff);
        assertEquals(6 * 8, render(cloneRenderer, clone).vertices.get(texture("blazing_halo")));
    }
}
