// Stand-in for NeoForge's EntityRenderersEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import io.github.manasmods.tensura.client.entity.human.PlayerLikeModel;
import io.github.manasmods.tensura.client.entity.human.PlayerLikeRenderer;
import io.github.manasmods.tensura.entity.human.CloneEntity;
import io.github.manasmods.tensura.registry.entity.HumanEntityTypes;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

/** Mod-bus events about entity renderers. */
public abstract class EntityRenderersEvent extends Event {
    /** Collects the renderer provider of each entity and block entity type. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers = new LinkedHashMap<>();
        private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new LinkedHashMap<>();

        /** Starts with the hosts' own renderers: Tensura's clones, drawn with the player model. */
        public RegisterRenderers() {
            // Pre-fills the map with the clone renderer, built on the player model layer;
            // NeoForge's event starts with no renderers of its own.
            registerEntityRenderer(HumanEntityTypes.CLONE.get(), context -> new PlayerLikeRenderer<CloneEntity>(context,
                    new PlayerLikeModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F));
        }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType,
                                                              EntityRendererProvider<T> provider) {
            // Only records the provider in this event's map, replacing any earlier one for the
            // same type; NeoForge's method hands it to the game's EntityRenderers instead.
            entityRenderers.put(entityType, provider);
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type,
                                                                        BlockEntityRendererProvider<T> provider) {
            // Likewise kept only in this map; NeoForge passes it on to the game's
            // BlockEntityRenderers.
            blockEntityRenderers.put(type, provider);
        }

        public Map<EntityType<?>, EntityRendererProvider<?>> getEntityRenderers() {
            return Collections.unmodifiableMap(entityRenderers);
        }

        public Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> getBlockEntityRenderers() {
            return Collections.unmodifiableMap(blockEntityRenderers);
        }
    }

    /** Lets mods add render layers to the built player renderers (by skin model) and entity renderers. */
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skinRenderers;
        private final Map<EntityType<?>, EntityRenderer<?>> renderers;
        private final EntityRendererProvider.Context context;

        public AddLayers(Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skinRenderers,
                         Map<EntityType<?>, EntityRenderer<?>> renderers, EntityRendererProvider.Context context) {
            this.skinRenderers = skinRenderers;
            this.renderers = renderers;
            this.context = context;
        }

        public Set<PlayerSkin.Model> getSkins() {
            return skinRenderers.keySet();
        }

        @SuppressWarnings("unchecked")
        public <R extends EntityRenderer<? extends Player>> R getSkin(PlayerSkin.Model skin) {
            return (R) skinRenderers.get(skin);
        }

        @SuppressWarnings("unchecked")
        public <T extends LivingEntity, R extends LivingEntityRenderer<T, ?>> R getRenderer(EntityType<? extends T> type) {
            return (R) renderers.get(type);
        }

        public EntityRendererProvider.Context getContext() {
            return context;
        }
    }
}
