/*
 * A three-mode ability whose key input is routed by mode: a press in mode 0 spawns a short-lived
 * illusion clone, holding in mode 1 drains energy in pulses to damage and corrode a close target,
 * and holding in mode 2 charges a magic circle, then damages and sleeps a farther target. Toggling
 * on applies invisibility, night vision and concealment with no end time, which onTick re-adds on
 * the server, and for server players it broadcasts a leave message and removes them from other
 * clients' player lists; toggling off undoes both. Cooldowns are kept per mode index 0, 1 and 2.
 * The "venomHeld" tag flag lets onRelease start the venom cooldown only after a drain pulse has
 * landed.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.entity.human.CloneEntity;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.HumanEntityTypes;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Unique skill with 3 modes:
 * <ul>
 *   <li>0 Mirror Image (press): spawns an illusion decoy of the user.</li>
 *   <li>1 Serpent's Venom (hold): every 4 ticks drains magicules to poison the target; paralysis after 100 ticks.</li>
 *   <li>2 Nott's Lullaby (hold): after charging 15 ticks, damages the target and puts it to sleep.</li>
 * </ul>
 * While toggled on: invisibility, night vision and presence concealment. Passive 25% debuff on hit.
 */
public class TricksterGambitSkill extends BaseUniqueSkill {
    /**
     * Energy amounts passed as the second cost argument of EnergyHelper.isOutOfEnergy. The venom
     * amount is checked once per pulse, and a pulse happens every fourth held tick.
     */
    private static final double MIRROR_MP = 2000.0;
    private static final double VENOM_MP_PER_TICK = 30.0;
    private static final double VENOM_DMG_PER_TICK = 15.0;
    private static final double LULLABY_MP = 2500.0;

    /**
     * Values passed to setCoolDown together with the mode index. LULLABY_CHARGE is the held-tick
     * count a lullaby hold must reach before it fires.
     */
    private static final int MIRROR_CD = 18;
    private static final int VENOM_CD = 12;
    private static final int LULLABY_CD = 18;
    private static final int LULLABY_CHARGE = 15;

