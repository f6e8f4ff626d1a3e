// Stand-in for the DamageSource that Tensura's mixin gives its TensuraDamageSource state (made by DamageSources).
package net.minecraft.world.damagesource;

import io.github.manasmods.tensura.damage.TensuraDamageSource;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;

/**
 * In the game Tensura adds TensuraDamageSource to DamageSource itself; declared there, the mod's
 * "source instanceof TensuraDamageSource" checks would not compile on Java 17, so the sources
 * DamageSources makes are of this subclass instead.
 */
class TensuraStateDamageSource extends DamageSource implements TensuraDamageSource {
    TensuraStateDamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        super(type, directEntity, causingEntity);
    }

    TensuraStateDamageSource(Holder<DamageType> type, Entity entity) {
        super(type, entity);
    }

    TensuraStateDamageSource(Holder<DamageType> type) {
        super(type);
    }
}
