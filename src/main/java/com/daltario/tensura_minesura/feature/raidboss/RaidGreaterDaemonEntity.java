/*
 * Turns the greater daemon into a three-phase raid boss with a timed area attack. At spawn,
 * finalizeSpawn overwrites its stats from RaidBossConfig and teaches it every resistance skill.
 * Each server tick refills spiritual health, checks whether health has fallen far enough to change
 * phase, then advances the Absolute Horizon state machine. Phase 1 only takes physical damage and
 * phase 2 only non-physical damage. Entering phase 3 strips all resistances and fully heals the
 * boss. The phase and the AOE state, timer and cooldown are saved in NBT, so a reloaded boss
 * resumes mid-cycle.
 */
package com.daltario.tensura_minesura.feature.raidboss;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.entity.monster.GreaterDaemonEntity;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * A raid-boss variant of GreaterDaemonEntity. Stats are taken from RaidBossConfig at
 * spawn (via finalizeSpawn).
 */
public class RaidGreaterDaemonEntity extends GreaterDaemonEntity {
    /**
     * Fixed id for the size modifier, so finalizeSpawn can tell whether it has already been
     * applied.
     */
    private static final ResourceLocation SCALE_ID =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "raid_boss_scale");

    /**
     * Runs from 1 to 3 and only ever increases, in checkPhaseTransition.
     */
    private int phase = 1;
    private boolean madnessHealed = false;

    // Absolute Horizon AOE state: 0 = inactive (cooldown will count down), 1 = telegraph, 2 = charge-up
    private int aoeState = 0;
    /**
     * Ticks left in the current telegraph (state 1) or charge-up (state 2).
     */
    private int aoeTimer = 0;
    /**
     * Ticks left in state 0 before the next telegraph; it is only set after a detonation.
     */
    private int aoeCooldown = 0;

    public RaidGreaterDaemonEntity(EntityType<? extends GreaterDaemonEntity> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("RaidPhase", this.phase);
        compound.putInt("RaidAoeState", this.aoeState);
        compound.putInt("RaidAoeTimer", this.aoeTimer);
        compound.putInt("RaidAoeCooldown", this.aoeCooldown);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // Only the phase is guarded, so a tag without it keeps phase 1. The AOE fields read as 0
        // when absent, meaning inactive with no cooldown.
        if (compound.contains("RaidPhase")) this.phase = compound.getInt("RaidPhase");
        this.aoeState = compound.getInt("RaidAoeState");
        this.aoeTimer = compound.getInt("RaidAoeTimer");
        this.aoeCooldown = compound.getInt("RaidAoeCooldown");
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData spawnData) {
        // Runs super first so the config values below override whatever the base daemon sets up.
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, reason, spawnData);

        double maxHp = RaidBossConfig.MAX_HP.get();
        double maxAura = RaidBossConfig.MAX_AURA.get();
        double maxMagicule = RaidBossConfig.MAX_MAGICULE.get();
        double maxShp = RaidBossConfig.MAX_SHP.get();

        AttributeInstance maxHealth = this.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            maxHealth.setBaseValue(maxHp);
            // Health is set only after the base max health is raised, because health is clamped to
            // max health and would otherwise stay capped at the old maximum.
            this.setHealth((float) maxHp);
        }

        AttributeInstance armor = this.getAttribute(Attributes.ARMOR);
        if (armor != null) armor.setBaseValue(RaidBossConfig.ARMOR.get());

        AttributeInstance toughness = this.getAttribute(Attributes.ARMOR_TOUGHNESS);
        if (toughness != null) toughness.setBaseValue(RaidBossConfig.ARMOR_TOUGHNESS.get());

        AttributeInstance scale = this.getAttribute(Attributes.SCALE);
        // Skips the modifier when it is already present, so it is not added again if finalizeSpawn
        // runs more than once.
        if (scale != null && scale.getModifier(SCALE_ID) == null) {
            scale.addOrReplacePermanentModifier(new AttributeModifier(
                    SCALE_ID,
                    RaidBossConfig.SCALE.get() - 1.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
            ));
        }

        EnergyHelper.setMaxAura(this, maxAura);
        EnergyHelper.setMaxMagicule(this, maxMagicule);
        // If the boss has no existence storage, only the max aura and magicule are set and the
        // current energy and spiritual health stay untouched.
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        if (existence != null) {
            existence.setAura(maxAura);
            existence.setMagicule(maxMagicule);
            existence.setSpiritualHealth(maxShp);
            existence.markDirty();
        }

        grantAllResistances();
        return data;
    }

    /**
     * Teaches the boss every skill held by a static RegistrySupplier field of ResistanceSkills.
     */
    private void grantAllResistances() {
        // Reads each static field reflectively; field.get(null) works only because the field is
        // static. Only RegistrySupplier fields whose value is a ManasSkill are learned, and a
        // failure on one field skips just that field.
        for (Field field : ResistanceSkills.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) continue;
            try {
                Object supplier = field.get(null);
                if (supplier instanceof RegistrySupplier<?> rs) {
                    Object skill = rs.get();
                    if (skill instanceof ManasSkill manasSkill) {
                        SkillHelper.learnSkill(this, manasSkill);
                    }
                }
            } catch (Exception ignored) {
                // Skip any field that can't be read or granted.
            }
        }
    }

    private void removeAllResistances() {
        try {
            SkillStorage skills = SkillAPI.getSkillsFrom(this);
            // Collects the matches into a list before forgetting them, so the learned-skill
            // collection is not changed while the stream is still reading it.
            List<ManasSkillInstance> toForget = skills.getLearnedSkills().stream()
                    .filter(inst -> inst.getSkill() instanceof ResistSkill)
                    .toList();
            for (ManasSkillInstance inst : toForget) {
                skills.forgetSkill(inst);
            }
        } catch (Exception ignored) {
            // Resistances that can't be removed are left in place.
        }
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // The base class's invulnerabilities always apply first; from phase 3 on, nothing else is
        // blocked.
        if (super.isInvulnerableTo(source)) return true;
        if (this.phase >= 3) return false;

        boolean physical = TensuraDamageHelper.isPhysicalAttack(source);
        // Phase 1 rejects non-physical damage and phase 2 rejects physical damage. For example, a
        // physical hit in phase 2 returns true and is ignored.
        return this.phase == 1 ? !physical : physical;
    }

    /**
     * Gives damage dealt by the boss a resistance bypass level of 2.
     */
    @SubscribeEvent
    public static void onOutgoingDamage(LivingIncomingDamageEvent event) {
        // The event fires for every damaged entity, so this keeps only damage whose causing entity
        // is a raid daemon. Of that, only TensuraDamageSource instances receive the bypass level.
        if (!(event.getSource().getEntity() instanceof RaidGreaterDaemonEntity)) return;

        if (event.getSource() instanceof TensuraDamageSource tds) {
            tds.tensura$setResistanceBypassLevel(2.0F);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Boss logic is server-only; the pattern match also supplies the ServerLevel needed for
        // particles.
        if (this.level().isClientSide() || !(this.level() instanceof ServerLevel serverLevel)) return;
        if (!this.isAlive()) return;

        // Keep spiritual health topped up so SHP damage never sticks.
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        // Refills spiritual health to the current config maximum on every tick it is found lower,
        // so spiritual damage lasts at most until the next tick.
        double maxShp = RaidBossConfig.MAX_SHP.get();
        if (existence != null && existence.getSpiritualHealth() < maxShp) {
            existence.setSpiritualHealth(maxShp);
            existence.markDirty();
        }

        // The phase check runs first, so on the tick phase 2 begins, the new warning is already
        // advanced once by tickAbsoluteHorizon.
        checkPhaseTransition();
        tickAbsoluteHorizon(serverLevel);
    }

    private void checkPhaseTransition() {
        // For example, 400,000 health out of 1,000,000 gives 0.4, which is at or below the default
        // 0.5 and moves phase 1 to phase 2.
        double pct = this.getHealth() / this.getMaxHealth();

        // The else-if allows at most one transition per tick. A single hit from phase 1 to below
        // 25% reaches phase 2 on this tick and phase 3 on the next.
        if (this.phase == 1 && pct <= RaidBossConfig.PHASE_2_HEALTH_PERCENT.get()) {
            this.phase = 2;
            announcePhase("§4§lThe daemon's magic falters -- and turns lethal.");
            startAoeWarning();
        } else if (this.phase == 2 && pct <= RaidBossConfig.PHASE_3_HEALTH_PERCENT.get()) {
            this.phase = 3;
            removeAllResistances();
            // The full heal resets the fraction to 1. Phase 3 never changes again, and any AOE
            // cycle already running continues.
            this.setHealth(this.getMaxHealth());
            announcePhase("§4§l§oMADNESS.§r §4The daemon casts aside every defense it has left.");
        }
    }

    /**
     * The null player argument plays the sound to everyone nearby. The message goes to players
     * inside a box grown by 128 blocks, which is a cube rather than a sphere.
     */
    private void announcePhase(String message) {
        this.level().playSound(
                null, this.blockPosition(),
                SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 4.0F, 0.7F
        );
        for (Player p : nearbyPlayers(128.0)) {
            p.sendSystemMessage(Component.literal(message));
        }
    }

    private void startAoeWarning() {
        this.aoeState = 1;
        // Overwrites any running timer. It is reached on entering phase 2 and when the cooldown
        // runs out in state 0.
        this.aoeTimer = RaidBossConfig.AOE_WARN_TICKS.get();
        for (Player p : nearbyPlayers(128.0)) {
            p.sendSystemMessage(Component.literal("§c§lThe daemon is gathering power for an annihilating strike. RUN."));
        }
    }

    private void tickAbsoluteHorizon(ServerLevel level) {
        if (this.phase < 2) return;

        // The cooldown drops by one per tick, and the warning starts on the tick it is found at 0.
        // A cooldown of 600 therefore takes 601 ticks to restart the telegraph.
        if (this.aoeState == 0) {
            if (this.aoeCooldown > 0) {
                this.aoeCooldown--;
            } else {
                startAoeWarning();
            }
            return;
        }

        if (this.aoeState == 1) {
            // The timer is checked before it is decremented. With 200 warn ticks, it sees 200 down
            // to 1 and plays the sound at 200, 180 and so on down to 20: ten times.
            if (this.aoeTimer % 20 == 0) {
                level.playSound(null, this.blockPosition(), SoundEvents.WARDEN_SONIC_CHARGE, SoundSource.HOSTILE, 3.0F, 0.6F);
            }
            this.aoeTimer--;
            if (this.aoeTimer <= 0) {
                this.aoeState = 2;
                // Even with 0 charge ticks, state 2 lasts one tick, because its timer is
                // decremented to -1 before the detonation check.
                this.aoeTimer = RaidBossConfig.AOE_CHARGE_TICKS.get();
            }
            return;
        }

        // State 2: visible charge-up
        double aoeRadius = RaidBossConfig.AOE_RADIUS.get();
        // The horizontal particle spread is 15% of the radius, for example 4.5 blocks for the
        // default 30.
        level.sendParticles(
                ParticleTypes.SOUL_FIRE_FLAME,
                this.getX(), this.getY() + this.getBbHeight() * 0.5, this.getZ(),
                12,
                aoeRadius * 0.15, 1.0, aoeRadius * 0.15,
                0.02
        );
        this.aoeTimer--;
        if (this.aoeTimer > 0) return;

        detonateAbsoluteHorizon(level);
        // The next cooldown is picked from the phase at the moment of detonation, so a cast that
        // lands after phase 3 begins already uses the shorter phase 3 cooldown.
        this.aoeState = 0;
        this.aoeCooldown = this.phase >= 3
                ? RaidBossConfig.AOE_COOLDOWN_PHASE_3.get()
                : RaidBossConfig.AOE_COOLDOWN_PHASE_2.get();
    }

    private void detonateAbsoluteHorizon(ServerLevel level) {
        level.playSound(null, this.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 6.0F, 0.5F);
        level.sendParticles(
                ParticleTypes.EXPLOSION_EMITTER,
                this.getX(), this.getY() + this.getBbHeight() * 0.5, this.getZ(),
                1,
                0.0, 0.0, 0.0,
                0.0
        );

        double aoeRadius = RaidBossConfig.AOE_RADIUS.get();
        // The vanilla magic source carries no causing entity, so onOutgoingDamage does not match
        // this damage.
        DamageSource src = this.damageSources().magic();
        // The box only narrows the search; the squared-distance test makes the area a sphere. With
        // radius 30, an entity counts if its squared distance is at most 900. The boss itself and
        // dead entities are excluded.
        List<LivingEntity> targets = level.getEntitiesOfClass(
                LivingEntity.class,
                new AABB(
                        this.getX() - aoeRadius, this.getY() - aoeRadius, this.getZ() - aoeRadius,
                        this.getX() + aoeRadius, this.getY() + aoeRadius, this.getZ() + aoeRadius
                ),
                e -> e != this && e.isAlive() && e.distanceToSqr(this) <= aoeRadius * aoeRadius
        );
        for (LivingEntity target : targets) {
            target.hurt(src, RaidBossConfig.AOE_DAMAGE.get().floatValue());
        }
    }

    private List<Player> nearbyPlayers(double radius) {
        // Grows the boss's own bounding box, so a scaled-up boss reaches slightly further than the
        // given radius.
        return this.level().getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(radius));
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // Looked up by id and dropped in addition to the base class loot.
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse("tensura:daemon_essence"));
        ItemStack essence = new ItemStack(item);
        essence.set(DataComponents.CUSTOM_NAME, Component.literal("§4§lDaemon's Last Essence§r")
                .withStyle(s -> s.withItalic(true)));
        CompoundTag tag = new CompoundTag();
        // A boolean marker in custom data distinguishes this essence from ordinary daemon essence.
        tag.putBoolean("MinesuraRaidBossEssence", true);
        essence.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        this.spawnAtLocation(essence);
    }
}