    @Override
    public int getModes(ManasSkillInstance instance) {
        // Must match the cases in getModeId, which cover modes 0 to 2.
        return 3;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 0 -> "mirror_image";
            case 1 -> "serpents_venom";
            case 2 -> "notts_lullaby";
            default -> "default";
        };
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // onTick also rechecks the toggle, so the effects are never re-added once the skill is
        // off.
        return instance.isToggled();
    }

    @Override
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Both base costs are zero because each mode handler checks its own energy amount.
        return 0;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0;
    }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        // A duration of -1 makes the effect last until removed. Invisibility hides both particles
        // and icon, while night vision and concealment keep their icon.
        entity.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, -1, 0, false, false, false));
        entity.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, -1, 0, false, false, true));
        applyConcealment(entity);
        if (entity instanceof ServerPlayer sp) {
            // Vanilla "[name] left the game" chat message.
            sp.server.getPlayerList().broadcastSystemMessage(
                    Component.translatable("multiplayer.player.left", sp.getDisplayName())
                            .withStyle(ChatFormatting.YELLOW), false);
            // Hide from the tab list (other players can't see the name anymore).
            ClientboundPlayerInfoRemovePacket remove =
                    new ClientboundPlayerInfoRemovePacket(List.of(sp.getUUID()));
            // The user is skipped, so only other clients lose the entry and the user still sees
            // themselves in their own list.
            for (ServerPlayer other : sp.server.getPlayerList().getPlayers()) {
                if (other != sp) {
                    other.connection.send(remove);
                }
            }
        }
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        entity.removeEffect(MobEffects.INVISIBILITY);
        entity.removeEffect(MobEffects.NIGHT_VISION);
        // This removes any presence concealment effect, including one that came from another
        // source.
        entity.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT));
        if (entity instanceof ServerPlayer sp) {
            // Re-add to the tab list.
            ClientboundPlayerInfoUpdatePacket add =
                    ClientboundPlayerInfoUpdatePacket.createPlayerInitializing(List.of(sp));
            // createPlayerInitializing builds a full entry for the user, which undoes the remove
            // packet sent in onToggleOn.
            for (ServerPlayer other : sp.server.getPlayerList().getPlayers()) {
                if (other != sp) {
                    other.connection.send(add);
                }
            }
            sp.server.getPlayerList().broadcastSystemMessage(
                    Component.translatable("multiplayer.player.joined", sp.getDisplayName())
                            .withStyle(ChatFormatting.YELLOW), false);
        }
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // Re-adding every server tick restores the effects if anything else clears them while the
        // toggle is on.
        if (entity.level().isClientSide || !instance.isToggled()) return;
        entity.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, -1, 0, false, false, false));
        entity.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, -1, 0, false, false, true));
        applyConcealment(entity);
    }

    /** Infinite presence concealment at amplifier 1. */
    private static void applyConcealment(LivingEntity entity) {
        // Amplifier 1, no particles, icon shown.
        entity.addEffect(new MobEffectInstance(
                TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT),
                -1, 1, false, false, true));
    }

    @Override
    public boolean onBeingDamaged(ManasSkillInstance instance, LivingEntity entity, DamageSource source, float amount) {
        // Every path returns true, so this hook only clears nausea and fear, and only while the
        // skill is in a slot.
        if (!isInSlot(entity)) return true;
        entity.removeEffect(MobEffects.CONFUSION);
        entity.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.FEAR));
        return true;
    }

    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        if (!isInSlot(owner)) return true;
        // 25% chance per hit. nextInt(4) then picks one of four debuffs evenly, each lasting 100
        // ticks at amplifier 0; for example, rolls of 0.1 and then 3 apply silence.
        if (owner.getRandom().nextFloat() < 0.25F) {
            Holder<MobEffect> effect = switch (owner.getRandom().nextInt(4)) {
                case 0 -> MobEffects.MOVEMENT_SLOWDOWN;
                case 1 -> MobEffects.CONFUSION;
                case 2 -> MobEffects.WEAKNESS;
                default -> TensuraMobEffects.getReference(TensuraMobEffects.SILENCE);
            };
            target.addEffect(new MobEffectInstance(effect, 100, 0));
        }
        return true;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide) return;
        // Cooldown slot 0 belongs to Mirror Image.
        if (mode == 0 && !instance.onCoolDown(0)) {
            mirrorImage(instance, entity);
        }
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Mode 0 and any unknown mode return false from a hold.
        if (mode == 1) return venomHeld(instance, entity, heldTicks);
        if (mode == 2) return lullabyHeld(instance, entity, heldTicks);
        return false;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        // The flag is set only by a landed pulse, so a release before the first pulse, or while on
        // cooldown, starts no cooldown.
        if (mode == 1 && !entity.level().isClientSide
                && instance.getOrCreateTag().getBoolean("venomHeld")) {
            instance.getOrCreateTag().remove("venomHeld");
            instance.setCoolDown(VENOM_CD, 1);
            instance.markDirty();
        }
    }

    private boolean venomHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks) {
        if (instance.onCoolDown(1)) return false;
        // Pulses run only on multiples of 4. The ticks in between return true, so the hold carries
        // on without any effect.
        if (heldTicks % 4 != 0) return true;
        // The client only keeps the hold going; the server does all the work of a pulse.
        if (entity.level().isClientSide) return true;
        // Running out of energy ends the hold without clearing the flag, so onRelease still
        // applies the cooldown if an earlier pulse landed.
        if (EnergyHelper.isOutOfEnergy(entity, 0, VENOM_MP_PER_TICK)) return false;

        // Target search range is 5 blocks.
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(entity, 5.0, true, false);
        if (target == null) {
            if (entity instanceof Player p) {
                p.displayClientMessage(Component.translatable("tensura.targeting.not_targeted").withStyle(ChatFormatting.RED), true);
            }
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    TensuraSoundEvents.GENERIC_CAST_FAIL.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.0F);
            // The cooldown is set here and the flag is cleared, so the later release does not set
            // the cooldown a second time.
            instance.setCoolDown(VENOM_CD, 1);
            instance.getOrCreateTag().remove("venomHeld");
            instance.markDirty();
            return false;
        }

        // Sound cue every 12 ticks while draining.
        if (heldTicks % 12 == 4) {
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.CREEPER_PRIMED, TensuraSkill.ABILITY_SOUND, 1.2F, 0.6F);
            entity.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                    TensuraSoundEvents.CAST_DARK.get(), TensuraSkill.ABILITY_SOUND, 0.8F, 1.3F);
        }

        instance.getOrCreateTag().putBoolean("venomHeld", true);
        instance.markDirty();

        // At 15 damage per pulse, pulses at 0, 4, 8, 12 and 16 give 75 damage over 20 held ticks
        // before any reduction.
        DamageSource ms = createSource(instance, entity, io.github.manasmods.tensura.damage.TensuraDamageTypes.FATAL_POISON, 1);
        target.hurt(ms, (float) VENOM_DMG_PER_TICK);
        // Corrosion lasts 40 ticks and is refreshed every pulse, so it stays on for as long as the
        // hold lasts.
        target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.CORROSION), 40, 1));

        // From heldTicks 100 onward, every pulse also applies 60 ticks of paralysis.
        if (heldTicks >= 100) {
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS), 60, 0));
        }

        // The cast holds because the client already returned above.
        ServerLevel sl = (ServerLevel) entity.level();
        sl.sendParticles(net.minecraft.core.particles.ParticleTypes.WARPED_SPORE,
                target.getX(), target.getY() + 1.0, target.getZ(), 8, 0.4, 0.6, 0.4, 0.05);
        sl.sendParticles(net.minecraft.core.particles.ParticleTypes.WITCH,
                target.getX(), target.getY() + 1.5, target.getZ(), 4, 0.3, 0.3, 0.3, 0.05);

        // Mastery is gained on each landed pulse.
        instance.addMasteryPoint(entity);
        return true;
    }

    private boolean lullabyHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks) {
        // Cooldown slot 2 belongs to the lullaby.
        if (instance.onCoolDown(2)) return false;
        if (entity.level().isClientSide) return true;

        // Moves the circle from eye level to three quarters of body height; with height 1.8 and
        // eye height 1.62 the offset is 1.35 - 1.62 = -0.27.
        Vec3 offset = new Vec3(0, entity.getBbHeight() * 3.0F / 4.0F - entity.getEyeHeight(), 0);
        // Cast on every server held tick, during the charge as well.
        MagicCircle.castMagicCircle(1.5F, 25, MagicCircleVariant.MENTAL, entity,
                instance.getOrCreateTag(), 0.5F, offset, instance, 2, Pair.of(0.0, 0.0));

        // Below 15 held ticks only the circle is drawn.
        if (heldTicks < LULLABY_CHARGE) return true;

        // Range is 20 blocks, four times the venom range.
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(entity, 20.0, true, false);
        if (target == null) {
            if (entity instanceof Player p) {
                p.displayClientMessage(Component.translatable("tensura.targeting.not_targeted").withStyle(ChatFormatting.RED), true);
            }
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    TensuraSoundEvents.GENERIC_CAST_FAIL.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.0F);
            // A miss costs only a cooldown of 5 instead of LULLABY_CD.
            instance.setCoolDown(5, 2);
            return false;
        }
        // Energy is checked only once a target is found; running short ends the hold with no
        // cooldown.
        if (EnergyHelper.isOutOfEnergy(entity, 0, LULLABY_MP)) return false;
        target.hurt(createSource(instance, entity, io.github.manasmods.tensura.damage.TensuraDamageTypes.DARKNESS_ELEMENTAL, 2), 40.0F);
        // Sleep lasts 300 ticks at amplifier 1, with the user passed as the effect's source.
        target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.SLEEP), 300, 1), entity);

        if (entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.WITCH,
                    target.getX(), target.getY() + 1.0, target.getZ(), 20, 0.5, 0.8, 0.5, 0.1);
        }
        entity.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                TensuraSoundEvents.CAST_DARK.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.0F);

        instance.addMasteryPoint(entity);
        instance.setCoolDown(LULLABY_CD, 2);
        // Returns false after firing, so one hold gives at most one lullaby.
        return false;
    }

    private void mirrorImage(ManasSkillInstance instance, LivingEntity entity) {
        // The pattern both rejects client levels and binds the ServerLevel that spawnDecoy needs.
        if (!(entity.level() instanceof ServerLevel level)) return;
        // If there is not enough energy, nothing spawns and no cooldown is set.
        if (EnergyHelper.isOutOfEnergy(entity, 0.0, MIRROR_MP)) return;

        // The decoy is given 200 ticks of life.
        CloneEntity clone = spawnDecoy(instance, entity, level, 200);
        // Runs after the spawn, once the clone already exists in the level.
        CloneEntity.copyEffects(entity, clone);

        level.sendParticles(net.minecraft.core.particles.ParticleTypes.PORTAL,
                entity.getX(), entity.getY() + 1.0, entity.getZ(), 25, 0.5, 1.0, 0.5, 0.2);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.SMOKE,
                entity.getX(), entity.getY() + 1.0, entity.getZ(), 10, 0.3, 0.5, 0.3, 0.05);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.GENERIC_SPLIT.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.0F);

        instance.addMasteryPoint(entity);
        // The cooldown is set only after a successful spawn.
        instance.setCoolDown(MIRROR_CD, 0);
    }

    /**
     * Spawns an illusion clone of the entity at its position, tamed by the entity if it is a player.
     * Despawns after {@code lifeTicks}.
     */
    static CloneEntity spawnDecoy(ManasSkillInstance instance, LivingEntity entity,
                                  ServerLevelAccessor level, int lifeTicks) {
        // Static and package-visible, taking the lifetime as a parameter so other callers can set
        // their own.
        EntityType<CloneEntity> type = HumanEntityTypes.CLONE.get();
        CloneEntity clone = new CloneEntity(type, (Level) level);
        // A non-player user gets a clone that is not tamed.
        if (entity instanceof Player player) {
            clone.tame(player);
        }
        clone.setSkill(instance);
        clone.copyStatsAndSkills(entity, CloneEntity.CopySkill.NONE, true);
        clone.setIllusion(true);
        clone.setLife(lifeTicks);
        clone.setPos(entity.getX(), entity.getY(), entity.getZ());
        CloneEntity.copyRotation(entity, clone);
        // Runs after copyStatsAndSkills, so it reads the maximum health as it stands after that
        // copy.
        clone.setHealth(clone.getMaxHealth());
        // Added last, once position, rotation and state are all set.
        level.addFreshEntity(clone);
        return clone;
    }
}
