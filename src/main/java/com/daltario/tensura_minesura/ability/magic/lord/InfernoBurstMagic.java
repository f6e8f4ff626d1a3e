/*
 * Implements a held fireball spell. A press spawns a motionless fireball entity just in front of
 * the caster. Holding raises a charge counter every few ticks and rescales the ball's speed,
 * damage, blast radius and size. Release either discards the ball or launches it along the look
 * direction. The three key callbacks share state through the skill instance's tag: BulletID links
 * them to the live entity, and PowerScale stores the charge in tenths. onDamageEntity adds
 * ignition and a second burn hit to qualifying damage, and every tuning value is read from
 * LordMagicsConfig at call time.
 */
package com.daltario.tensura_minesura.ability.magic.lord;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.projectile.magic.AuraBulletProjectile;
import io.github.manasmods.tensura.registry.magic.SpiritualMagics;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Magia de Lord — Inferno Burst.
 * Explosão infernal segurável. Clicar cria uma bola de fogo viva perto do caster.
 * Segurar o botão vai carregando o power-scale, deixando a bola maior, mais rápida e
 * com mais dano de fogo. Soltar o botão arremessa a bola carregada na direcção do olhar.
 *
 * Dano custom (onDamageEntity): hits AURA_BULLET ou FIRE_ELEMENTAL incendeiam o alvo e
 * aplicam de novo uma fração do dano como BURN.
 */
public class InfernoBurstMagic extends BaseLordMagic {

    /** Reentrância: o dano extra passa por hurt() e dispara onDamageEntity outra vez. */
    private boolean burning = false;

    /**
     * Registers the spell under the flame element with the base class.
     */
    public InfernoBurstMagic() {
        super(Element.FLAME);
    }

    /**
     * Acquisition needs all three listed spiritual magics mastered; the newEP argument plays no
     * part in the decision.
     */
    @Override
    public boolean checkAcquiringRequirement(Player player, double newEP) {
        return SkillUtils.isSkillMastered(player, SpiritualMagics.FIRE_BOLT.get())
                && SkillUtils.isSkillMastered(player, SpiritualMagics.HELLFIRE.get())
                && SkillUtils.isSkillMastered(player, SpiritualMagics.FLARE_CIRCLE.get());
    }

