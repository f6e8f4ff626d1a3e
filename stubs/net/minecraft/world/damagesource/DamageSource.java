// Stand-in for Minecraft's DamageSource: only what Tensura Minesura calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * One hit: its damage type, the entity that dealt it directly, the one that caused it, and where from.
 * (Sources made by DamageSources carry Tensura's per-source state too: see TensuraStateDamageSource.)
 */
public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causingEntity;
    private final Entity directEntity;
    private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity, Vec3 position) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = position;
    }

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(Holder<DamageType> type, Vec3 position) {
        this(type, null, null, position);
    }

    public DamageSource(Holder<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null, null);
    }

    /** The entity responsible (e.g. the shooter of an arrow). */
    public Entity getEntity() {
        return this.causingEntity;
    }

    /** The entity that touched the victim (e.g. the arrow). */
    public Entity getDirectEntity() {
        return this.directEntity;
    }

    public boolean isDirect() {
        return this.causingEntity == this.directEntity;
    }

    public Vec3 sourcePositionRaw() {
        return this.damageSourcePosition;
    }

    public Vec3 getSourcePosition() {
        if (this.damageSourcePosition != null) {
            return this.damageSourcePosition;
        }
        return this.directEntity != null ? this.directEntity.position() : null;
    }

    /** The weapon of the direct entity: a fired arrow's bow, or a living attacker's main-hand item. */
    public ItemStack getWeaponItem() {
        if (this.directEntity instanceof AbstractArrow arrow) {
            return arrow.getWeaponItem();
        }
        if (this.directEntity instanceof LivingEntity living) {
            return living.getMainHandItem();
        }
        return null;
    }

    public String getMsgId() {
        return this.type().msgId();
    }

    public float getFoodExhaustion() {
        return this.type().exhaustion();
    }

    public DamageType type() {
        return this.type.value();
    }

    public Holder<DamageType> typeHolder() {
        return this.type;
    }

    public boolean is(TagKey<DamageType> tag) {
        return this.type.is(tag);
    }

    public boolean is(ResourceKey<DamageType> key) {
        return this.type.is(key);
    }

    @Override
    public String toString() {
        return "DamageSource (" + this.type().msgId() + ")";
    }
}
