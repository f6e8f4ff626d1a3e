package com.daltario.tensura_minesura.ability.magic.holy;

import com.daltario.tensura_minesura.event.HolyMagicHandler;
import com.daltario.tensura_minesura.registry.effect.ModEffects;
import com.daltario.tensura_minesura.registry.magic.HolyMagics;
import com.daltario.tensura_minesura.registry.sound.ModSounds;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.effect.EffectStorage;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Empyrean Judgment — the pinnacle of the Holy line.
 *
 * <p>Every enemy around the caster is caged and bound, allies are fully healed and shielded, and a
 * second later a column of light falls and deals divine execution to all enemies within range.</p>
 */
public class EmpyreanJudgmentMagic extends BaseHolyMagic {

    private static final double RADIUS = 18.0D;
    private static final float DMG = 250.0F;
    private static final float SPIRIT_DMG = 120.0F;

    @Override
    public int getDefaultCastTime() {
        return 60;
    }

    @Override
    public int getMasteryCastTime() {
        return 24;
    }

    @Override
    protected double getRequiredEP() {
        return 2_500_000;
    }

    @Override
    protected int getCooldown() {
        return 120;
    }

    @Override
    protected @Nullable ManasSkill getPrerequisite() {
        return HolyMagics.GRAND_BENEDICTION.get();
    }

    @Override
    public double getMagiculeCost(LivingEntity livingEntity, ManasSkillInstance instance, int keyNumber) {
        return 10000;
    }

    @Override
    protected void applyCastingVisual(ManasSkillInstance instance, Player entity, int chargeTicks, int keyNumber, int castTime) {
        super.applyCastingVisual(instance, entity, chargeTicks, keyNumber, castTime);
        if (castTime > 1) this.holyCircle(instance, entity, keyNumber, 1.1F);
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int castingTicks, int keyNumber, int mode) {
        if (!this.ready(instance, entity, castingTicks, mode)) return;
        ServerLevel level = (ServerLevel) entity.level();
        // The blast and the ally sphere are centred 1 block above the feet. Enemy selection is
        // not.
        Vec3 c = entity.position().add(0, 1.0D, 0);

        // The authority flash erupting at the caster — free, brief sigils at the feet and above.
        this.flashCircle(instance, entity, mode, 2.0F, new Vec3(0, -entity.getEyeHeight() + 0.05D, 0));
        this.flashCircle(instance, entity, mode, 1.2F, new Vec3(0, 1.2D, 0));

        // ---- Enemies within the radius ----
        java.util.List<LivingEntity> foes = level.getEntitiesOfClass(LivingEntity.class,
                entity.getBoundingBox().inflate(RADIUS), e -> e != entity && !e.isAlliedTo(entity));

        // Each enemy is caged, with a circle above and below it.
        for (LivingEntity t : foes) {
            // Foes come from the caster's hitbox grown by RADIUS, a box rather than the sphere
            // around c. A foe caged in a corner can therefore fall outside the later blast.
            AABB bb = t.getBoundingBox();
            // The middle of the hitbox on the horizontal axes, so both caps sit centred on the
            // target.
            double tcx = (bb.minX + bb.maxX) / 2.0D;
            double tcz = (bb.minZ + bb.maxZ) / 2.0D;
            HolyMagicHandler.cageAround(level, t, 8, 100);
            // Caps are at least 1.2 wide, otherwise hitbox width + 0.6, e.g. 1.4 → 2.0.
            float cs = (float) Math.max(1.2D, (bb.maxX - bb.minX) + 0.6D);
            // Top and bottom caps of the cage — world-rooted so they won't wander.
            this.worldCircle(instance, entity, mode, cs, new Vec3(tcx, bb.maxY + 0.25D, tcz), 100, true);
            this.worldCircle(instance, entity, mode, cs, new Vec3(tcx, bb.minY + 0.02D, tcz), 100, true);
            // Bound for five seconds.
            t.addEffect(new MobEffectInstance(ModEffects.HOLY_BIND, 100, 0, false, false, true));
        }
        // Allies in range are fully healed and given a magic barrier.
        for (LivingEntity ally : this.alliesIn(entity, c, RADIUS)) {
            // Healing by max health always refills an ally completely.
            ally.heal(ally.getMaxHealth());
            // Barrier for 300 ticks at amplifier 1.
            ally.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER), 300, 1, false, false, true));
        }

        level.playSound(null, c.x, c.y, c.z, ModSounds.HOLY_CAST.get(), TensuraSkill.ABILITY_SOUND, 2.0F, 0.7F);

        // One second later, the judgement strikes.
        HolyMagicHandler.schedule(level, 20, () -> {
            // A colossal column of heaven's light.
            for (double y = 0; y <= 26; y += 0.5D) {
                // 53 layers, from y 0 to 26 in steps of 0.5.
                level.sendParticles(ParticleTypes.END_ROD, c.x, c.y + y, c.z, 4, 4.5D, 0.2D, 4.5D, 0.01D);
            }
            level.sendParticles(ParticleTypes.FLASH, c.x, c.y + 1, c.z, 5, 1.0D, 1.0D, 1.0D, 0.0D);
            level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, c.x, c.y + 1, c.z, 220, RADIUS * 0.6D, 3.0D, RADIUS * 0.6D, 0.5D);
            level.playSound(null, c.x, c.y, c.z, ModSounds.HOLY_IMPACT.get(), TensuraSkill.ABILITY_SOUND, 2.0F, 0.8F);
            // Shake reaches 18 × 2 + 8 = 44 blocks and includes every player.
            EffectStorage.setCameraShake(level, c, RADIUS * 2.0D + 8, 0.06F, 18, p -> true);

            // A final hit bypasses resistances and barriers. Sanctity doubles 250 to 500, but not
            // the 120 spirit damage.
            holyBlast(instance, entity, c, RADIUS, mode, DMG, true, t -> {
                // Blindness lasts 8 seconds and anti-skill 10.
                t.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 160, 0));
                t.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_SKILL), 200, 0));
                // Because of the frame reset, this lands even right after the holy hit.
                spiritualHit(instance, entity, t, mode, SPIRIT_DMG);
            });
        });
        // Cooldown and mastery are applied at release, a second before the judgement strikes.
        this.finish(instance, entity, mode);
    }

}
