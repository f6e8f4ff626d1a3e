package com.daltario.tensura_minesura.ability.skill.unique.masterartisan;

import com.daltario.tensura_minesura.ModContent;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.subclass.IRefining;
import io.github.manasmods.tensura.ability.subclass.IRepeatCrafting;
import io.github.manasmods.tensura.menu.container.SpatialStorageContainer;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * <b>Master Artisan</b> (Unique). Provides refining and repeat-crafting with their own storage
 *  tray, a Reforge mode that re-rolls the held item's Artisan grade for EP (see
 *  {@link SmithingBenchInfusionEvents}), and a living-weapon mode.
 */
public class MasterArtisanSkill extends Skill implements IRefining<MasterArtisanSkill>, IRepeatCrafting<MasterArtisanSkill> {
    private static final String STORAGE_KEY = "SpatialStorage";
    private static final int SPATIAL_ID_OFFSET = 11;
    private static final int STORAGE_SIZE = 20;

    public MasterArtisanSkill() {
        super(SkillType.UNIQUE);
    }

    /** The skill's own persistent storage tray (tag key "SpatialStorage", 20 slots). */
    public SpatialStorageContainer getSpatialStorage(ManasSkillInstance instance, HolderLookup.Provider provider) {
        SpatialStorageContainer container = new SpatialStorageContainer(STORAGE_SIZE, 64);
        // 10 is the NBT compound tag type, so only compound entries are read. Each call returns a
        // fresh container read from the tag.
        container.fromTag(instance.getOrCreateTag().getList(STORAGE_KEY, 10), provider);
        return container;
    }

    public int getSpatialStorageIdOffset() {
        return SPATIAL_ID_OFFSET;
    }

    public boolean isAutoRefiningAllowed() {
        return true;
    }

    public boolean hasAutoCraftingTab() {
        return true;
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    /**
     * Not toggleable and always allowed to tick, so onTick runs for as long as the skill is held.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    /** Runs the refining and repeat-crafting ticks for players (server-side). */
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide) return;
        if (entity instanceof Player player) {
            // Remember the instance that is currently ticking.
            ModContent.ACTIVE_ARTISAN_INSTANCE = instance;
            onRefiningTick(instance, player);
            onRepeatCraftingTick(instance, player);
        }
    }

    /**
     * Three manual modes:
     * <ul>
     *   <li>0 — Refine (opens the refining menu);</li>
     *   <li>1 — Reforge (re-roll the held item's Artisan grade on the spot, no Smithing Bench needed);</li>
     *   <li>2 — Living Weapon.</li>
     * </ul>
     */
    @Override
    public int getModes(ManasSkillInstance instance) {
        return 3;
    }

    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Wraps within 0..2 in both directions: reverse from 0 gives 2, forward from 2 gives 0.
        if (reverse) return mode == 0 ? 2 : mode - 1;
        return mode == 2 ? 0 : mode + 1;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Any mode other than 1 or 2, including out-of-range values, maps to refine, matching
        // onPressed.
        return switch (mode) {
            case 1 -> "master_artisan.reforge";
            case 2 -> "master_artisan.living_weapon";
            default -> "master_artisan.refine";
        };
    }

    /**
     * There is no client-side guard here. reforge checks isClientSide itself, and the
     * living-weapon branch requires a ServerPlayer.
     */
    public void onPressed(ManasSkillInstance instance, net.minecraft.world.entity.LivingEntity entity, int keyNumber, int mode) {
        switch (mode) {
            case 1 -> reforge(entity, instance);
            case 2 -> {
                if (entity instanceof net.minecraft.server.level.ServerPlayer sp) {
                    // Mastery is truncated to an int before it is passed on.
                    LivingWeaponEntity.use(sp, sp.isShiftKeyDown(), (int) instance.getMastery());
                }
            }
            default -> openRefiningMenu(entity, instance);
        }
    }

    /** Reroll the Artisan grade of the held item, server-side, paying an EP cost. */
    private void reforge(LivingEntity entity, ManasSkillInstance instance) {
        if (entity.level().isClientSide) return;
        if (entity instanceof net.minecraft.server.level.ServerPlayer sp) {
            net.minecraft.world.item.ItemStack stack = sp.getMainHandItem();
            if (stack.isEmpty()) {
                sp.displayClientMessage(Component.literal("§7Hold the item you want to reforge."), true);
                return;
            }
            io.github.manasmods.tensura.storage.ep.IExistence existence =
                    io.github.manasmods.tensura.storage.TensuraStorages.getExistenceFrom(sp);
            // Without existence data nothing happens: no message and no charge.
            if (existence == null) return;
            double cost = MasterArtisanConfig.REFORGE_EP_COST.get();
            double ep = existence.getEP();
            if (ep < cost) {
                sp.displayClientMessage(Component.literal(String.format(
                        "§7Reforging needs §c%.0f EP§7 (you have §f%.0f§7).", cost, ep)), true);
                return;
            }
            // EP is charged before the roll, so the cost is paid whatever grade comes out,
            // including a worse one.
            existence.setEP(ep - cost);
            // Clamp the current magicule and aura to their (possibly lowered) maximums
            double maxMagicule = EnergyHelper.getMaxMagicule(sp);
            // Runs after the EP change so the maxima read here reflect the reduced EP.
            if (existence.getMagicule() > maxMagicule) {
                existence.setMagicule(maxMagicule);
            }
            double maxAura = EnergyHelper.getMaxAura(sp);
            if (existence.getAura() > maxAura) {
                existence.setAura(maxAura);
            }
            SmithingBenchInfusionEvents.reforge(sp, stack, instance);
        }
    }

    /** Clear the stored instance when the skill is forgotten. */
    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onForgetSkill(instance, entity);
        if (entity.level().isClientSide) return;
        ModContent.ACTIVE_ARTISAN_INSTANCE = null;
    }
}
