/*
 * A thrown egg entity with two constructors: one for building it from its entity type, one for
 * throwing it from a shooter. If no item is set, it shows the Mpreg egg item. On any hit, whether
 * an entity or a block, the server bursts item particles of the carried stack and removes the
 * entity.
 */
package com.daltario.tensura_minesura.ability.skill.unique.mpreg;

import com.daltario.tensura_minesura.ModContent;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/** A thrown Mpreg egg: it flies like an egg and breaks on whatever it hits. */
public class MpregEggProjectile extends ThrowableItemProjectile {

    /**
     * This constructor builds the entity from its type alone, with no shooter.
     */
    public MpregEggProjectile(EntityType<? extends MpregEggProjectile> type, Level level) {
        super(type, level);
    }

    /**
     * This constructor sets the shooter as owner and spawns the projectile from that shooter.
     */
    public MpregEggProjectile(Level level, LivingEntity shooter) {
        super(ModContent.MPREG_EGG_PROJECTILE.get(), shooter, level);
    }

    @Override
    protected Item getDefaultItem() {
        return ModContent.MPREG_EGG.get();
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        // Particles and removal happen only on the server; the vanilla hit handling in super still
        // runs on both sides first.
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, getItem()), getX(), getY(), getZ(),
                    8, 0.1, 0.1, 0.1, 0.05);
            // The entity is removed without any drop.
            discard();
        }
    }
}
