// Stand-in for NeoForge's LivingDamageEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

/** Damage that was applied to an entity's health. */
public abstract class LivingDamageEvent extends LivingEvent {
    private final DamageContainer container;

    protected LivingDamageEvent(LivingEntity entity, DamageContainer container) {
        super(entity);
        this.container = container;
    }

    public DamageContainer getContainer() {
        return container;
    }

    public DamageSource getSource() {
        return container.getSource();
    }

    /** Posted after armour and absorption, before the health is lowered; newDamage is what will come off. */
    public static class Pre extends LivingDamageEvent {
        public Pre(LivingEntity entity, DamageContainer container) {
            super(entity, container);
        }

        public float getNewDamage() {
            return getContainer().getNewDamage();
        }

        public void setNewDamage(float newDamage) {
            getContainer().setNewDamage(newDamage);
        }
    }

    /** Posted after the health was lowered; newDamage is what was applied. */
    public static class Post extends LivingDamageEvent {
        public Post(LivingEntity entity, DamageContainer container) {
            super(entity, container);
        }

        public Post(LivingEntity entity, DamageSource source, float originalDamage, float newDamage) {
            this(entity, DamageContainer.applied(source, originalDamage, newDamage));
        }

        public float getOriginalDamage() {
            return getContainer().getOriginalDamage();
        }

        public float getNewDamage() {
            return getContainer().getNewDamage();
        }
    }
}
