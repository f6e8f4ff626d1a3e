/*
 * A unique skill that combines refining and repeat crafting with a 20-slot spatial storage kept in
 * the skill instance's tag, a passive damage bonus, and three pressable modes. Each server tick it
 * records the instance in a shared static field and advances refining and repeat crafting for
 * players. Then, while the skill is slotted, it shows aura dust and checks toggle upkeep. Toggling
 * on spawns orbiting weapon entities; toggling off, unslotting or running out of energy despawns
 * them. Mode 1 spends EP to reforge the held item, and mode 2 opens a blade domain behind its own
 * cooldown.
 */
package com.daltario.tensura_minesura.ability.skill.unique.masterartisan;

import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.ability.skill.unique.BaseUniqueSkill;
import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.subclass.IRefining;
import io.github.manasmods.tensura.ability.subclass.IRepeatCrafting;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.menu.container.SpatialStorageContainer;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.effect.EffectStorage;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class TheBoundlessArmorySkill extends BaseUniqueSkill
        implements IRefining<TheBoundlessArmorySkill>, IRepeatCrafting<TheBoundlessArmorySkill> {

    /**
     * Key of the NBT list inside the instance tag that holds the storage contents.
     */
    private static final String STORAGE_KEY = "SpatialStorage";
    private static final int SPATIAL_ID_OFFSET = 11;
    /**
     * Slot count of every container built by getSpatialStorage.
     */
    private static final int STORAGE_SIZE = 20;

    @Override
    public SpatialStorageContainer getSpatialStorage(ManasSkillInstance instance, HolderLookup.Provider provider) {
        // A new container is built on each call and filled from the saved list, where tag type 10
        // asks for compound entries; a missing key yields an empty list and so an empty container.
        SpatialStorageContainer container = new SpatialStorageContainer(STORAGE_SIZE, 64);
        container.fromTag(instance.getOrCreateTag().getList(STORAGE_KEY, 10), provider);
        return container;
    }

    @Override
    public int getSpatialStorageIdOffset() {
        return SPATIAL_ID_OFFSET;
    }

    @Override
    public boolean isAutoRefiningAllowed() {
        return true;
    }

    @Override
    public boolean hasAutoCraftingTab() {
        return true;
    }

    // ── Ticking: orbiters, EP upkeep, auras ───────────────────────────────

    @Override
    public boolean canBeToggled(ManasSkillInstance i, LivingEntity e) {
        return true;
    }

    @Override
    public boolean canTick(ManasSkillInstance i, LivingEntity e) {
        return true;
    }

    @Override
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0;
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // All of the tick logic is server-side; the client returns at once.
        if (entity.level().isClientSide) return;

        // Refining and repeat crafting advance before the slot check, so they keep running for
        // players even when the skill is not slotted; the static field holds whichever player's
        // instance ticked last.
        if (entity instanceof Player player) {
            ModContent.ACTIVE_ARTISAN_INSTANCE = instance;
            onRefiningTick(instance, player);
            onRepeatCraftingTick(instance, player);
        }

        // When unslotted, passives are cleared and the aura and upkeep are skipped for this tick.
        if (!isInSlot(entity)) {
            clearPassivesOnUnslot(instance, entity);
            return;
        }

        markPassivesApplied(instance);
        auraDust(entity, 1.0f, 0.75f, 0.3f);

        // The aura shows whenever the skill is slotted; only the upkeep below depends on the
        // toggle.
        if (!instance.isToggled()) return;

        // Toggle upkeep, checked once per second; running out of energy cancels the toggle
        // and despawns the orbiters.
        if (entity instanceof ServerPlayer serverPlayer && entity.tickCount % 20 == 0) {
            if (EnergyHelper.isOutOfEnergy(entity, 0,
                    BoundlessArmoryConfig.TOGGLE_UPKEEP_MP.get())) {
                // The toggle is switched off and the instance is flagged as changed before the
                // orbiters are removed.
                instance.setToggled(false);
                instance.markDirty();
                LivingWeaponEntity.despawnOrbiters(serverPlayer);
            }
        }
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity entity) {
        // Only player owners have orbiters, so other entities have nothing to clear.
        if (entity instanceof ServerPlayer serverPlayer) {
            LivingWeaponEntity.despawnOrbiters(serverPlayer);
        }
    }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide) return;
        if (entity instanceof ServerPlayer serverPlayer) {
            // Orbiter count, radius, strike range, cooldown and speed are read from config at each
            // activation, so config changes take effect on the next toggle.
            LivingWeaponEntity.spawnOrbiters(serverPlayer,
                    BoundlessArmoryConfig.ORBITER_COUNT.get(),
                    BoundlessArmoryConfig.ORBITER_RADIUS.get(),
                    BoundlessArmoryConfig.ORBITER_STRIKE_RANGE.get(),
                    BoundlessArmoryConfig.ORBITER_STRIKE_COOLDOWN_TICKS.get(),
                    BoundlessArmoryConfig.ORBITER_ANGULAR_SPEED.get()
            );
        }
        // With a null player the sound goes to everyone nearby, the caster included, and it plays
        // for any entity type.
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.BUFF_ACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 1.0f, 0.9f);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide) return;
        if (entity instanceof ServerPlayer serverPlayer) {
            LivingWeaponEntity.despawnOrbiters(serverPlayer);
        }
    }

    // ── Atelier strike bonus ──────────────────────────────────────────────

    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target,
                                  DamageSource source, Changeable<Float> amount) {
        // Every path returns true; only the amount changes, and unslotted owners and damage that
        // is not physical or battlewill pass through untouched.
        if (!isInSlot(owner)) return true;
        if (!TensuraDamageHelper.isPhysicalOrBattlewill(source, owner)) return true;
        // Multiplies the incoming amount; for example, a bonus of 1.5 turns 10 damage into 15.
        amount.set((float) (amount.get() * BoundlessArmoryConfig.ATELIER_STRIKE_BONUS.get()));
        return true;
    }

    // ── Modes ─────────────────────────────────────────────────────────────

    @Override
    public int getModes(ManasSkillInstance instance) {
        // Modes are 0 refine, 1 reforge and 2 domain.
        return 3;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 1 -> "master_artisan.reforge";
            case 2 -> "master_artisan.cemetery_of_blades";
            // Any mode other than 1 or 2 maps to refine, matching the default branch in onPressed.
            default -> "master_artisan.refine";
        };
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        switch (mode) {
            case 1 -> reforge(entity, instance);
            case 2 -> {
                // Cooldown index 2 is the one domain sets, so a press during the cooldown does
                // nothing and shows no message.
                if (!instance.onCoolDown(2)) domain(instance, entity);
            }
            default -> openRefiningMenu(entity, instance);
        }
    }

    private void reforge(LivingEntity entity, ManasSkillInstance instance) {
        if (entity.level().isClientSide) return;
        if (entity instanceof ServerPlayer serverPlayer) {
            ItemStack stack = serverPlayer.getMainHandItem();
            // An empty hand gets an action-bar hint, and no EP is spent.
            if (stack.isEmpty()) {
                serverPlayer.displayClientMessage(Component.literal("§7Hold the item you want to reforge."), true);
                return;
            }
            IExistence ep = TensuraStorages.getExistenceFrom(serverPlayer);
            // Without an existence storage the reforge silently does nothing.
            if (ep == null) return;
            double cost = MasterArtisanConfig.REFORGE_EP_COST.get();
            double current = ep.getEP();
            // For example, with a cost of 300 a player holding 250 EP is refused, while one
            // holding 1000 EP is left with 700.
            if (current < cost) {
                serverPlayer.displayClientMessage(
                        Component.literal(String.format("§7Reforging needs §c%.0f EP§7 (you have §f%.0f§7).", cost, current)),
                        true);
                return;
            }
            ep.setEP(current - cost);

            // Clamp magicule and aura to the new maximums after the EP drop.
            double maxMag = EnergyHelper.getMaxMagicule(serverPlayer);
            if (ep.getMagicule() > maxMag) ep.setMagicule(maxMag);
            double maxAura = EnergyHelper.getMaxAura(serverPlayer);
            if (ep.getAura() > maxAura) ep.setAura(maxAura);

            // The EP has already been deducted by the time the reforge itself runs.
            SmithingBenchInfusionEvents.reforge(serverPlayer, stack, instance);
        }
    }

    private void domain(ManasSkillInstance instance, LivingEntity entity) {
        double cost = BoundlessArmoryConfig.DOMAIN_MP_COST.get();
        // The energy check runs before the side and type checks.
        if (EnergyHelper.isOutOfEnergy(entity, 0, cost)) return;
        if (!(entity.level() instanceof ServerLevel serverLevel)) return;
        // Non-players stop here even though they passed the energy check.
        if (!(entity instanceof ServerPlayer serverPlayer)) return;

        // Radius also sets the crit spread (radius * 0.3, so 10 gives 3 blocks each way) and the
        // reach of the camera shake.
        double radius = BoundlessArmoryConfig.DOMAIN_RADIUS.get();
        int duration = BoundlessArmoryConfig.DOMAIN_DURATION_TICKS.get();
        int swords = BoundlessArmoryConfig.DOMAIN_SWORD_COUNT.get();

        // EARTH-variant magic circle at the caster.
        Vec3 circleOffset = new Vec3(0, entity.getBbHeight() * 0.75 - entity.getEyeHeight(), 0);
        MagicCircle.castMagicCircle(3.0f, 40, MagicCircleVariant.EARTH, entity, new CompoundTag(), 0.5f,
                circleOffset, instance, 2, Pair.of(0.0, 0.0));

        DomainOfBladesManager.activate(serverPlayer, radius, duration, swords);

        // Crit particles, cast and explosion sounds, and camera shake.
        serverLevel.sendParticles(ParticleTypes.CRIT,
                entity.getX(), entity.getY() + 1.0, entity.getZ(),
                60, radius * 0.3, 1.5, radius * 0.3, 0.3);
        serverLevel.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.CAST_EARTH.get(), TensuraSkill.ABILITY_SOUND, 1.5f, 0.5f);
        serverLevel.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.GENERIC_EXPLODE.value(), TensuraSkill.ABILITY_SOUND, 1.5f, 0.6f);
        EffectStorage.setCameraShake(entity, radius, 0.08f, 30);

        serverPlayer.displayClientMessage(
                Component.literal("§4§lThe Cemetery of Blades opens."), false);

        // Grant mastery and start the mode-2 cooldown.
        instance.addMasteryPoint(entity);
        // The cooldown is set last, after all effects, on the same index 2 that onPressed checks.
        instance.setCoolDown(BoundlessArmoryConfig.DOMAIN_COOLDOWN.get(), 2);
    }

    // ── Cosmetics ─────────────────────────────────────────────────────────

    private void auraDust(LivingEntity entity, float r, float g, float b) {
        // Particles are sent from the server only, so the client side does nothing here.
        if (!(entity.level() instanceof ServerLevel serverLevel)) return;
        double time = entity.level().getGameTime();
        // Eight dust particles 45 degrees apart form a ring that turns 0.2 radians per game tick;
        // for an entity 0.6 wide the ring radius is 1.0.
        for (int i = 0; i < 8; i++) {
            double angle = time * 0.2 + i * (Math.PI / 4.0);
            double x = entity.getX() + Math.cos(angle) * (entity.getBbWidth() + 0.4);
            double z = entity.getZ() + Math.sin(angle) * (entity.getBbWidth() + 0.4);
            serverLevel.sendParticles(new DustParticleOptions(new Vector3f(r, g, b), 1.2f),
                    x, entity.getY() + entity.getBbHeight() * 0.5, z, 1, 0, 0, 0, 0);
        }
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // The shared static is cleared after the base cleanup, whichever player's instance it
        // currently holds.
        super.onForgetSkill(instance, entity);
        if (!entity.level().isClientSide) {
            ModContent.ACTIVE_ARTISAN_INSTANCE = null;
        }
    }
}
