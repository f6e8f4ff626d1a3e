/*
 * Runs a three-mode skill on the server through the skill framework's callbacks. onTick keeps the
 * slotted owner's passives in place: a dodge attribute modifier, resistance degrade, aura
 * particles and energy regen. While the skill is toggled, onTick also refreshes protection and
 * regeneration on the owner and on allies within 20 blocks. onPressed casts the mode 0
 * heal-and-blind burst, onHeld either pulses mode 1 every fourth tick or charges mode 2 until the
 * hailstorm launches, and onRelease starts the mode 1 cooldown. The "callHeld" tag flag carries
 * state from onHeld to onRelease, so that cooldown starts only after a pulse has fired. Cooldown
 * slots 0, 1 and 2 match the mode numbers.
 */
package com.daltario.tensura_minesura.ability.skill.ultimate;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.projectile.LightArrowProjectile;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

// Mode0 Valkyrie's Rebirth (full heal + cleanse of an ally, holy AoE damage + blindness),
// held-mode1 Folkvangr's Call (holy damage column along the look direction that pulls enemies in),
// mode2 Valkyrie's Hailstorm. Passive: high melee dodge + on-hit fragility + energy regen.
// Toggled: protection/regeneration aura on allies.
public class UltimateFreyaSkill extends BaseUltimateSkill {

    public static final double EVOLVE_MP = 4500;

