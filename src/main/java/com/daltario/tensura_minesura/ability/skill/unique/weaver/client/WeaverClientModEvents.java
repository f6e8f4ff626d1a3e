/*
 * Wires the Weaver client pieces into NeoForge's mod event bus on the client only. It registers
 * FreeformMaskLoader so that models naming the freeform loader are parsed by it. It also appends a
 * WeaverMaskHeadLayer to the renderer of each player skin model.
 */
package com.daltario.tensura_minesura.ability.skill.unique.weaver.client;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;

/** Weaver-specific client wiring (the freeform geometry loader and the mask layer). */
@EventBusSubscriber(modid = "tensura_minesura", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class WeaverClientModEvents {

    private WeaverClientModEvents() {
    }

    @SubscribeEvent
    static void onRegisterGeometryLoaders(ModelEvent.RegisterGeometryLoaders event) {
        // This id is the loader name that model JSON files must reference to reach
        // FreeformMaskLoader.
        event.register(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "freeform"),
                FreeformMaskLoader.INSTANCE);
    }

    /** Add the Mask of the Weaver mask layer to every player model (normal + slim). */
    @SubscribeEvent
    static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        ItemInHandRenderer itemInHand = event.getContext().getItemInHandRenderer();
        for (PlayerSkin.Model skin : event.getSkins()) {
            // The Object cast lets the generic renderer be tested against PlayerRenderer. Skin
            // entries whose renderer is not a PlayerRenderer are skipped. The raw
            // RenderLayerParent cast fits the layer's generic parameter.
            if ((Object) event.getSkin(skin) instanceof PlayerRenderer renderer) {
                renderer.addLayer(new WeaverMaskHeadLayer<>((RenderLayerParent) renderer, itemInHand));
            }
        }
    }
}
