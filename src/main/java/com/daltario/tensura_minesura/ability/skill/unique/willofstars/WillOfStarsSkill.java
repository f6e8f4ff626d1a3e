/*
 * Implements a unique skill whose effects come from attribute modifiers, particles and two keyed
 * abilities. Every server tick it keeps passive cost and light modifiers on the holder and adds or
 * removes night bonuses based on the world's day time. Toggling adds presence sense and chant
 * speed. Mode 0 (nova) fires on key press and hits non-allied entities around the player. Mode 1
 * (starfall) unlocks at 500 mastery: onHeld charges for up to 60 ticks with an action-bar meter,
 * and onRelease fires a ring of light arrows. onForgetSkill strips the modifiers by the same fixed
 * ids used to add them.
 */
package com.daltario.tensura_minesura.ability.skill.unique.willofstars;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.projectile.LightArrowProjectile;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.AttributeHelper;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class WillOfStarsSkill extends Skill {
    /**
     * Fixed modifier ids. The same id is used to add and to remove each modifier, and the add
     * helpers skip an id already present, so each attribute carries at most one copy.
     */
    private static final ResourceLocation NIGHT_ATTACK = id("wos_night_attack");
    private static final ResourceLocation NIGHT_ARMOR = id("wos_night_armor");
    private static final ResourceLocation NIGHT_SPEED = id("wos_night_speed");
    private static final ResourceLocation NIGHT_MAGICULE = id("wos_night_magicule");
    private static final ResourceLocation NIGHT_AURA = id("wos_night_aura");
    private static final ResourceLocation VESSEL_COST = id("wos_vessel_cost");
    private static final ResourceLocation VESSEL_LIGHT = id("wos_vessel_light");
    private static final ResourceLocation STARGAZE_CHANT = id("wos_stargaze_chant");
    /**
     * Mastery needed before mode 1 can be selected, held or released.
     */
    private static final int STARFALL_MASTERY_THRESHOLD = 500;

    /**
     * Nova values: damage and cooldown switch to the mastered column when the instance is
     * mastered; debuffs last 160 ticks, which is 8 seconds at 20 ticks per second.
     */
    private static final float NOVA_DMG = 50.0f;
    private static final float NOVA_DMG_MASTERED = 100.0f;
    private static final int NOVA_CD = 8;
    private static final int NOVA_CD_MASTERED = 4;
    private static final int NOVA_DEBUFF_TICKS = 160;
    private static final double NOVA_RADIUS = 6.0;
    private static final double NOVA_COST = 500.0;

    /**
     * Starfall values: 60 held ticks is a full charge; the arrow count scales from 3 up to 12, or
     * up to 20 when mastered.
     */
    private static final int STARFALL_MAX_HOLD = 60;
    private static final double STARFALL_RANGE = 20.0;
    private static final double STARFALL_CAST_COST = 350.0;
    private static final int STARFALL_ARROWS_MIN = 3;
    private static final int STARFALL_ARROWS_MAX = 12;
    private static final int STARFALL_ARROWS_MAX_M = 20;
    private static final float STARFALL_DAMAGE = 10.0f;
    private static final float STARFALL_DAMAGE_MASTERED = 17.0f;
    private static final double STARFALL_SPREAD = 2.0;
    private static final int STARFALL_CD = 8;
    private static final int STARFALL_CD_MASTERED = 4;

    /**
     * All ids share the tensura_minesura namespace.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", path);
    }

    public WillOfStarsSkill() {
        super(Skill.SkillType.UNIQUE);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        // Server side only; the 2.0 presence sense added here matches the amount removed in
        // onToggleOff and onForgetSkill.
        if (entity.level().isClientSide()) return;
        AttributeHelper.addPresenceSense(entity, 2.0);
        // addMod skips an existing id, so toggling on twice does not stack chant speed.
        addMod(entity, TensuraAttributes.CHANT_SPEED, STARGAZE_CHANT, 2.0, AttributeModifier.Operation.ADD_VALUE);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide()) return;
        AttributeHelper.removePresenceSense(entity, 2.0);
        removeMod(entity, TensuraAttributes.CHANT_SPEED, STARGAZE_CHANT);
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // canTick returns true, so this runs every tick; the two passive modifiers are re-checked
        // here but only added once, because addMod skips ids already present.
        if (entity.level().isClientSide()) return;

        addMod(entity, TensuraAttributes.MAGIC_COST_MULTIPLIER, VESSEL_COST, -0.5, AttributeModifier.Operation.ADD_VALUE);
        addMod(entity, TensuraAttributes.LIGHT_BOOST, VESSEL_LIGHT, 0.5, AttributeModifier.Operation.ADD_VALUE);

        // Dimensions with fixed time never count as night. Otherwise the time of day is taken mod
        // 24000: day time 37500 gives 13500, which is night, while 30000 gives 6000, which is day.
        boolean night = !entity.level().dimensionType().hasFixedTime()
                && (entity.level().getDayTime() % 24000L) >= 13000L;
        if (night) {
            setNightMod(entity, Attributes.ATTACK_DAMAGE, NIGHT_ATTACK, 20.0, AttributeModifier.Operation.ADD_VALUE);
            setNightMod(entity, Attributes.ARMOR, NIGHT_ARMOR, 10.0, AttributeModifier.Operation.ADD_VALUE);
            setNightMod(entity, Attributes.MOVEMENT_SPEED, NIGHT_SPEED, 0.1, AttributeModifier.Operation.ADD_VALUE);
            // ADD_MULTIPLIED_TOTAL with 1.0 multiplies the final gain by 2.
            setNightMod(entity, TensuraAttributes.MAGICULE_GAIN, NIGHT_MAGICULE, 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            setNightMod(entity, TensuraAttributes.AURA_GAIN, NIGHT_AURA, 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        } else {
            // During the day this removal runs every tick, so the bonuses drop on the first
            // non-night tick.
            removeNightMods(entity);
        }

        if (entity.level() instanceof ServerLevel serverLevel) {
            // Every other night tick, the orbit angle advances 14 degrees per tick (tick 10 gives
            // 140°). END_ROD and GLOW sit on opposite sides of a 1-block circle, with a spark 90°
            // ahead at radius 0.7. The height climbs from 0.1 to 1.71 over each 24-tick cycle.
            if (night && entity.tickCount % 2 == 0) {
                double ang = Math.toRadians((entity.tickCount * 14) % 360);
                double r = 1.0;
                double yo = 0.1 + ((entity.tickCount % 24) * 0.07);
                serverLevel.sendParticles(ParticleTypes.END_ROD,
                        entity.getX() + Math.cos(ang) * r, entity.getY() + yo, entity.getZ() + Math.sin(ang) * r,
                        2, 0.03, 0.03, 0.03, 0.01);
                serverLevel.sendParticles(ParticleTypes.GLOW,
                        entity.getX() + Math.cos(ang + Math.PI) * r, entity.getY() + yo, entity.getZ() + Math.sin(ang + Math.PI) * r,
                        2, 0.03, 0.03, 0.03, 0.01);
                serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                        entity.getX() + Math.cos(ang + Math.PI / 2) * (r * 0.7), entity.getY() + yo + 0.3, entity.getZ() + Math.sin(ang + Math.PI / 2) * (r * 0.7),
                        1, 0.02, 0.02, 0.02, 0.005);
            }
            // While toggled, a small halo is drawn above the head every 8 ticks.
            if (instance.isToggled() && entity.tickCount % 8 == 0) {
                serverLevel.sendParticles(ParticleTypes.GLOW,
                        entity.getX(), entity.getY() + entity.getEyeHeight() + 0.35, entity.getZ(),
                        2, 0.35, 0.15, 0.35, 0.005);
                serverLevel.sendParticles(ParticleTypes.ENCHANT,
                        entity.getX(), entity.getY() + entity.getEyeHeight() + 0.2, entity.getZ(),
                        3, 0.3, 0.3, 0.3, 0.01);
            }
        }
    }

    /**
     * Besides the five night modifiers, the magicule and aura ids are also cleared from the max
     * magicule and max aura attributes.
     */
    private void removeNightMods(LivingEntity entity) {
        removeMod(entity, Attributes.ATTACK_DAMAGE, NIGHT_ATTACK);
        removeMod(entity, Attributes.ARMOR, NIGHT_ARMOR);
        removeMod(entity, Attributes.MOVEMENT_SPEED, NIGHT_SPEED);
        removeMod(entity, TensuraAttributes.MAGICULE_GAIN, NIGHT_MAGICULE);
        removeMod(entity, TensuraAttributes.AURA_GAIN, NIGHT_AURA);
        removeMod(entity, TensuraAttributes.MAX_MAGICULE, NIGHT_MAGICULE);
        removeMod(entity, TensuraAttributes.MAX_AURA, NIGHT_AURA);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        // Mode 0 is nova and mode 1 is starfall.
        return 2;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Below the mastery threshold cycling always lands on 0. Above it, the two modes alternate
        // whichever direction is requested.
        if (instance.getMastery() < STARFALL_MASTERY_THRESHOLD) return 0;
        return mode == 0 ? 1 : 0;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Any mode other than 1 gets the nova id.
        return mode == 1 ? "will_of_stars.starfall" : "will_of_stars.nova";
    }

    @Override
    public int getMaxHeldTime(ManasSkillInstance instance, LivingEntity entity) {
        return STARFALL_MAX_HOLD;
    }

    @Override
    public boolean shouldTriggerReleaseOnHeldInterrupt(ManasSkillInstance instance, LivingEntity entity, int key, int mode) {
        // An interrupted hold in starfall mode still goes through onRelease, which keeps its own
        // 15-tick minimum.
        return mode == 1;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Only nova is handled on press; starfall works through onHeld and onRelease.
        if (mode != 0) return;
        if (entity.level().isClientSide()) return;
        if (!(entity instanceof Player player)) return;
        if (instance.onCoolDown(mode)) return;
        // A positive result aborts the cast. The cooldown and other guards run first, so a failed
        // cast returns before the energy check is reached.
        if (EnergyHelper.isOutOfMagiculeConsuming(player, NOVA_COST) > 0) return;

        boolean mastered = instance.isMastered(player);
        float damage = mastered ? NOVA_DMG_MASTERED : NOVA_DMG;
        DamageSource lightDamage = this.createSource(instance, player, TensuraDamageTypes.LIGHT_ELEMENTAL, mode);

        // The bounding box inflated by the radius is a cube, so the distance filter trims it to a
        // 6-block sphere. The caster and allies are excluded.
        List<LivingEntity> targets = player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(NOVA_RADIUS),
                candidate -> candidate != player
                        && !candidate.isAlliedTo(player)
                        && candidate.distanceTo(player) <= NOVA_RADIUS);
        for (LivingEntity target : targets) {
            // Credits the damage to the player before hurting the target.
            target.setLastHurtByPlayer(player);
            target.hurt(lightDamage, damage);
            target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, NOVA_DEBUFF_TICKS, 0));
            // Amplifier 1 means Slowness II; blindness and nausea are level I.
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, NOVA_DEBUFF_TICKS, 1));
            target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, NOVA_DEBUFF_TICKS, 0));
        }

        if (player.level() instanceof ServerLevel serverLevel) {
            double cx = player.getX();
            double cy = player.getY() + 1.0;
            double cz = player.getZ();

            // Flash central muito brilhante
            serverLevel.sendParticles(ParticleTypes.FLASH, cx, cy, cz, 4, 0, 0, 0, 0);
            // Esfera de partículas explodindo outward
            serverLevel.sendParticles(ParticleTypes.END_ROD, cx, cy, cz,
                    150, NOVA_RADIUS, 1.0, NOVA_RADIUS, 0.2);
            serverLevel.sendParticles(ParticleTypes.GLOW, cx, cy, cz,
                    100, NOVA_RADIUS, 0.8, NOVA_RADIUS, 0.15);
            // Anel de energia no chão
            int ringPoints = 80;
            // 80 ring points spaced 4.5° apart. With a count of 0, sendParticles uses the offsets
            // as a motion direction, so each particle flies outward along its angle and sparks
            // travel 1.2 times faster.
            for (int i = 0; i < ringPoints; i++) {
                double angle = 2.0 * Math.PI * i / ringPoints;
                double vx = Math.cos(angle) * 1.4;
                double vz = Math.sin(angle) * 1.4;
                serverLevel.sendParticles(ParticleTypes.END_ROD, cx, cy - 0.5, cz, 0, vx, 0.02, vz, 1.0);
                serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, cx, cy - 0.4, cz, 0, vx * 1.2, 0, vz * 1.2, 1.0);
            }
            // Sons em camadas
            serverLevel.playSound(null, player.blockPosition(),
                    SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.5f, 1.2f);
            serverLevel.playSound(null, player.blockPosition(),
                    SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0f, 1.8f);
            serverLevel.playSound(null, player.blockPosition(),
                    SoundEvents.FIREWORK_ROCKET_BLAST, SoundSource.PLAYERS, 1.0f, 1.4f);
        }

        // Cooldown and mastery gain happen only after a cast completes.
        instance.setCoolDown(mastered ? NOVA_CD_MASTERED : NOVA_CD, mode);
        instance.addMasteryPoint(player);
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Every guard failure returns false; true is returned only after a charging tick has been
        // drawn.
        if (mode != 1 || entity.level().isClientSide()) return false;
        if (instance.getMastery() < STARFALL_MASTERY_THRESHOLD) return false;
        if (!(entity instanceof Player player)) return false;
        if (!(player.level() instanceof ServerLevel serverLevel)) return false;

        // The charge fraction is capped at 1: 30 ticks gives 0.5, and 90 ticks gives 1.0.
        float ratio = Math.min(1.0f, heldTicks / (float) STARFALL_MAX_HOLD);

        // Action Bar HUD
        if (heldTicks % 2 == 0) {
            int pct = (int) (ratio * 100);
            String bar = buildChargeBar(ratio);
            String label = "§b✦ Starfall";
            // The true flag shows the text on the action bar instead of in chat; it updates every
            // other tick.
            player.displayClientMessage(Component.literal(label + " §7[" + bar + "§7] §f" + pct + "%"), true);
        }

        // Aura crescente ao redor do jogador
        if (heldTicks % 2 == 0) {
            double ang = Math.toRadians((heldTicks * 25) % 360);
            // The aura radius widens from 0.8 to 1.3 with charge, and the angle turns 25° per held
            // tick.
            double r = 0.8 + ratio * 0.5;
            double eyeY = player.getY() + player.getEyeHeight();
            serverLevel.sendParticles(ParticleTypes.END_ROD,
                    player.getX() + Math.cos(ang) * r, eyeY + 0.5, player.getZ() + Math.sin(ang) * r,
                    2, 0.04, 0.04, 0.04, 0.01);
            serverLevel.sendParticles(ParticleTypes.GLOW,
                    player.getX() + Math.cos(ang + Math.PI) * r, eyeY + 0.4, player.getZ() + Math.sin(ang + Math.PI) * r,
                    2, 0.04, 0.04, 0.04, 0.01);
            // Sparks appear only after 40% charge.
            if (ratio > 0.4f) {
                serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                        player.getX() + Math.cos(ang + Math.PI / 2) * (r * 0.6), eyeY + 0.6, player.getZ() + Math.sin(ang + Math.PI / 2) * (r * 0.6),
                        1, 0.02, 0.02, 0.02, 0.005);
            }
            // At full charge, a flash and chime play every 10 held ticks as a ready signal.
            if (ratio >= 1.0f && heldTicks % 10 == 0) {
                serverLevel.sendParticles(ParticleTypes.FLASH,
                        player.getX(), eyeY + 0.5, player.getZ(), 1, 0, 0, 0, 0);
                serverLevel.playSound(null, player.blockPosition(),
                        SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.5f, 1.8f);
            }
        }
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        if (mode != 1 || entity.level().isClientSide()) return;
        if (instance.getMastery() < STARFALL_MASTERY_THRESHOLD) return;
        if (!(entity instanceof Player player)) return;
        if (!(player.level() instanceof ServerLevel serverLevel)) return;
        // Holds under 15 ticks release nothing and spend no magicules, start no cooldown and earn
        // no mastery.
        if (heldTicks < 15) return;
        if (EnergyHelper.isOutOfMagiculeConsuming(player, STARFALL_CAST_COST) > 0) return;

        // Aims at the entity in view within 20 blocks. Otherwise it aims at the block hit by the
        // view ray, raised 0.5.
        LivingEntity targetEntity = ObjectSelectionHelper.getTargetingEntity(player, STARFALL_RANGE, false, true);
        Vec3 targetPos;
        if (targetEntity != null) {
            targetPos = targetEntity.getEyePosition();
        } else {
            BlockHitResult hit = ObjectSelectionHelper.getPlayerPOVHitResult(serverLevel, player, ClipContext.Fluid.NONE, STARFALL_RANGE);
            targetPos = hit.getLocation().add(0.0, 0.5, 0.0);
        }

        boolean mastered = instance.isMastered(player);
        float ratio = Math.min(1.0f, heldTicks / (float) STARFALL_MAX_HOLD);
        int maxArrows = mastered ? STARFALL_ARROWS_MAX_M : STARFALL_ARROWS_MAX;
        // Integer truncation of the scaled extra count: unmastered at 30 ticks gives 3 + (int)(9 ×
        // 0.5) = 7; mastered at full charge gives 3 + 17 = 20.
        int arrowCount = STARFALL_ARROWS_MIN + (int) ((maxArrows - STARFALL_ARROWS_MIN) * ratio);
        // Keeps the count at no fewer than 3 arrows.
        arrowCount = Math.max(STARFALL_ARROWS_MIN, arrowCount);
        float damage = mastered ? STARFALL_DAMAGE_MASTERED : STARFALL_DAMAGE;

        float xRot = player.getXRot();
        float yRot = player.getYRot();
        // Integer division, so some counts leave a gap in the circle: 7 arrows give a 51° step,
        // which covers 357°, while 20 arrows give exactly 18°.
        int angleStep = 360 / arrowCount;

        for (int i = 0; i < arrowCount; ++i) {
            // Each arrow's angle is shifted back by half a step. A 2-block upward vector is spun
            // around the z axis by that angle to form a circle. It is then pitched and yawed by
            // the player's rotation, negated and converted to radians, so the circle faces the
            // look direction.
            float angle = ((float) (i * angleStep) - (float) (angleStep) / 2.0f) * 3.1415927f / 180.0f;
            Vec3 offset = new Vec3(0.0, STARFALL_SPREAD, 0.0).zRot(angle).xRot(-xRot * 3.1415927f / 180.0f).yRot(-yRot * 3.1415927f / 180.0f);
            Vec3 shootPos = player.getEyePosition().add(offset);
            LightArrowProjectile arrow = new LightArrowProjectile(serverLevel, player);
            arrow.setSpeed(2.0f);
            arrow.setPos(shootPos.x, shootPos.y, shootPos.z);
            // Each arrow aims from its own spawn point at the target, so the ring converges on one
            // spot.
            arrow.shootFromRot(targetPos.subtract(shootPos).normalize());
            arrow.setLife(65);
            arrow.setDamage(damage);
            arrow.setPiercingBlock(true);
            // Skipping invulnerability frames lets several arrows of one volley damage the same
            // target.
            arrow.setIgnoreInvulnerabilityOnHit(true);
            arrow.setSkill(player, instance, this, mode);
            serverLevel.addFreshEntity(arrow);
        }

        // FX de disparo
        double ex = player.getX();
        double ey = player.getY() + player.getEyeHeight() + 0.4;
        double ez = player.getZ();
        // The effects scale with the volley: 12 arrows give 48 END_ROD particles, 24 GLOW
        // particles and 5 flashes.
        int fxCount = arrowCount * 4;
        serverLevel.sendParticles(ParticleTypes.FLASH,
                ex, ey, ez, 1 + arrowCount / 3, 0, 0, 0, 0);
        serverLevel.sendParticles(ParticleTypes.END_ROD,
                ex, ey, ez, fxCount, 0.6, 0.4, 0.6, 0.15);
        serverLevel.sendParticles(ParticleTypes.GLOW,
                ex, ey, ez, fxCount / 2, 0.5, 0.3, 0.5, 0.08);
        serverLevel.playSound(null, player.blockPosition(),
                TensuraSoundEvents.CAST_LIGHT.get(), SoundSource.PLAYERS, 1.0f, 1.1f);
        serverLevel.playSound(null, player.blockPosition(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8f, 1.6f);

        // The cooldown and mastery point are applied only after the arrows have spawned.
        instance.setCoolDown(mastered ? STARFALL_CD_MASTERED : STARFALL_CD, mode);
        instance.addMasteryPoint(player);
    }

    private static String buildChargeBar(float ratio) {
        // The bar has 20 segments. Those below the filled index use the charge color, and the rest
        // switch to dark gray (§8). Ratio 0.5 gives 10 aqua segments then 10 gray. Ratio 1.0 gives
        // filled 20, so no switch happens and all 20 are green.
        int filled = (int) (ratio * 20);
        StringBuilder sb = new StringBuilder();
        String fillColor = ratio >= 1.0f ? "§a" : ratio >= 0.5f ? "§b" : "§3";
        sb.append(fillColor);
        for (int i = 0; i < 20; i++) {
            if (i == filled) sb.append("§8");
            sb.append("|");
        }
        return sb.toString();
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // super runs first. Modifier cleanup is server side only, mirroring where the modifiers
        // are added.
        super.onForgetSkill(instance, entity);
        if (entity.level().isClientSide()) return;
        this.removeNightMods(entity);
        removeMod(entity, TensuraAttributes.MAGIC_COST_MULTIPLIER, VESSEL_COST);
        removeMod(entity, TensuraAttributes.LIGHT_BOOST, VESSEL_LIGHT);
        removeMod(entity, TensuraAttributes.CHANT_SPEED, STARGAZE_CHANT);
        AttributeHelper.removePresenceSense(entity, 2.0);
    }

    /**
     * Adds a permanent modifier only when its id is absent. Per-tick calls therefore add it once,
     * and a changed value here does not replace a modifier the entity already carries.
     */
    private static void addMod(LivingEntity entity,
                               Holder<Attribute> attr,
                               ResourceLocation id,
                               double value,
                               AttributeModifier.Operation op) {
        AttributeInstance inst = entity.getAttribute(attr);
        if (inst == null) return;
        if (inst.getModifier(id) == null) {
            inst.addOrReplacePermanentModifier(new AttributeModifier(id, value, op));
        }
    }

    /**
     * Same add-if-absent logic as addMod, used for the night bonuses that removeNightMods strips
     * at day.
     */
    private static void setNightMod(LivingEntity entity,
                                    Holder<Attribute> attr,
                                    ResourceLocation id,
                                    double value,
                                    AttributeModifier.Operation op) {
        AttributeInstance inst = entity.getAttribute(attr);
        if (inst == null) return;
        if (inst.getModifier(id) == null) {
            inst.addOrReplacePermanentModifier(new AttributeModifier(id, value, op));
        }
    }

    /**
     * Entities without the attribute are skipped.
     */
    private static void removeMod(LivingEntity entity, Holder<Attribute> attr, ResourceLocation id) {
        AttributeInstance inst = entity.getAttribute(attr);
        if (inst != null) inst.removeModifier(id);
    }
}
