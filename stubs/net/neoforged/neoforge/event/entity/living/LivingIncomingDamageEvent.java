// Stand-in for NeoForge's LivingIncomingDamageEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.common.damagesource.IReductionFunction;

/** Posted when an entity is about to be hurt; cancelled = no damage; the amount may be changed. */
public class LivingIncomingDamageEvent extends LivingEvent implements ICancellableEvent {
    private final DamageContainer container;

    public LivingIncomingDamageEvent(LivingEntity entity, DamageContainer container) {
        super(entity);
        this.container = container;
    }

    /**
     * NeoForge's event is built only from a container; this extra stub constructor makes a new
     * container whose new damage starts at amount.
     */
    public LivingIncomingDamageEvent(LivingEntity entity, DamageSource source, float amount) {
        this(entity, new DamageContainer(source, amount));
    }

    public DamageContainer getContainer() {
        return container;
    }

    public DamageSource getSource() {
        return container.getSource();
    }

    public float getAmount() {
        return container.getNewDamage();
    }

    public void setAmount(float amount) {
        container.setNewDamage(amount);
    }

    public void addReductionModifier(DamageContainer.Reduction type, IReductionFunction reductionFunction) {
        container.addModifier(type, reductionFunction);
    }
}
