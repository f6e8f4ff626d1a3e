// Stand-in for Tensura Reincarnated's BlackLightningBolt: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.magic.lightning;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A black lightning strike (black lightning damage). */
public class BlackLightningBolt extends LightningBolt {
    private int additionalVisual;

    public BlackLightningBolt(EntityType<? extends BlackLightningBolt> type, Level level) {
        super(type, level);
        this.damageType = TensuraDamageTypes.BLACK_LIGHTNING;
    }

    public BlackLightningBolt(Level level, LivingEntity owner) {
        super(TensuraEntityTypes.BLACK_LIGHTNING_BOLT, level, owner);
        this.damageType = TensuraDamageTypes.BLACK_LIGHTNING;
    }

    /** Extra bolts drawn around it (visual only). */
    public void setAdditionalVisual(int additionalVisual) {
        this.additionalVisual = additionalVisual;
    }

    public int getAdditionalVisual() {
        return additionalVisual;
    }
}
