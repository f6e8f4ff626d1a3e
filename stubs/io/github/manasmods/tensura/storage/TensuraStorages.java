// Stand-in for Tensura Reincarnated's TensuraStorages: only what Tensura Minesura calls.
package io.github.manasmods.tensura.storage;

import com.google.common.collect.MapMaker;
import io.github.manasmods.tensura.storage.ability.AbilityStorage;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.storage.effect.EffectStorage;
import io.github.manasmods.tensura.storage.ep.ExistenceStorage;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.storage.spirit.ISpiritWielder;
import io.github.manasmods.tensura.storage.spirit.SpiritStorage;
import io.github.manasmods.tensura.storage.unique.ITrulyUnique;
import io.github.manasmods.tensura.storage.unique.TrulyUniqueStorage;
import java.util.Map;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Tensura's storages, kept per entity object (and per level for the truly-unique registry). */
public final class TensuraStorages {
    private static final Map<LivingEntity, ExistenceStorage> EXISTENCE = new MapMaker().weakKeys().makeMap();
    private static final Map<LivingEntity, AbilityStorage> ABILITY = new MapMaker().weakKeys().makeMap();
    private static final Map<LivingEntity, SpiritStorage> SPIRIT = new MapMaker().weakKeys().makeMap();
    private static final Map<LivingEntity, EffectStorage> EFFECT = new MapMaker().weakKeys().makeMap();
    private static final Map<Level, TrulyUniqueStorage> UNIQUE = new MapMaker().weakKeys().makeMap();

    private TensuraStorages() {
    }

    public static IExistence getExistenceFrom(LivingEntity entity) {
        return getExistenceStorage(entity);
    }

    public static ExistenceStorage getExistenceStorage(LivingEntity entity) {
        return EXISTENCE.computeIfAbsent(entity, ExistenceStorage::new);
    }

    public static IAbility getAbilityFrom(LivingEntity entity) {
        return ABILITY.computeIfAbsent(entity, AbilityStorage::new);
    }

    public static ISpiritWielder getSpiritFrom(LivingEntity entity) {
        return SPIRIT.computeIfAbsent(entity, SpiritStorage::new);
    }

    public static EffectStorage getEffectFrom(LivingEntity entity) {
        return EFFECT.computeIfAbsent(entity, EffectStorage::new);
    }

    /** Clears the entity's effect state (camera shake). */
    public static void resetEffect(LivingEntity entity) {
        getEffectFrom(entity).reset();
    }

    public static ITrulyUnique getUniqueStorageFrom(Level level) {
        return UNIQUE.computeIfAbsent(level, l -> new TrulyUniqueStorage());
    }
}
