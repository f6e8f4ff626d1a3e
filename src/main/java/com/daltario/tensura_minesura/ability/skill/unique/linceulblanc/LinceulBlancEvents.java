/*
 * Drives the passive side of the Linceul Blanc skill from two event handlers. On damage, an
 * attacker whose armor carries the ABSOLUTE_ZERO_ARMOR modifier (which the skill adds while
 * toggled on) slows and frosts the target. On each player tick, a player holding the skill in a
 * slot emits snowflakes. Every 20 ticks that player freezes nearby liquid sources and lays snow,
 * recording each changed position in RegulationData with decay 0. The first player in the level's
 * list then ages all recorded positions, reverting those left outside every user's radius, and
 * nearby entities get debuffs or buffs.
 */
package com.daltario.tensura_minesura.ability.skill.unique.linceulblanc;

import com.daltario.tensura_minesura.core.ModUtil;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Holds no fields; the only state shared between ticks and players is the RegulationData map.
 */
public class LinceulBlancEvents {

    /**
     * Listens to the Post phase, so it reacts after the damage has been applied and cannot change
     * the amount.
     */
    @SubscribeEvent
    public void onLivingDamage(LivingDamageEvent.Post event) {
        // Damage with no living causing entity, such as fall or fire, is ignored.
        if (!(event.getSource().getEntity() instanceof LivingEntity livingAttacker)) return;

        LivingEntity target = event.getEntity();

        // The modifier serves as the "skill toggled on" flag: LinceulBlancSkill.onToggleOn adds it
        // and onToggleOff removes it, so an attacker without it is skipped.
        AttributeInstance armor = livingAttacker.getAttribute(Attributes.ARMOR);
        if (armor == null || armor.getModifier(LinceulBlancSkill.ABSOLUTE_ZERO_ARMOR) == null) {
            return;
        }

        // 100 ticks is 5 seconds at 20 ticks per second.
        int duration = 100;

        // Amplifier 2 gives Slowness III.
        target.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, duration, 2));

        // The frost effect is looked up by id at hit time; if nothing is registered under that id,
        // only the slowness is applied.
        Optional<Holder.Reference<MobEffect>> frostEffect = BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.fromNamespaceAndPath("tensura", "frost"));
        frostEffect.ifPresent(effect -> target.addEffect(new net.minecraft.world.effect.MobEffectInstance(effect, duration, 0)));

        // The particle is spawned only when this handler runs on the logical client.
        if (livingAttacker.level().isClientSide) {
            livingAttacker.level().addParticle(ParticleTypes.SNOWFLAKE,
                    target.getX(), target.getY() + (target.getBbHeight() / 2), target.getZ(),
                    0, 0.05, 0);
        }
    }

    /**
     * Runs for every player after each of their ticks; all world changes are gated to the server
     * level below.
     */
    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        net.minecraft.world.entity.player.Player entity = event.getEntity();
        if (!(entity.level() instanceof net.minecraft.server.level.ServerLevel serverLevel)) return;

        Optional<ManasSkillInstance> instanceOpt = ModUtil.getInstance(entity, ResourceLocation.fromNamespaceAndPath("tensura_minesura", "linceul_blanc"));
        // Active means the skill exists, is a LinceulBlancSkill and is in a slot; being toggled on
        // is not required here.
        boolean isActive = instanceOpt.isPresent() && instanceOpt.get().getSkill() instanceof LinceulBlancSkill skill && skill.isInSlot(entity, instanceOpt.get());

        // A 30% roll per tick gives about six snowflakes a second, spread ±1.25 blocks
        // horizontally and 0 to 2 blocks up.
        if (isActive && serverLevel.random.nextFloat() < 0.3f) {
            double px = entity.getX() + (serverLevel.random.nextDouble() - 0.5) * 2.5;
            double py = entity.getY() + serverLevel.random.nextDouble() * 2.0;
            double pz = entity.getZ() + (serverLevel.random.nextDouble() - 0.5) * 2.5;
            serverLevel.sendParticles(ParticleTypes.SNOWFLAKE, px, py, pz, 1, 0, 0, 0, 0.02);
        }

        // Everything below runs once per 20 of this player's own ticks, so different players run
        // on different phases.
        if (entity.tickCount % 20 != 0) return;

        // RegulationData.get always reads overworld storage, so one map serves every dimension;
        // this is why keys are GlobalPos and the decay loop filters by dimension.
        RegulationData savedData = RegulationData.get(serverLevel);
        int activeRadius = 10;
        BlockPos center = entity.blockPosition();

        if (isActive) {
            // Scans a 21×21×21 cube (9261 positions) around the player and keeps only those inside
            // the sphere.
            for (BlockPos pos : BlockPos.betweenClosed(center.offset(-activeRadius, -activeRadius, -activeRadius), center.offset(activeRadius, activeRadius, activeRadius))) {
                // betweenClosed hands back one reused mutable position, so an immutable copy is
                // needed before it is used as a map key.
                BlockPos immutablePos = pos.immutable();
                // Compares squared distances: with radius 10, a position is kept when distSqr is
                // at most 100.
                if (immutablePos.distSqr(center) > activeRadius * activeRadius) continue;

                net.minecraft.world.level.block.state.BlockState state = serverLevel.getBlockState(immutablePos);
                net.minecraft.world.level.material.FluidState fluid = state.getFluidState();
                GlobalPos gPos = GlobalPos.of(serverLevel.dimension(), immutablePos);

                // Only source blocks of liquid blocks are converted; flowing liquid falls to the
                // snow branch.
                if (fluid.isSource() && state.getBlock() instanceof net.minecraft.world.level.block.LiquidBlock) {
                    if (fluid.is(net.minecraft.world.level.material.Fluids.WATER)) {
                        serverLevel.setBlockAndUpdate(immutablePos, net.minecraft.world.level.block.Blocks.ICE.defaultBlockState());
                        // Putting 0 also resets the decay of a position already in the map.
                        savedData.blockRegistry.put(gPos, 0);
                        savedData.setDirty();
                    } else if (fluid.is(net.minecraft.world.level.material.Fluids.LAVA)) {
                        serverLevel.setBlockAndUpdate(immutablePos, net.minecraft.world.level.block.Blocks.OBSIDIAN.defaultBlockState());
                        savedData.blockRegistry.put(gPos, 0);
                        savedData.setDirty();
                    }
                } else {
                    // Each non-source position has a 5% chance per pass to receive snow.
                    if (serverLevel.random.nextFloat() < 0.05f) {
                        // Air becomes a single snow layer only where a snow layer could survive,
                        // such as on top of a solid block.
                        if (state.isAir() && net.minecraft.world.level.block.Blocks.SNOW.defaultBlockState().canSurvive(serverLevel, immutablePos)) {
                            serverLevel.setBlockAndUpdate(immutablePos, net.minecraft.world.level.block.Blocks.SNOW.defaultBlockState().setValue(net.minecraft.world.level.block.SnowLayerBlock.LAYERS, 1));
                            savedData.blockRegistry.put(gPos, 0);
                            savedData.setDirty();
                        } else if (state.is(net.minecraft.world.level.block.Blocks.SNOW)) {
                            int layers = state.getValue(net.minecraft.world.level.block.SnowLayerBlock.LAYERS);
                            // Snow grows to at most 2 layers; thicker snow is left alone and not
                            // recorded.
                            if (layers < 2) {
                                serverLevel.setBlockAndUpdate(immutablePos, state.setValue(net.minecraft.world.level.block.SnowLayerBlock.LAYERS, layers + 1));
                                savedData.blockRegistry.put(gPos, 0);
                                savedData.setDirty();
                            }
                        }
                    }
                }
            }
        }

        // Only the player at index 0 of this level's list runs the decay pass, so it happens once
        // per that player's 20-tick cycle rather than once per player. The loop iterates over a
        // copy of the keys because entries are removed inside it.
        if (!serverLevel.players().isEmpty() && serverLevel.players().get(0) == entity) new HashSet<>(savedData.blockRegistry.keySet()).forEach(gPos -> {
            // Entries for other dimensions wait until a player in that dimension runs the pass.
            if (!gPos.dimension().equals(serverLevel.dimension())) return;
            BlockPos bPos = gPos.pos();
            int decayLevel = savedData.blockRegistry.getOrDefault(gPos, 0);

            // A position within radius of any active user in this level has its decay reset to 0
            // and its crack overlay cleared with progress -1.
            if (isNearActiveUser(serverLevel, bPos, activeRadius)) {
                if (decayLevel > 0) {
                    savedData.blockRegistry.put(gPos, 0);
                    // The position's hash code serves as the breaker id, so each recorded block
                    // keeps its own crack overlay.
                    serverLevel.destroyBlockProgress(bPos.hashCode(), bPos, -1);
                    savedData.setDirty();
                }
            } else {
                // Decay climbs 0, 2, 4, 6, 8, 10, with the crack stage set to the value before the
                // increment. Five passes away from any user bring a block to 10, and the sixth
                // pass reverts it.
                if (decayLevel < 10) {
                    savedData.blockRegistry.put(gPos, decayLevel + 2);
                    serverLevel.destroyBlockProgress(bPos.hashCode(), bPos, decayLevel);
                    savedData.setDirty();
                } else {
                    // The block is reverted only if it is still ice, obsidian or snow; in every
                    // case the entry and its overlay are removed.
                    net.minecraft.world.level.block.state.BlockState currentState = serverLevel.getBlockState(bPos);
                    if (currentState.is(net.minecraft.world.level.block.Blocks.ICE)) serverLevel.setBlockAndUpdate(bPos, net.minecraft.world.level.block.Blocks.WATER.defaultBlockState());
                    else if (currentState.is(net.minecraft.world.level.block.Blocks.OBSIDIAN)) serverLevel.setBlockAndUpdate(bPos, net.minecraft.world.level.block.Blocks.LAVA.defaultBlockState());
                    else if (currentState.is(net.minecraft.world.level.block.Blocks.SNOW)) serverLevel.setBlockAndUpdate(bPos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
                    serverLevel.destroyBlockProgress(bPos.hashCode(), bPos, -1);
                    savedData.blockRegistry.remove(gPos);
                    savedData.setDirty();
                }
            }
        });

        if (isActive) {
            // The search area is the player's bounding box grown by 10 in each direction, a box
            // rather than the sphere used for blocks.
            List<LivingEntity> nearbyEntities = serverLevel.getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(activeRadius), target -> target != entity);

            for (LivingEntity target : nearbyEntities) {
                // The enemy check runs first, so a mob that is hostile and owned by this player
                // gets Weakness rather than the ally buffs.
                boolean isEnemy = target instanceof Enemy || (target instanceof Mob mob && mob.getTarget() == entity);
                // Every other player counts as an ally, as does any entity whose owner is this
                // player.
                boolean isAlly = target instanceof net.minecraft.world.entity.player.Player || (target instanceof OwnableEntity ownable && ownable.getOwner() == entity);

                if (isEnemy) {
                    // The 60-tick effects are reapplied every 20 ticks, so they persist while the
                    // target stays in range and fade 3 seconds after it leaves.
                    target.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.WEAKNESS, 60, 0));
                } else if (isAlly) {
                    target.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE, 60, 0));

                    Optional<Holder.Reference<MobEffect>> strengthen = BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.fromNamespaceAndPath("tensura", "strengthen"));
                    strengthen.ifPresent(effect -> target.addEffect(new net.minecraft.world.effect.MobEffectInstance(effect, 60, 0)));
                }
            }
        }
    }

    /**
     * Checks every player in the level with the same slot rule as onPlayerTick, using a squared
     * distance to the player's block position.
     */
    private static boolean isNearActiveUser(net.minecraft.server.level.ServerLevel level, BlockPos pos, int radius) {
        for (net.minecraft.server.level.ServerPlayer player : level.players()) {
            Optional<ManasSkillInstance> opt = ModUtil.getInstance(player, ResourceLocation.fromNamespaceAndPath("tensura_minesura", "linceul_blanc"));
            if (opt.isPresent() && opt.get().getSkill() instanceof LinceulBlancSkill skill && skill.isInSlot(player, opt.get())
                    && pos.distSqr(player.blockPosition()) <= radius * radius) return true;
        }
        return false;
    }
}
