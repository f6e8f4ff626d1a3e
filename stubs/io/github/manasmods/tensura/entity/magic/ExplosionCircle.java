// Stand-in for Tensura Reincarnated's ExplosionCircle: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.magic;

import com.mojang.datafixers.util.Pair;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** The circle drawn where an explosion magic lands: it stays at its position. */
public class ExplosionCircle extends MagicCircle {
    public static final String TAG_ID = "ExplosionCircleID";

    private float explosionLevel;

    public ExplosionCircle(EntityType<? extends ExplosionCircle> type, Level level) {
        super(type, level);
        this.setFollowPosition(false);
    }

    /** Keeps the caster's explosion circle (id in tag) alive or makes one at pos, paying the cost once. */
    public static ExplosionCircle castMagicCircle(float radius, float explosionLevel, int life, Vec3 pos,
                                                  LivingEntity entity, CompoundTag tag, ManasSkillInstance instance,
                                                  int mode, Pair<? extends Number, ? extends Number> cost) {
        Level level = entity.level();
        if (level.isClientSide()) return null;
        if (level.getEntity(tag.getInt(TAG_ID)) instanceof ExplosionCircle circle && circle.isAlive()
                && circle.getOwner() == entity) {
            circle.setup(entity, MagicCircleVariant.FLAME, radius, life, 0.0F, Vec3.ZERO, instance, mode);
            circle.explosionLevel = explosionLevel;
            circle.setPos(pos);
            return circle;
        }
        if (EnergyHelper.isOutOfEnergy(entity, cost.getFirst().doubleValue(), cost.getSecond().doubleValue())) {
            return null;
        }
        ExplosionCircle circle = new ExplosionCircle(TensuraEntityTypes.EXPLOSION_CIRCLE, level);
        circle.setup(entity, MagicCircleVariant.FLAME, radius, life, 0.0F, Vec3.ZERO, instance, mode);
        circle.explosionLevel = explosionLevel;
        circle.setPos(pos);
        level.addFreshEntity(circle);
        tag.putInt(TAG_ID, circle.getId());
        return circle;
    }

    public float getExplosionLevel() {
        return explosionLevel;
    }
}
