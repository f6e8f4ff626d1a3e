// Stand-in for ManasCore's SkillAPI: only what Tensura Minesura calls.
package io.github.manasmods.manascore.skill.api;

import com.google.common.collect.MapMaker;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** Entry point: the skill registry and each entity's skill storage (kept per entity object). */
public final class SkillAPI {
    public static final ResourceLocation SKILL_REGISTRY_ID = ResourceLocation.fromNamespaceAndPath("manascore_skill", "skills");
    private static final Map<LivingEntity, SkillStorage> STORAGES = new MapMaker().weakKeys().makeMap();

    private SkillAPI() {
    }

    public static Registry<ManasSkill> getSkillRegistry() {
        return BuiltInRegistries.registry(SKILL_REGISTRY_ID);
    }

    public static SkillStorage getSkillsFrom(LivingEntity entity) {
        // A client's copy of an entity shows the storage the server synced to it: the server copy's.
        if (entity.level() != null && entity.level().isClientSide()
                && net.minecraft.client.multiplayer.ClientLevel.serverCopy(entity) instanceof LivingEntity synced) {
            entity = synced;
        }
        return STORAGES.computeIfAbsent(entity, SkillStorage::new);
    }
}
