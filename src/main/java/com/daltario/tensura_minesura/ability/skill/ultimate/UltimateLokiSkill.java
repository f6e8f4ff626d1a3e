/*
 * Defines a three-mode illusion-and-poison ultimate skill. Its passives run from the server-side
 * tick while slotted, and its toggle keeps a permanent invisibility veil on the owner and, for
 * players, makes other clients treat them as gone. Modes 0 and 2 are instant area casts. Mode 1 is
 * a held single-target drain run every fourth tick by onHeld and closed by onRelease through the
 * embraceHeld tag flag. randomDebuff serves both on-hit procs and the web cast, cooldown slots
 * equal mode numbers, and each action checks energy itself since both cost getters return zero.
 */
package com.daltario.tensura_minesura.ability.skill.ultimate;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class UltimateLokiSkill extends BaseUltimateSkill {
    public static final double EVOLVE_MP = 4000.0D;

    /**
     * Cooldowns for web (slot 0), embrace (slot 1) and slumber (slot 2); WEB_CD also sets the
     * length of web's fallback invisibility.
     */
    private static final int WEB_CD = 21;
    private static final int EMBRACE_CD = 12;
    private static final int SLUMBER_CD = 45;

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 3;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Out-of-range modes fall through to "default".
        return switch (mode) {
            case 0 -> "web_of_lies"; // AOE debuffs + invisibility
            case 1 -> "serpents_embrace"; // Single target hold deadly kiss
            case 2 -> "eternal_slumber"; // AOE sleep + darkness damage
            default -> "default";
        };
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true; // Toggled: invisibility veil, hidden from the player list
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    @Override
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Zero up-front costs; each action pays through its own EnergyHelper check instead.
        return 0.0D;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0D;
    }

    // === Passive wiring ===
    @Override
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, Entity src, Changeable<net.minecraft.world.effect.MobEffectInstance> effect) {
        // Returns false for confusion, fear, silence, sleep and insanity while slotted, and true
        // otherwise, including when unslotted or when the Changeable is empty.
        if (!isInSlot(entity) || effect.isEmpty()) return true;
        net.minecraft.world.effect.MobEffectInstance inst = effect.get();
        return !(inst.is(net.minecraft.world.effect.MobEffects.CONFUSION)
                || inst.is(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.getReference(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.FEAR))
                || inst.is(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.getReference(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.SILENCE))
                || inst.is(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.getReference(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.SLEEP))
                || inst.is(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.getReference(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.INSANITY)));
    }

    private MobEffectInstance randomDebuff(LivingEntity self) {
        // nextInt(4) yields 0 to 3, each with a 1 in 4 chance; 3 falls into default and gives
        // Silence, the only entry at amplifier 0, and every entry lasts 120 ticks.
        int pick = self.getRandom().nextInt(4);
        return switch (pick) {
            case 0 -> new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 120, 1);
            case 1 -> new MobEffectInstance(MobEffects.WEAKNESS, 120, 1);
            case 2 -> new MobEffectInstance(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.getReference(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.FRAGILITY), 120, 1);
            default -> new MobEffectInstance(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.getReference(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.SILENCE), 120, 0);
        };
    }

    // Physical/Battlewill attacks: 35% chance for 2 random debuffs from pool
    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target, net.minecraft.world.damagesource.DamageSource src, Changeable<Float> amount) {
        if (!isInSlot(owner)) return true;
        // Debuffs roll only for physical or Battlewill damage: one nextFloat under 0.35, then two
        // independent draws, which can both pick the same effect.
        if (TensuraDamageHelper.isPhysicalOrBattlewill(src, owner)) {
            if (owner.getRandom().nextFloat() < 0.35f) {
                target.addEffect(randomDebuff(owner));
                target.addEffect(randomDebuff(owner));
            }
        }
        // While toggled and invisible, damage is doubled
        if (instance.isToggled() && owner.isInvisible()) {
            amount.set(amount.get() * 2.0F);
        }
        return true;
    }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        // Non-player owners only get the veil; players also have a yellow "left" message broadcast
        // and are removed from every other client's player list.
        applyVeil(entity);
        if (entity instanceof net.minecraft.server.level.ServerPlayer sp) {
            sp.server.getPlayerList().broadcastSystemMessage(net.minecraft.network.chat.Component.translatable("multiplayer.player.left", sp.getDisplayName()).withStyle(net.minecraft.ChatFormatting.YELLOW), false);
            var removePacket = new net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket(java.util.List.of(sp.getUUID()));
            for (var other : sp.server.getPlayerList().getPlayers()) {
                // The owner's own client is skipped so their own list entry stays.
                if (other != sp) other.connection.send(removePacket);
            }
        }
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        // Reverses onToggleOn: the owner is re-added to other clients' player lists first, then a
        // yellow "joined" message is broadcast.
        removeVeil(entity);
        if (entity instanceof net.minecraft.server.level.ServerPlayer sp) {
            var addPacket = net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket.createPlayerInitializing(java.util.List.of(sp));
            for (var other : sp.server.getPlayerList().getPlayers()) {
                if (other != sp) other.connection.send(addPacket);
            }
            sp.server.getPlayerList().broadcastSystemMessage(net.minecraft.network.chat.Component.translatable("multiplayer.player.joined", sp.getDisplayName()).withStyle(net.minecraft.ChatFormatting.YELLOW), false);
        }
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide) return;
        if (!isInSlot(entity)) {
            clearPassivesOnUnslot(instance, entity);
            return;
        }
        markPassivesApplied(instance);

        // Passives for equipped skill
        applyResistanceDegrade(entity);
        applyDodge(entity, 0.20D, 0.2D);
        auraDust(entity, 0.55f, 0.10f, 0.75f, 2);
        // thought acceleration; energy regen
        applyThoughtAccel(entity);

        applyEnergyRegen(entity, 0.5D, 0.5D);

        if (!instance.isToggled()) {
            return;
        }
        // The veil is re-added on every toggled tick, so it returns even if something strips it;
        // turning the toggle off is left to onToggleOff to undo.
        applyVeil(entity);
    }

    private void applyVeil(LivingEntity entity) {
        // Duration -1 means infinite; invisibility hides both particles and icon, while night
        // vision and speed hide particles but keep their icons.
        entity.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, -1, 0, false, false, false));
        entity.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, -1, 0, false, false, true));
        entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, -1, 0, false, false, true));
    }

    private void removeVeil(LivingEntity entity) {
        // Removal mirrors applyVeil effect for effect, so none of the three infinite effects stays
        // behind.
        removeInfiniteEffect(entity, MobEffects.INVISIBILITY);
        removeInfiniteEffect(entity, MobEffects.NIGHT_VISION);
        removeInfiniteEffect(entity, MobEffects.MOVEMENT_SPEED);
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity entity) {
        // Also removes the veil, so unslotting while toggled does not leave the owner with endless
        // invisibility.
        removeVeil(entity);
        removeResistanceDegrade(entity);
        removeDodge(entity);
        removeSharedBuffs(entity);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int key, int mode) {
        if (entity.level().isClientSide) return;
        // Mode 1 is ignored here because it runs entirely through onHeld and onRelease.
        if (mode == 0 && !instance.onCoolDown(0)) {
            web(instance, entity);
        } else if (mode == 2 && !instance.onCoolDown(2)) {
            slumber(instance, entity);
        }
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Returning false ends the hold: wrong mode, cooldown active, energy too low or no target.
        if (mode != 1) return false;
        if (instance.onCoolDown(1)) return false;
        // Only every fourth held tick (0, 4, 8...) does work, so pulses land 5 times per second;
        // the ticks between return true to keep the hold alive.
        if (heldTicks % 4 != 0) return true;
        if (entity.level().isClientSide) return true;
        // Each pulse costs 40 energy, checked before a target is sought.
        if (io.github.manasmods.tensura.util.EnergyHelper.isOutOfEnergy(entity, 0D, 40D)) return false;
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(entity, 10.0D, true, false);
        // Losing the target ends the hold with a short cooldown of 5 on slot 1 instead of
        // EMBRACE_CD, and clears the flag so onRelease adds nothing more.
        if (target == null) {
            instance.getOrCreateTag().remove("embraceHeld");
            instance.setCoolDown(5, 1);
            instance.markDirty();
            return false;
        }
        // Invulnerability ticks are zeroed just for this hit so pulses 4 ticks apart are not
        // swallowed by the target's hit-immunity window, then restored so other damage still
        // respects it.
        int prev = target.invulnerableTime;
        target.invulnerableTime = 0;
        target.hurt(createSource(instance, entity, io.github.manasmods.tensura.damage.TensuraDamageTypes.FATAL_POISON, 1), 100.0F);
        target.invulnerableTime = prev;
        target.addEffect(new MobEffectInstance(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.getReference(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.CORROSION), 60, 1));
        // From 60 held ticks on (the 16th pulse onward), each pulse also adds paralysis and
        // insanity.
        if (heldTicks >= 60) {
            target.addEffect(new MobEffectInstance(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.getReference(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.PARALYSIS), 40, 0));
            target.addEffect(new MobEffectInstance(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.getReference(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.INSANITY), 80, 0));
        }
        if (entity.level() instanceof ServerLevel server) {
            server.sendParticles(net.minecraft.core.particles.ParticleTypes.WITCH, target.getX(), target.getY() + 1.0D, target.getZ(), 8, 0.3D, 0.5D, 0.3D, 0.05D);
        }
        entity.level().playSound(null, target.getX(), target.getY(), target.getZ(), net.minecraft.sounds.SoundEvents.CREEPER_PRIMED, io.github.manasmods.tensura.ability.TensuraSkill.ABILITY_SOUND, 0.8F, 0.6F);
        // embraceHeld marks that at least one pulse landed, so onRelease applies EMBRACE_CD only
        // after a real drain.
        instance.getOrCreateTag().putBoolean("embraceHeld", true);
        instance.markDirty();
        instance.addMasteryPoint(entity);
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        // A hold that never landed a pulse, or that ended by losing its target, has no flag and
        // gets no cooldown here.
        if (mode == 1 && !entity.level().isClientSide && instance.getOrCreateTag().getBoolean("embraceHeld")) {
            instance.getOrCreateTag().remove("embraceHeld");
            instance.setCoolDown(EMBRACE_CD, 1);
            instance.markDirty();
        }
    }

    private void web(ManasSkillInstance instance, LivingEntity entity) {
        // Needs 1400 energy (700 × 2); otherwise nothing happens and no cooldown starts.
        if (io.github.manasmods.tensura.util.EnergyHelper.isOutOfEnergy(entity, 0D, 700D * 2D)) return;
        castCircle(entity, MagicCircleVariant.ILLUSION, instance, 0);
        // Radius-8 darkness damage of 180, then every non-allied living entity in an 8-block box
        // around the owner gets two random debuffs.
        aoeHurt(instance, entity, entity.position(), 8.0D, io.github.manasmods.tensura.damage.TensuraDamageTypes.DARKNESS_ELEMENTAL, 0, 180.0f);
        for (LivingEntity e : entity.level().getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(8.0D), en -> en != entity && !en.isAlliedTo(entity))) {
            e.addEffect(randomDebuff(entity));
            e.addEffect(randomDebuff(entity));
        }
        // When toggled, the permanent veil is refreshed; otherwise invisibility lasts WEB_CD × 20
        // = 420 ticks.
        if (instance.isToggled()) applyVeil(entity);
        else entity.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, WEB_CD * 20, 0, false, false, false));
        if (entity.level() instanceof ServerLevel server) {
            server.sendParticles(net.minecraft.core.particles.ParticleTypes.PORTAL, entity.getX(), entity.getY() + 1.0D, entity.getZ(), 60, 4.0D, 1.5D, 4.0D, 0.3D);
            server.sendParticles(net.minecraft.core.particles.ParticleTypes.WITCH, entity.getX(), entity.getY() + 1.0D, entity.getZ(), 30, 4.0D, 1.5D, 4.0D, 0.1D);
        }
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), net.minecraft.sounds.SoundEvents.EVOKER_CAST_SPELL, io.github.manasmods.tensura.ability.TensuraSkill.ABILITY_SOUND, 1.0F, 1.2F);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(WEB_CD, 0);
    }

    private void slumber(ManasSkillInstance instance, LivingEntity entity) {
        // Needs 1750 energy; otherwise it returns before casting anything.
        if (io.github.manasmods.tensura.util.EnergyHelper.isOutOfEnergy(entity, 0D, 1750D)) return;
        castCircle(entity, MagicCircleVariant.MENTAL, instance, 2);
        // A radius-8 darkness hit of 260, followed by sleep at amplifier 1 for 400 ticks over the
        // same radius.
        aoeHurt(instance, entity, entity.position(), 8.0D, io.github.manasmods.tensura.damage.TensuraDamageTypes.DARKNESS_ELEMENTAL, 2, 260.0f);
        aoeEffect(entity, entity.position(), 8.0D, new MobEffectInstance(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.getReference(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.SLEEP), 400, 1));
        if (entity.level() instanceof ServerLevel server) {
            server.sendParticles(net.minecraft.core.particles.ParticleTypes.WITCH, entity.getX(), entity.getY() + 1.0D, entity.getZ(), 40, 4.0D, 1.5D, 4.0D, 0.1D);
        }
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), net.minecraft.sounds.SoundEvents.EVOKER_CAST_SPELL, io.github.manasmods.tensura.ability.TensuraSkill.ABILITY_SOUND, 1.0F, 0.6F);
        instance.addMasteryPoint(entity);
        // Slumber has the longest cooldown of the three modes: 45, on slot 2.
        instance.setCoolDown(SLUMBER_CD, 2);
    }
}
