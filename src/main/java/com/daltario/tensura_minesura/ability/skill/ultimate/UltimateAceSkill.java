/*
 * A four-mode combat skill: while slotted it blocks Black Burn, zeroes fire damage to its owner,
 * doubles the owner's fire and darkness damage, and turns one killing blow per cooldown window
 * into survival. onPressed sends each mode to its own method, and each method uses the cooldown
 * slot whose index equals the mode. onTick runs every tick on the server and either applies the
 * passive helpers or strips them, depending on isInSlot; clearOwnerPassives also strips them and
 * takes back revolvers. The only state kept between calls is the "ghostReady" game-time stamp in
 * the skill's tag.
 */
package com.daltario.tensura_minesura.ability.skill.ultimate;

import com.daltario.tensura_minesura.ability.skill.unique.AceInTheHoleSkill;
import com.daltario.tensura_minesura.item.unique.DeadMansHandItem;
import com.daltario.tensura_minesura.registry.item.ModItems;
import com.daltario.tensura_minesura.registry.sound.ModSounds;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class UltimateAceSkill extends BaseUltimateSkill {

    public static final double EVOLVE_MP = 6_000.0;

    /**
     * Cooldown values passed to setCoolDown, paired with slots 0, 1 and 2; summonAce passes its
     * value of 6 inline for slot 3.
     */
    private static final int DRAW_CD = 20;
    private static final int BARRAGE_CD = 15;
    private static final int TRAP_CD = 22;
    /**
     * Reach in blocks for target selection, for the fallback aim point in blackfireDraw, and for
     * the trap raycast.
     */
    private static final double RANGE = 52.0D;
    /**
     * Counted in game ticks, because it is added to getGameTime; 1800 ticks is 90 seconds at 20
     * ticks per second.
     */
    private static final int GHOST_COOLDOWN = 1800; // 90s cooldown for the ghost trigger

    @Override
    public int getModes(ManasSkillInstance skill) {
        // Must match the cases 0 to 3 handled by getModeId and onPressed.
        return 4;
    }

    @Override
    public String getModeId(ManasSkillInstance skill, int mode) {
        return switch (mode) {
            case 0 -> "blackfire_draw";
            case 1 -> "way_of_the_barrage";
            case 2 -> "ace_in_the_hole";
            case 3 -> "ace_of_spades";
            default -> "default";
        };
    }

    /**
     * Returns true even when unslotted, so that onTick can still remove the passives.
     */
    public boolean canTick(ManasSkillInstance skill, LivingEntity entity) {
        return true;
    }

    /**
     * The base cost is zero because each active method checks its own energy through
     * EnergyHelper.isOutOfEnergy.
     */
    public double getAuraCost(LivingEntity entity, ManasSkillInstance skill, int mode) {
        return 0.0;
    }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance skill, int mode) {
        return 0.0;
    }

    public boolean onEffectAdded(ManasSkillInstance skill, LivingEntity entity, Entity src, Changeable<MobEffectInstance> effect) {
        // Returns false only for a Black Burn effect while the skill is slotted; every other
        // effect, and every effect while unslotted, gets true.
        if (!isInSlot(entity) || effect.isEmpty()) return true;
        return !effect.get().is(TensuraMobEffects.getReference(TensuraMobEffects.BLACK_BURN));
    }

    public boolean onTakenDamage(ManasSkillInstance skill, LivingEntity entity, DamageSource src, Changeable<Float> amount) {
        if (!isInSlot(entity)) return true;
        // Fire is zeroed before the lethal check, so a fire hit can never use up the ghost: 0 is
        // never at least a positive health value.
        if (src.is(DamageTypeTags.IS_FIRE) || src.is(TensuraDamageTypes.FIRE_ELEMENTAL)) {
            amount.set(0.0f);
        }
        // Self-ghost: if the incoming hit would kill the ace, nullify it.
        if (amount.get() >= entity.getHealth() && entity.level().getGameTime() >= skill.getOrCreateTag().getLong("ghostReady")) {
            amount.set(0.0f);
            // Health is forced to 1 in case it was already lower than a full heart, so the zeroed
            // hit leaves the ace alive.
            entity.setHealth(1.0f);
            // Amplifier 2 is level III, lasting 100 ticks (5 seconds), and the same holds for the
            // regeneration below.
            entity.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 100, 2, false, false, true));
            entity.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 2, false, false, true));
            skill.getOrCreateTag().putLong("ghostReady", entity.level().getGameTime() + GHOST_COOLDOWN);
            // Flags the instance as changed after its tag was edited.
            skill.markDirty();
            if (entity.level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, entity.getX(), entity.getY() + 1.0D, entity.getZ(), 40, 0.4D, 0.8D, 0.4D, 0.05D);
            }
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), ModSounds.REVOLVER_RELOAD.get(), TensuraSkill.ABILITY_SOUND, 1.2F, 0.8F);
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), TensuraSoundEvents.CAST_DARK.get(), TensuraSkill.ABILITY_SOUND, 1.4F, 0.7F);
            shake(entity, 14.0D, 0.05F, 16);
        }
        // Always returns true; the outcome is controlled only through amount.
        return true;
    }

    public boolean onDamageEntity(ManasSkillInstance skill, LivingEntity owner, LivingEntity target, DamageSource src, Changeable<Float> amount) {
        if (!isInSlot(owner)) return true;

        if (src.is(DamageTypeTags.IS_FIRE) || src.is(TensuraDamageTypes.FIRE_ELEMENTAL) || src.is(TensuraDamageTypes.DARKNESS_ELEMENTAL)) {
            // Example: a 10-damage darkness hit becomes 20. A hit that is both fire and darkness
            // is still doubled once, because the conditions are ORed.
            amount.set(amount.get() * 2.0f);
        }

        // nextFloat is in [0, 1), so the Black Burn proc fires on about 40% of physical or
        // battlewill hits.
        if (TensuraDamageHelper.isPhysicalOrBattlewill(src, owner) && owner.getRandom().nextFloat() < 0.40f) {
            // Black Burn at amplifier 1 for 120 ticks, with 4 seconds of fire on top.
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.BLACK_BURN), 120, 1));
            target.igniteForSeconds(4);
        }

        return true;
    }

    public void onTick(ManasSkillInstance skill, LivingEntity entity) {
        // Passives change only on the server, so client copies never apply them twice.
        if (entity.level().isClientSide) return;

        // An unslotted skill removes its buffs on every tick, so unslotting takes effect by the
        // next tick.
        if (!isInSlot(entity)) {
            removeResistanceDegrade(entity);
            removeDodge(entity);
            removeSharedBuffs(entity);
            return;
        }

        applyResistanceDegrade(entity);
        applyDodge(entity, 0.20D, 0.20D);
        applyEnergyRegen(entity, 0.4D, 0.5D);

        auraDust(entity, 0.35f, 0.05f, 0.5f, 1);
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance skill, LivingEntity entity) {
        removeResistanceDegrade(entity);
        removeDodge(entity);
        removeSharedBuffs(entity);
        // Only players carry revolvers, so other entities skip this step.
        if (entity instanceof Player player) AceInTheHoleSkill.removeGuns(player);
    }

    public void onPressed(ManasSkillInstance skill, LivingEntity entity, int key, int mode) {
        if (entity.level().isClientSide) return;
        // The else-if chain runs at most one action per press. Mode 3 also needs a ServerPlayer,
        // so other entities get nothing in that mode.
        if (mode == 0 && !skill.onCoolDown(0)) blackfireDraw(skill, entity);
        else if (mode == 1 && !skill.onCoolDown(1)) barrage(skill, entity);
        else if (mode == 2 && !skill.onCoolDown(2)) trap(skill, entity);
        else if (mode == 3 && !skill.onCoolDown(3) && entity instanceof ServerPlayer player) summonAce(skill, player);
    }

    /**
     * Ace of Spades mode: removes the owner's revolvers and hands out a fresh, unbreakable Dead Man's Hand
     * tagged as the Ace of Spades with a full cylinder.
     */
    private void summonAce(ManasSkillInstance skill, ServerPlayer player) {
        // Remove the revolvers the player already has first.
        AceInTheHoleSkill.removeGuns(player);

        ItemStack ace = new ItemStack(ModItems.DEAD_MANS_HAND.get());
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("DeadMansHand", true);
        tag.putString("GunOwner", player.getStringUUID());
        tag.putBoolean("AceOfSpades", true);
        // MAG from DeadMansHandItem gives a full cylinder.
        tag.putInt("ammo", DeadMansHandItem.MAG);
        ace.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        ace.set(TensuraDataComponents.OWNER.get(), player.getStringUUID());
        // The false argument hides the unbreakable tooltip line while the item still never loses
        // durability.
        ace.set(DataComponents.UNBREAKABLE, new Unbreakable(false));

        // Placement order: an empty main hand first, then the inventory, and if that is full the
        // stack drops at the player's feet.
        if (player.getMainHandItem().isEmpty()) {
            player.setItemInHand(InteractionHand.MAIN_HAND, ace);
        } else if (!player.getInventory().add(ace)) {
            player.drop(ace, false);
        }

        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), TensuraSoundEvents.CAST_DARK.get(), TensuraSkill.ABILITY_SOUND, 1.2F, 0.7F);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.REVOLVER_RELOAD.get(), SoundSource.PLAYERS, 1.1F, 0.9F);
        if (player.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, player.getX(), player.getY() + 1.0D, player.getZ(), 24, 0.3D, 0.6D, 0.3D, 0.05D);
        }
        skill.addMasteryPoint(player);
        // Unlike the other modes, this one has no energy check before it sets cooldown slot 3.
        skill.setCoolDown(6, 3);
    }

    /** Draw: six darkness aura shots at the targeted entity, or straight ahead when nothing is targeted. */
    private void blackfireDraw(ManasSkillInstance skill, LivingEntity entity) {
        // Returns before any effect or cooldown when energy is short, so a failed cast can be
        // tried again at once.
        if (EnergyHelper.isOutOfEnergy(entity, 0, 2_000)) return;
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(entity, RANGE, true, false);
        // With no target, the aim point is RANGE blocks along the look vector.
        Vec3 aim = target != null ? target.getEyePosition() : entity.getEyePosition().add(entity.getLookAngle().scale(RANGE));

        for (int i = 0; i < 6; i++) {
            // Every pass computes the same direction, so all six shots leave along one line.
            Vec3 dir = aim.subtract(entity.getEyePosition()).normalize();
            shootAuraBulletDir(entity, skill, 0, Element.DARKNESS, 90f, 0.7f, dir, 2.6f);
        }
        if (entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, entity.getX(), entity.getEyeY(), entity.getZ(), 20, 0.3D, 0.3D, 0.3D, 0.05D);
        }
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), ModSounds.REVOLVER_SHOT.get(), SoundSource.PLAYERS, 1.5F, 0.6F);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), TensuraSoundEvents.CAST_DARK.get(), TensuraSkill.ABILITY_SOUND, 1.2F, 0.9F);
        shake(entity, 9.0D, 0.03F, 8);
        skill.addMasteryPoint(entity);
        skill.setCoolDown(DRAW_CD, 0);
    }

    /** Way of the Barrage: seven fanned aura bullets ahead + a Black Flame burst six blocks in front. */
    private void barrage(ManasSkillInstance skill, LivingEntity entity) {
        if (EnergyHelper.isOutOfEnergy(entity, 0, 1_600)) return;
        Vec3 look = entity.getLookAngle();
        // i runs from -3 to 3, giving seven bullets 7 degrees apart, from -21 to +21 degrees
        // around the look direction.
        for (int i = -3; i <= 3; i++) {
            // yRot turns only around the vertical axis, so each bullet keeps the look pitch.
            Vec3 dir = look.yRot((float) Math.toRadians(i * 7.0D));
            shootAuraBulletDir(entity, skill, 1, Element.DARKNESS, 60f, 0.6f, dir, 2.2f);
        }
        // The burst center is six blocks along the full look vector from the feet position, so
        // looking down puts it lower.
        Vec3 ahead = entity.position().add(look.scale(6.0D));
        // A 4-block radius around that point, with the same center used for the effects and
        // particles below.
        aoeHurt(skill, entity, ahead, 4.0D, TensuraDamageTypes.DARKNESS_ELEMENTAL, 1, 90f);
        aoeEffect(entity, ahead, 4.0D, new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.BLACK_BURN), 120, 1));
        if (entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, ahead.x, ahead.y + 1.0D, ahead.z, 30, 1.0D, 0.8D, 1.0D, 0.05D);
            sl.sendParticles(ParticleTypes.EXPLOSION, ahead.x, ahead.y + 1.0D, ahead.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 1.0F, 1.3F);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), TensuraSoundEvents.SPIRIT_FLAME_HURT.get(), TensuraSkill.ABILITY_SOUND, 1.1F, 0.9F);
        shake(entity, 8.0D, 0.03F, 8);
        skill.addMasteryPoint(entity);
        skill.setCoolDown(BARRAGE_CD, 1);
    }

    /** Ace in the Hole: Black Flames burst at the aimed point. */
    private void trap(ManasSkillInstance skill, LivingEntity entity) {
        if (EnergyHelper.isOutOfEnergy(entity, 0, 2_200)) return;
        // A block raycast up to RANGE that passes through fluids, so aiming at water places the
        // burst on the block below it.
        BlockHitResult hit = ObjectSelectionHelper.getPlayerPOVHitResult(entity.level(), entity, ClipContext.Fluid.NONE, RANGE);
        Vec3 center = hit.getLocation();
        // A 5-block radius with the heaviest damage here: 340 against 90 for the barrage burst.
        aoeHurt(skill, entity, center, 5.0D, TensuraDamageTypes.DARKNESS_ELEMENTAL, 2, 340f);
        aoeEffect(entity, center, 5.0D,
                new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.BLACK_BURN), 200, 2),
                new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2));
        if (entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, center.x, center.y, center.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, center.x, center.y + 1.0D, center.z, 80, 2.2D, 1.2D, 2.2D, 0.08D);
            sl.sendParticles(ParticleTypes.SOUL, center.x, center.y + 1.0D, center.z, 30, 2.0D, 1.0D, 2.0D, 0.02D);
        }
        // The sounds play at the burst center rather than at the caster, so listeners hear them
        // where the flames land.
        entity.level().playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.6F, 0.5F);
        entity.level().playSound(null, center.x, center.y, center.z, TensuraSoundEvents.CAST_DARK.get(), TensuraSkill.ABILITY_SOUND, 1.4F, 0.7F);
        shake(entity, 16.0D, 0.05F, 16);
        skill.addMasteryPoint(entity);
        skill.setCoolDown(TRAP_CD, 2);
    }
}