    /**
     * Casting draws no aura, so magicules are the only energy this spell charges.
     */
    @Override
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int modeID) {
        return 0;
    }

    /**
     * Read from config on every call; release checks the caster's energy against this same value.
     */
    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int modeID) {
        return LordMagicsConfig.INFERNO_MAGICULE_COST.get();
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int modeID) {
        Level level = entity.level();
        if (level.isClientSide) {
            return;
        }
        // getInt yields 0 for a missing key, so a BulletID of 0 means no fireball is being
        // tracked.
        CompoundTag tag = instance.getOrCreateTag();

        // Garante que não há bola antiga pendurada.
        int oldId = tag.getInt("BulletID");
        // Without this, a second press before release would leave the earlier ball alive with no
        // tag pointing to it.
        if (oldId != 0) {
            Entity old = level.getEntity(oldId);
            if (old != null) {
                old.discard();
            }
        }

        AuraBulletProjectile bullet = new AuraBulletProjectile(level, entity);
        bullet.noPhysics = true; // parada até ao release
        bullet.setSpeed(1.0F);
        bullet.setSize(0.5F);
        bullet.setElement(Element.FLAME);
        bullet.setColor(0xFF6A00);
        bullet.setBurnTicks(100);
        // These starting radii equal the level-1 value that onHeld computes, 1.5.
        bullet.setExplosionRadius(1.5F);
        bullet.setHitRadius(1.5F);
        bullet.setSkill(entity, instance, this, modeID);
        bullet.setNoGravity(true);
        // Uses the same placement helper that onHeld calls every tick, so the ball starts exactly
        // where it will be held.
        bullet.setPos(this.bulletPos(entity, bullet));
        level.addFreshEntity(bullet);

        // onHeld and onRelease read the entity id and the zeroed charge; markDirty flags the
        // changed tag.
        tag.putInt("BulletID", bullet.getId());
        tag.putInt("PowerScale", 0);
        instance.markDirty();
    }

    /**
     * Places the ball at eye height, pushed out along the look vector by half the caster's width
     * plus the ball's own width, so it sits just outside the caster. Example: a caster width of
     * 0.6 and a ball width of 0.5 give an offset of 0.8 blocks.
     */
    private Vec3 bulletPos(LivingEntity entity, AuraBulletProjectile bullet) {
        Vec3 look = entity.getLookAngle();
        double offset = entity.getBbWidth() / 2.0 + bullet.getBbWidth();
        return new Vec3(entity.getX() + look.x * offset, entity.getEyeY() + look.y * offset,
                entity.getZ() + look.z * offset);
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int modeID) {
        CompoundTag tag = instance.getOrCreateTag();
        int bulletId = tag.getInt("BulletID");
        // With no tracked ball, for example after a release, the hold ends by returning false.
        if (bulletId == 0) {
            return false;
        }
        Level level = entity.level();
        // If the ball is gone, the stale id is cleared so later calls stop looking it up.
        if (!(level.getEntity(bulletId) instanceof AuraBulletProjectile bullet)) {
            tag.putInt("BulletID", 0);
            instance.markDirty();
            return false;
        }

        // Mastery raises the charge cap and also shortens the ticks needed per step.
        boolean mastered = instance.isMastered(entity);
        int maxMultiplier = mastered
                ? LordMagicsConfig.INFERNO_MAX_MULTIPLIER_MASTERED.get()
                : LordMagicsConfig.INFERNO_MAX_MULTIPLIER.get();
        int ticksPerStep = mastered
                ? LordMagicsConfig.INFERNO_TICKS_PER_STEP_MASTERED.get()
                : LordMagicsConfig.INFERNO_TICKS_PER_STEP.get();

        int powerScale = tag.getInt("PowerScale");
        // Adds one step of 0.1 power-scale every ticksPerStep held ticks, capped at maxMultiplier
        // levels of 10 steps each. With the unmastered defaults of 3 ticks and 15 levels, the cap
        // is 150, reached after 450 held ticks. A heldTicks of 0 never counts.
        if (heldTicks > 0 && heldTicks % ticksPerStep == 0 && powerScale < maxMultiplier * 10) {
            powerScale += 1;
            tag.putInt("PowerScale", powerScale);
            instance.markDirty();
        }

        // Example: a PowerScale of 27 gives scaleD 2.7 and lvl 2.
        double scaleD = powerScale / 10.0;
        int lvl = (int) scaleD; // níveis inteiros de carga
        // Below level 1, speed and damage keep their earlier values. At lvl 3 with base damage 40,
        // speed is 1.2 and damage is 120; speed stops rising at the 2.0 cap from lvl 5.
        if (lvl >= 1) {
            bullet.setSpeed(Math.min(0.4F * lvl, 2.0F));
            bullet.setDamage(LordMagicsConfig.INFERNO_BASE_DAMAGE.get().floatValue() * lvl);
        }
        // O raio cresce por nível inteiro; o tamanho cresce com o power-scale contínuo.
        float explodeR = 1.5F + Math.max(0, lvl - 1) * 0.8F;
        // Example: lvl 1 keeps 1.5, lvl 3 gives 1.5 + 2 × 0.8 = 3.1, and the unmastered cap of lvl
        // 15 gives 12.7. The hit radius always follows the blast radius.
        bullet.setExplosionRadius(explodeR);
        bullet.setHitRadius(explodeR);
        // Size is 0.5 with no charge, 0.77 at scaleD 2.7 and 2.0 at 15.0.
        bullet.setSize(0.5F + 0.1F * (float) scaleD);

        // The lifetime extension, the repositioning and the particles run only on the server side.
        if (!level.isClientSide) {
            bullet.setLife(bullet.getAge() + 100); // nunca expira enquanto segura
            // Repositioned every held tick, so the ball follows the caster's aim until release.
            bullet.setPos(this.bulletPos(entity, bullet));

            // Particles appear at the caster's eyes only once the first full level is reached.
            if (level instanceof ServerLevel sl && lvl >= 1) {
                sl.sendParticles(ParticleTypes.FLAME, entity.getX(), entity.getEyeY(),
                        entity.getZ(), 3, 0.2, 0.2, 0.2, 0.02);
                sl.sendParticles(ParticleTypes.LAVA, entity.getX(), entity.getEyeY(),
                        entity.getZ(), 1, 0.2, 0.2, 0.2, 0.0);
            }
        }

        // The true flag sends the current power-scale, for example 2.7, to the action bar.
        if (entity instanceof Player p) {
            p.displayClientMessage(
                    Component.translatable("tensura.skill.power_scale", scaleD)
                            .withStyle(ChatFormatting.GOLD),
                    true);
        }
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks,
            int keyNumber, int modeID) {
        CompoundTag tag = instance.getOrCreateTag();
        int bulletId = tag.getInt("BulletID");
        int powerScale = tag.getInt("PowerScale");
        // Reseta a carga pra próxima (mesmo se nada for disparado).
        tag.putInt("BulletID", 0);
        tag.putInt("PowerScale", 0);
        instance.markDirty();

        // Either nothing was spawned or the ball was already lost; the tag reset above still
        // applies.
        if (bulletId == 0) {
            return;
        }
        Level level = entity.level();
        if (level.isClientSide) {
            return;
        }
        if (!(level.getEntity(bulletId) instanceof AuraBulletProjectile bullet)) {
            return;
        }

        // Integer division matches the int cast in onHeld: a PowerScale of 29 is lvl 2, and 9 is
        // lvl 0.
        int lvl = powerScale / 10;
        if (lvl < 1) {
            // Tap curto (não atingiu o primeiro nível): cancela sem custo.
            bullet.discard();
            return;
        }

        // Energy is checked only once the charge is known to fire. If the check fails, the ball is
        // discarded and no cooldown starts.
        if (EnergyHelper.isOutOfEnergy(entity, 0,
                LordMagicsConfig.INFERNO_MAGICULE_COST.get())) {
            bullet.discard();
            return;
        }

        entity.swing(InteractionHand.MAIN_HAND, true);
        bullet.noPhysics = false; // liberta para voar
        // The launch follows the caster's look vector at release, using the speed and damage that
        // onHeld set last.
        bullet.shootFromRot(entity.getLookAngle());

        // Only charges of level 2 or more earn mastery, so repeated level-1 shots give none.
        if (lvl >= 2) {
            instance.addMasteryPoint(entity);
        }
        // The cooldown starts only on a real launch; cancelled taps and energy failures skip it.
        instance.setCoolDown(LordMagicsConfig.INFERNO_COOLDOWN.get(), modeID);

        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.FIRECHARGE_USE, TensuraSkill.ABILITY_SOUND, 1.2F, 0.8F);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.BLAZE_SHOOT, TensuraSkill.ABILITY_SOUND, 1.0F, 0.7F);
    }

    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner,
            LivingEntity target, DamageSource damageSource, Changeable<Float> damageAmount) {
        // Outside the owner's skill slot, the hit passes through unchanged.
        if (!this.isInSlot(owner)) {
            return true;
        }

        // Hit da bola (ou dano de fogo elemental): incendeia e aplica uma fração do dano como queimadura.
        if ((damageSource.is(TensuraDamageTypes.AURA_BULLET)
                || damageSource.is(TensuraDamageTypes.FIRE_ELEMENTAL)) && !this.burning) {
            // Reached for any aura-bullet or fire-elemental hit by the owner, not only this
            // spell's ball. The target then burns for the configured number of seconds.
            target.igniteForSeconds(LordMagicsConfig.INFERNO_FIRE_SECONDS.get());
            this.burning = true;
            // The target's invulnerability window from the hit being processed would absorb the
            // extra hit, so it is zeroed for the burn and restored right after.
            int inv = target.invulnerableTime;
            target.invulnerableTime = 0;
            // The burn is a fraction of the current damage value: a 120 hit with multiplier 0.2
            // adds 24 burn damage.
            target.hurt(createSource(instance, owner, TensuraDamageTypes.BURN, 0),
                    damageAmount.get() * LordMagicsConfig.INFERNO_BURN_DAMAGE_MULTIPLIER.get().floatValue());
            target.invulnerableTime = inv;
            this.burning = false;
        }
        return true;
    }
}
