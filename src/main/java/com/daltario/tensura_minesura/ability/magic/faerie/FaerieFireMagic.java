/*
 * Ranged fire spell that sets off a fire burst along the caster's view. On release it casts a ray
 * up to 30 blocks along the look direction and bursts where the ray meets a block, or at the ray's
 * end if nothing is hit. Each burst burns and damages non-allied entities in a cube around that
 * point, starts creepers' fuses, sets TNT minecarts alight and turns nearby TNT blocks into primed
 * TNT. When mastered it fires three rays spread horizontally. The shared ready gate comes before
 * all bursts, and the sound and finish follow them once.
 */
package com.daltario.tensura_minesura.ability.magic.faerie;

import com.daltario.tensura_minesura.registry.magic.FaerieMagics;
import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.magic.AspectualMagics;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.MinecartTNT;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Ranged fire strike. */
public class FaerieFireMagic extends BaseFaerieMagic {
    private static final float DMG = 22.0F;
    private static final double RADIUS = 3.0;

    @Override
    public int getDefaultCastTime() {
        return 30;
    }

    @Override
    public int getMasteryCastTime() {
        return 20;
    }

    @Override
    protected double getRequiredEP() {
        return 20000.0;
    }

    @Override
    protected int getCooldown() {
        return 4;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 400.0;
    }

    @Override
    protected boolean meetsRequirement(Player player) {
        // Both Faerie Lights and Fire Ball must already be mastered.
        return SkillUtils.isSkillMastered(player, FaerieMagics.FAERIE_LIGHTS.get())
                && SkillUtils.isSkillMastered(player, AspectualMagics.FIRE_BALL.get());
    }

    @Override
    public void applyCastingVisual(ManasSkillInstance instance, Player player, int heldTicks, int mode, int castTime) {
        super.applyCastingVisual(instance, player, heldTicks, mode, castTime);
        if (castTime > 1) {
            MagicCircle.castMagicCircle(0.7F, 25, MagicCircleVariant.MENTAL, player,
                    instance.getOrCreateTag(), 0.75F, Vec3.ZERO, instance, mode,
                    Pair.of(0.0, this.getMagiculeCost(player, instance, mode)));
        }
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        if (!this.ready(instance, entity, heldTicks, mode)) {
            return;
        }
        ServerLevel level = (ServerLevel) entity.level();
        boolean mastered = instance.isMastered(entity);
        Vec3 look = entity.getLookAngle();

        // Mastery fires three bursts in a 20° fan instead of one.
        int[] fan = mastered ? new int[]{-10, 0, 10} : new int[]{0};
        for (int deg : fan) {
            // yRot turns the look vector about the vertical axis, so the spread is horizontal and
            // the pitch is kept. The values -10, 0 and 10 degrees give the three aim lines.
            Vec3 dir = look.yRot((float) Math.toRadians(deg)).normalize();
            // Bursts are independent. An entity where two bursts overlap is damaged once by each,
            // because every hit clears its hit cooldown.
            this.burst(level, entity, instance, mode, this.aimAlong(entity, dir));
        }
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), TensuraSoundEvents.CAST_FIRE.get(),
                TensuraSkill.ABILITY_SOUND, 1.0F, 1.0F);
        this.finish(instance, entity, mode);
    }

    /** Point where the cast line meets the first block, up to 30 blocks away. */
    private Vec3 aimAlong(LivingEntity entity, Vec3 dir) {
        // The ray starts at the eyes and ignores fluids, so it passes through water and lava. If
        // no block is hit within 30 blocks, the returned location is the ray's end point, and the
        // burst goes off in mid-air there.
        BlockHitResult hit = entity.level().clip(new ClipContext(entity.getEyePosition(),
                entity.getEyePosition().add(dir.scale(30.0)), ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, entity));
        return hit.getLocation();
    }

    private void burst(ServerLevel level, LivingEntity owner, ManasSkillInstance instance, int mode, Vec3 point) {
        level.sendParticles(ParticleTypes.FLAME, point.x, point.y, point.z, 40, 1.5, 1.5, 1.5, 0.05);
        level.sendParticles(ParticleTypes.LAVA, point.x, point.y, point.z, 12, RADIUS * 0.4, 0.3, RADIUS * 0.4, 0.0);
        level.sendParticles(ParticleTypes.SMALL_FLAME, point.x, point.y, point.z, 30, 1.5, 1.5, 1.5, 0.02);

        AABB box = new AABB(point.x - RADIUS, point.y - RADIUS, point.z - RADIUS,
                point.x + RADIUS, point.y + RADIUS, point.z + RADIUS);
        // No distance filter is applied, so the whole 6-block cube around the point is affected,
        // corners included.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, box,
                x -> x != owner && !x.isAlliedTo(owner))) {
            target.igniteForSeconds(5.0F);
            int invulnerable = target.invulnerableTime;
            // Zeroing the hit cooldown lets each burst land its 22 damage even right after another
            // hit; the saved value is put back afterwards.
            target.invulnerableTime = 0;
            target.hurt(this.createSource(instance, owner, TensuraDamageTypes.FIRE_ELEMENTAL, mode), DMG);
            target.invulnerableTime = invulnerable;
            // Creepers in the burst have their fuse started; the isIgnited check skips ones that
            // are already lit.
            if (target instanceof Creeper creeper && !creeper.isIgnited()) {
                creeper.ignite();
            }
        }
        // Ignite TNT minecarts caught in the burst.
        for (MinecartTNT cart : level.getEntitiesOfClass(MinecartTNT.class, box)) {
            cart.igniteForSeconds(1.0F);
        }
        // Turn nearby TNT blocks into primed TNT.
        BlockPos center = BlockPos.containing(point);
        // TNT blocks are searched in a 5x5x5 block cube around the block that contains the burst
        // point.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-2, -2, -2), center.offset(2, 2, 2))) {
            if (level.getBlockState(pos).is(Blocks.TNT)) {
                // The TNT block is removed and replaced by a primed TNT entity at its centre. The
                // TNT is credited to the caster only when the caster is a player.
                level.removeBlock(pos, false);
                PrimedTnt tnt = new PrimedTnt(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                        owner instanceof Player player ? player : null);
                level.addFreshEntity(tnt);
            }
        }
    }
}
