// Stand-in for ManasCore's RaceAPI: only what Tensura Minesura calls.
package io.github.manasmods.manascore.race.api;

import com.google.common.collect.MapMaker;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** Entry point: the race registry and each entity's race storage (kept per entity object). */
public final class RaceAPI {
    public static final ResourceLocation RACE_REGISTRY_ID = ResourceLocation.fromNamespaceAndPath("manascore_race", "races");
    private static final Map<LivingEntity, Races> STORAGES = new MapMaker().weakKeys().makeMap();

    private RaceAPI() {
    }

    public static Registry<ManasRace> getRaceRegistry() {
        return BuiltInRegistries.registry(RACE_REGISTRY_ID);
    }

    public static Races getRaceFrom(LivingEntity entity) {
        // A client's copy of an entity shows the storage the server synced to it: the server copy's.
        if (entity.level() != null && entity.level().isClientSide()
                && net.minecraft.client.multiplayer.ClientLevel.serverCopy(entity) instanceof LivingEntity synced) {
            entity = synced;
        }
        return STORAGES.computeIfAbsent(entity, Races::new);
    }
}