    /**
     * Fixed modifier id, so setAttr can tell that the dodge modifier is already present and
     * clearOwnerPassives can remove exactly that modifier.
     */
    private static final ResourceLocation DODGE = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "valkyrie_dodge");

    /**
     * Rebirth sets its cooldown on slot 0, Call on slot 1 and Hailstorm on slot 2. onPressed and
     * onHeld check those same slots.
     */
    private static final int REBIRTH_CD = 18, CALL_CD = 12, HAIL_CD = 18;

    @Override
    public int getModes(ManasSkillInstance i) { return 3; }

    @Override
    public String getModeId(ManasSkillInstance i, int m) {
        return switch (m) { case 0 -> "valkyries_rebirth"; case 1 -> "folkvangrs_call"; case 2 -> "valkyries_hailstorm"; default -> "default"; };
    }

    @Override public boolean canBeToggled(ManasSkillInstance i, LivingEntity e) { return true; }
    @Override public boolean canTick(ManasSkillInstance i, LivingEntity e) { return true; }
    @Override public double getAuraCost(LivingEntity e, ManasSkillInstance i, int m) { return 0; }
    @Override public double getMagiculeCost(LivingEntity e, ManasSkillInstance i, int m) { return 0; }

    @Override
    public boolean onEffectAdded(ManasSkillInstance i, LivingEntity e, Entity s, Changeable<MobEffectInstance> mei) {
        // Returns true, raising no objection, whenever the skill is not slotted or no effect is
        // supplied. Otherwise only confusion and hypnosis get false.
        if (!isInSlot(e) || mei.isEmpty()) return true;
        MobEffectInstance x = mei.get();
        return x.is(MobEffects.CONFUSION) || x.is(TensuraMobEffects.getReference(TensuraMobEffects.HYPNOSIS)) ? false : true;
    }

    @Override
    public void onTick(ManasSkillInstance inst, LivingEntity entity) {
        // All passive work runs on the server only, so attributes and effects are changed once per
        // tick and not mirrored on the client.
        if (entity.level().isClientSide) return;
        if (!isInSlot(entity)) {
            clearPassivesOnUnslot(inst, entity);
            return;
        }
        markPassivesApplied(inst);
        // High melee dodge (avoid).
        setAttr(entity, TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, DODGE, 0.4);
        applyResistanceDegrade(entity);
        auraDust(entity, 1.0f, 0.5f, 0.75f, 3);  // pink aura particles
        applyEnergyRegen(entity, 0.4, 0.6);
        // The dodge, degrade, particle and regen steps above run every tick the skill is slotted,
        // whether or not it is toggled.
        if (!inst.isToggled()) return;  // protection aura on allies when toggled on
        // The predicate includes the owner explicitly, since isAlliedTo(entity) is not relied on
        // to cover the owner itself.
        for (LivingEntity a : entity.level().getEntitiesOfClass(LivingEntity.class,
                entity.getBoundingBox().inflate(20), x -> x == entity || x.isAlliedTo(entity))) {
            // The effects last 200 ticks and are re-added every tick, so they stay topped up while
            // the toggle is on. The three false flags make them non-ambient, with no particles and
            // no icon.
            a.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PROTECTION), 200, 0, false, false, false));
            a.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 0, false, false, false));
        }
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance inst, LivingEntity e) {
        AttributeInstance a = e.getAttribute(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE);
        // The null check covers entities that do not have the dodge attribute at all.
        if (a != null) a.removeModifier(DODGE);
        removeResistanceDegrade(e);
        removeSharedBuffs(e);
    }

    private void setAttr(LivingEntity e, Holder<Attribute> attr, ResourceLocation id, double v) {
        AttributeInstance ai = e.getAttribute(attr);
        // Returns early if the modifier already exists, so the per-tick call adds it only once. As
        // a result, a changed v would not replace a modifier that is already present.
        if (ai == null || ai.getModifier(id) != null) return;
        // With ADD_VALUE, a v of 0.4 adds 0.4 straight onto the entity's base melee dodge chance.
        ai.addOrReplacePermanentModifier(new AttributeModifier(id, v, AttributeModifier.Operation.ADD_VALUE));
    }

    // On physical hit: apply stacking fragility to the damaged target.
    @Override
    public boolean onDamageEntity(ManasSkillInstance inst, LivingEntity e, LivingEntity target, DamageSource src, Changeable<Float> dmg) {
        // Every path returns true and leaves dmg unchanged; only non-physical hits or an unslotted
        // skill skip the fragility step.
        if (!isInSlot(e) || !TensuraDamageHelper.isPhysicalAttack(src)) return true;
        Holder<MobEffect> frag = TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY);
        MobEffectInstance cur = target.getEffect(frag);
        // Each hit raises the amplifier by one, up to 7. For example, no fragility gives 0, an
        // existing amplifier 3 gives 4, and an existing 7 stays at min(7, 8) = 7. Every hit also
        // resets the duration to 200 ticks.
        int amp = cur == null ? 0 : Math.min(7, cur.getAmplifier() + 1);
        target.addEffect(new MobEffectInstance(frag, 200, amp));
        return true;
    }

    @Override
    public void onPressed(ManasSkillInstance inst, LivingEntity entity, int key, int mode) {
        if (entity.level().isClientSide) return;
        // Only mode 0 acts on a press; modes 1 and 2 work through onHeld.
        if (mode == 0 && !inst.onCoolDown(0)) { rebirth(inst, entity); }
    }

    @Override
    public boolean onHeld(ManasSkillInstance inst, LivingEntity entity, int heldTicks, int mode) {
        if (mode == 1) {  // Folkvangr's Call - fires every 4 ticks while held
            // Returning false while on cooldown ends the hold. The client returns true below so
            // the hold keeps going without doing any server work.
            if (inst.onCoolDown(1)) return false;
            if (entity.level().isClientSide) return true;
            // A pulse fires on every heldTicks that is a multiple of 4. Because 20 is a multiple
            // of 4, mastery is added on every fifth pulse.
            if (heldTicks % 4 == 0) {
                // Once EnergyHelper reports the owner out of energy for the 100 amount, the hold
                // stops. If this happens before any pulse, callHeld is never set and no cooldown
                // follows.
                if (EnergyHelper.isOutOfEnergy(entity, 0, 100)) return false;
                callTick(inst, entity);
                inst.getOrCreateTag().putBoolean("callHeld", true);
                if (heldTicks % 20 == 0) inst.addMasteryPoint(entity);
                // markDirty follows the tag change so the callHeld flag is saved with the
                // instance.
                inst.markDirty();
            }
            return true;
        }
        if (mode == 2) {  // Valkyrie's Hailstorm - shorter charge once mastered
            if (inst.onCoolDown(2)) return false;
            // Charge needs 15 held ticks, or 6 once mastered. charging returns true while the
            // charge is still building, which keeps the hold alive.
            int need = inst.isMastered(entity) ? 6 : 15;
            if (charging(entity, inst, 2, need, heldTicks, "§dValkyrie's Hailstorm", ParticleTypes.END_ROD)) return true;
            // Once charged, the server fires hail and the method returns false to end the hold.
            // hail sets the slot 2 cooldown itself.
            if (!entity.level().isClientSide) hail(inst, entity);
            return false;
        }
        return false;
    }

    @Override
    public void onRelease(ManasSkillInstance i, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        // The flag check means a release with no fired pulse starts no cooldown. Removing the flag
        // first ensures each hold applies CALL_CD at most once.
        if (mode == 1 && !entity.level().isClientSide && i.getOrCreateTag().getBoolean("callHeld")) {
            i.getOrCreateTag().remove("callHeld");
            i.setCoolDown(CALL_CD, 1);
            i.markDirty();
        }
    }

    // ===== Valkyrie's Rebirth: full heal + cleanse ally, heal nearby allies, AoE holy damage + blindness =====
    private void rebirth(ManasSkillInstance inst, LivingEntity entity) {
        // When the owner is out of energy for 1600, nothing happens and no cooldown is set.
        if (EnergyHelper.isOutOfEnergy(entity, 0, 1600)) return;
        LivingEntity t = ObjectSelectionHelper.getTargetingEntity(entity, 15.0, false, false);
        // The caster targets someone within 15 blocks, but only an allied target or the owner is
        // used. Aiming at a hostile mob, or at nothing, heals the owner.
        LivingEntity ally = t != null && (t.isAlliedTo(entity) || t == entity) ? t : entity;
        ally.setHealth(ally.getMaxHealth());
        // The effects are copied first so they can be removed while iterating without changing the
        // collection being looped over.
        for (MobEffectInstance x : List.copyOf(ally.getActiveEffects())) {
            if (x.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) ally.removeEffect(x.getEffect());
        }
        ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 1));
        // This box is centred on the chosen ally. It includes the owner only if the owner counts
        // as allied to itself. Each match heals 35% of its max health, so 40 max health gives 14.
        // The chosen ally, already at full health, also matches.
        for (LivingEntity a : entity.level().getEntitiesOfClass(LivingEntity.class, ally.getBoundingBox().inflate(5), x -> x.isAlliedTo(entity))) {
            a.heal(a.getMaxHealth() * 0.35f);
        }
        // The damage and blindness are centred on the owner, radius 9, not on the healed ally.
        aoeHurt(inst, entity, entity.position(), 9.0, TensuraDamageTypes.HOLY_DAMAGE, 0, 300);
        aoeEffect(entity, entity.position(), 9.0, new MobEffectInstance(MobEffects.BLINDNESS, 100, 0));
        if (entity.level() instanceof ServerLevel s) s.sendParticles(ParticleTypes.END_ROD, entity.getX(), entity.getY() + 1, entity.getZ(), 60, 5, 1.5, 5, 0.2);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.PLAYER_LEVELUP, TensuraSkill.ABILITY_SOUND, 1.0F, 1.4F);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.TOTEM_USE, TensuraSkill.ABILITY_SOUND, 1.3F, 0.8F);
        shake(entity, 12, 0.045f, 16);
        inst.addMasteryPoint(entity);
        inst.setCoolDown(REBIRTH_CD, 0);
    }

    // ===== Holy damage column along the look direction while held (Folkvangr's Call) =====
    private void callTick(ManasSkillInstance inst, LivingEntity entity) {
        // The beam samples 24 points, 1 block apart, out from the eyes, and tests a 3-block cube
        // around each point. Because neighbouring cubes overlap, the struck set keeps each target
        // to one hit per pulse.
        Vec3 look = entity.getLookAngle().normalize();
        Set<LivingEntity> struck = new HashSet<>();
        for (double d = 1; d <= 24; d += 1) {
            Vec3 p = entity.getEyePosition().add(look.scale(d));
            if (entity.level() instanceof ServerLevel s) s.sendParticles(ParticleTypes.END_ROD, p.x, p.y, p.z, 1, 0.06, 0.06, 0.06, 0);
            for (LivingEntity t : entity.level().getEntitiesOfClass(LivingEntity.class,
                    new AABB(p.x - 1.5, p.y - 1.5, p.z - 1.5, p.x + 1.5, p.y + 1.5, p.z + 1.5),
                    x -> x != entity && !x.isAlliedTo(entity))) {
                if (!struck.add(t)) continue;
                // invulnerableTime is zeroed so that the hurt-immunity left by the previous 4-tick
                // pulse does not swallow this hit. Afterwards the saved value is put back.
                int inv = t.invulnerableTime; t.invulnerableTime = 0;
                t.hurt(createSource(inst, entity, TensuraDamageTypes.HOLY_DAMAGE, 1), 100);
                t.invulnerableTime = inv;
                // The pull is a 0.5 horizontal push toward the owner plus a 0.1 upward lift.
                // hurtMarked makes the server send the new velocity to clients.
                Vec3 pull = entity.position().subtract(t.position()).normalize().scale(0.5);
                t.setDeltaMovement(pull.x, 0.1, pull.z); t.hurtMarked = true;
            }
        }
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), TensuraSoundEvents.CAST_LIGHT.get(), TensuraSkill.ABILITY_SOUND, 0.7F, 1.3F);
    }

    // ===== Valkyrie's Hailstorm: holy arrows rain on the aimed area =====
    private void hail(ManasSkillInstance inst, LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (EnergyHelper.isOutOfEnergy(entity, 0, 1600)) return;
        // aim gives the block hit within 30 blocks, and the arrows centre on that block.
        BlockHitResult hit = aim(entity, 30.0);
        Vec3 c = Vec3.atCenterOf(hit.getBlockPos());
        // Spawns 45 arrows, each placed up to 3 blocks off the centre on x and z and 12 to 14
        // blocks above it. Each is shot straight down at speed 2.2 with 220 damage and a 60 life.
        for (int i = 0; i < 45; i++) {
            LightArrowProjectile a = new LightArrowProjectile(level, entity);
            a.setSpeed(2.2F); a.setDamage(220); a.setLife(60); a.setSkill(entity, inst, this, 2);
            a.setPos(c.x + (entity.getRandom().nextDouble() - 0.5) * 6, c.y + 12 + entity.getRandom().nextDouble() * 2,
                    c.z + (entity.getRandom().nextDouble() - 0.5) * 6);
            a.shootFromRot(new Vec3(0, -1, 0));
            level.addFreshEntity(a);
        }
        level.playSound(null, c.x, c.y, c.z, TensuraSoundEvents.CAST_LIGHT.get(), TensuraSkill.ABILITY_SOUND, 3.0F, 0.8F);
        level.playSound(null, c.x, c.y, c.z, SoundEvents.TRIDENT_THUNDER.value(), TensuraSkill.ABILITY_SOUND, 1.4F, 1.0F);
        shake(entity, 14, 0.05f, 16);
        inst.addMasteryPoint(entity);
        inst.setCoolDown(HAIL_CD, 2);
    }
}
