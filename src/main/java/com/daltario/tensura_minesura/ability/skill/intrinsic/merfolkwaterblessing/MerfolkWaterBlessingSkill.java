/*
 * Gives a player, on each server tick while the skill is toggled on, flat and percentage armor and
 * toughness modifiers, strengthen, dolphin's grace and regeneration effects, and a periodic heal.
 * These apply whenever the player is in water, rained on, or evolved (owns the skill and is bonded
 * to a greater water spirit). Effect tiers come from the player's EP through a breakpoint table.
 * The evolved result is cached in the skill instance's tag for the client-side branch of
 * isEvolved. The attribute modifiers are removed on toggle-off, when empowerment lapses, and when
 * the skill is forgotten.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.merfolkwaterblessing;

import com.daltario.tensura_minesura.core.ModUtil;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.storage.spirit.ISpiritWielder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

public class MerfolkWaterBlessingSkill extends Skill {
    /**
     * Fixed modifier IDs let onTick check getModifier before adding, so each bonus is attached
     * once rather than stacked, and let clearBlessingModifiers remove exactly these four.
     */
    private static final ResourceLocation MERFOLK_ARMOR =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "merfolk_armor");
    private static final ResourceLocation MERFOLK_TOUGHNESS =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "merfolk_toughness");
    private static final ResourceLocation MERFOLK_ARMOR_PCT =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "merfolk_armor_pct");
    private static final ResourceLocation MERFOLK_TOUGHNESS_PCT =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "merfolk_toughness_pct");

    /** +25% to current (base+equipment) armor and toughness while water-blessed. */
    private static final double ARMOR_PCT_BONUS = 0.25;

    /**
     * Fraction of max health restored by the heal in onTick, which runs once every 20 ticks; a
     * player with 40 max health gains 0.8 per heal.
     */
    private static final double PERCENT_REGEN_PER_SECOND = 0.02;

    /** Effect-tier breakpoints (EP): Strengthen / Dolphin's Grace / Regen. */
    private static final double[] EP_BREAKPOINTS = {
            0, 50_000, 100_000, 150_000, 500_000
    };
    /** {strengthen, dolphinsGrace, regen} — effect levels (1 = level I). Min Strengthen I. */
    private static final int[][] EFFECT_LEVELS = {
            {1, 1, 1},
            {2, 1, 2},
            {3, 1, 3},
            {3, 2, 5},
            {5, 3, 10}
    };

    /** Effect levels scale with the player's EP, picking the highest breakpoint reached. */
    private static int[] effectLevels(Player player) {
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        double ep = existence == null ? 0 : existence.getEP();
        // A missing existence store counts as 0 EP. The loop keeps the last index whose breakpoint
        // the EP reaches, which is the highest because the breakpoints ascend. 120,000 EP passes
        // indices 0 to 2 and gives row 2, {3, 1, 3}; a negative EP passes none and stays on row 0.
        int row = 0;
        for (int i = 0; i < EP_BREAKPOINTS.length; i++) {
            if (ep >= EP_BREAKPOINTS[i]) {
                row = i;
            }
        }
        // Returns the table's own row array, so writing into the result would change the levels
        // for every later call.
        return EFFECT_LEVELS[row];
    }
    public static final ResourceLocation SKILL_ID =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "merfolk_water_blessing");

    /**
     * Written by onTick only when the evolved result changes; it is the client's only source for
     * isEvolved.
     */
    private static final String TAG_EVOLVED_STATE = "merfolk_evolved_state";
    /**
     * Marks that the default toggle-on has already happened, so a player who later turns the skill
     * off stays off.
     */
    private static final String TAG_TOGGLE_INITIALIZED = "merfolk_toggle_initialized";

    public MerfolkWaterBlessingSkill() {
        super(SkillType.INTRINSIC);
    }

    /** True if the entity is bound to a greater water-element spirit. */
    public static boolean hasGreaterWaterSpirit(LivingEntity entity) {
        ISpiritWielder wielder = TensuraStorages.getSpiritFrom(entity);
        if (wielder == null) {
            return false;
        }
        // Only the GREATER level counts; a missing spirit store or any other water spirit level
        // gives false.
        SpiritualMagic.SpiritLevel level = wielder.getSpiritLevel(Element.WATER);
        return level == SpiritualMagic.SpiritLevel.GREATER;
    }

    /** Counts as "evolved" if the skill is owned AND bonded to a greater water spirit. */
    public static boolean isEvolved(LivingEntity entity) {
        // The client does not consult spirit data; it reads the cached tag value, and a player
        // without the skill instance reads as false.
        if (entity.level().isClientSide()) {
            // Client-side mirror: read the cached evolved_state on the skill instance.
            return ModUtil.getInstance(entity, SKILL_ID)
                    .map(inst -> inst.getOrCreateTag().getBoolean(TAG_EVOLVED_STATE))
                    .orElse(false);
        }
        return ModUtil.hasSkill(entity, SKILL_ID) && hasGreaterWaterSpirit(entity);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // onTick checks isToggled itself, so ticking must stay allowed while off for the modifiers
        // to be cleared.
        return true;
    }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide()) return;
        if (entity instanceof Player player) {
            player.displayClientMessage(
                    Component.literal("§bOcean's Blessing§r §fThe currents answer your call once more."),
                    true);
        }
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide()) return;
        if (entity instanceof Player player) {
            // Modifiers are removed at once rather than on the next tick; effects already applied
            // run out their remaining duration.
            clearBlessingModifiers(player);
            player.displayClientMessage(
                    Component.literal("§7Ocean's Blessing§r §fyou've shut the tide out — no armor, regen or buffs from water/rain."),
                    true);
        }
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide) return;
        if (!(entity instanceof Player player)) return;

        CompoundTag tag = instance.getOrCreateTag();

        // Default the toggle to ON the very first time we see the skill on this player.
        if (!tag.getBoolean(TAG_TOGGLE_INITIALIZED)) {
            // The flag is written before toggling, so this branch runs once per skill instance; an
            // absent flag reads false.
            tag.putBoolean(TAG_TOGGLE_INITIALIZED, true);
            instance.setToggled(true);
            instance.markDirty();
        }

        // While toggled off, the modifiers are cleared on every tick.
        if (!instance.isToggled()) {
            clearBlessingModifiers(player);
            return;
        }

        // Rain is checked at the player's block position, so cover overhead keeps it from
        // counting.
        BlockPos pos = player.blockPosition();
        boolean evolved = isEvolved(player);

        // Empowered when evolved, standing in water, or rained on.
        boolean isEmpowered = evolved
                || player.isInWater()
                || player.level().isRainingAt(pos);

        // Comparing against the cached value limits the message and markDirty to changes. The tag
        // starts false, so an already-evolved player gets the evolved message on the first tick.
        boolean wasEvolved = tag.getBoolean(TAG_EVOLVED_STATE);
        if (evolved != wasEvolved) {
            tag.putBoolean(TAG_EVOLVED_STATE, evolved);
            instance.markDirty();
            player.displayClientMessage(
                    Component.literal(evolved
                            ? "§bOcean's Blessing§r §fEvolved — bound to a Greater Water Spirit, you are now always treated as if in your aquatic domain."
                            : "§7Ocean's Blessing your bond with the Greater Water Spirit has faded — the blessing no longer lingers outside the water."),
                    false);
        }

        // Evolved merfolk rejects fire entirely — wash away anything that lights them.
        if (evolved && player.isOnFire()) {
            player.clearFire();
        }

        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        AttributeInstance toughnessAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);

        if (isEmpowered) {
            // +15 armor and +8 toughness are added flat, and only when absent, so nothing is
            // re-added each tick.
            if (armorAttr != null && armorAttr.getModifier(MERFOLK_ARMOR) == null) {
                armorAttr.addOrReplacePermanentModifier(new AttributeModifier(
                        MERFOLK_ARMOR, 15.0, AttributeModifier.Operation.ADD_VALUE));
            }
            if (toughnessAttr != null && toughnessAttr.getModifier(MERFOLK_TOUGHNESS) == null) {
                toughnessAttr.addOrReplacePermanentModifier(new AttributeModifier(
                        MERFOLK_TOUGHNESS, 8.0, AttributeModifier.Operation.ADD_VALUE));
            }
            // +25% on current armor / toughness (multiplied-total applies after flat add).
            if (armorAttr != null && armorAttr.getModifier(MERFOLK_ARMOR_PCT) == null) {
                // ADD_MULTIPLIED_TOTAL scales the summed value by 1.25: 20 armor from gear plus
                // the flat 15 gives 35, times 1.25 gives 43.75, before the attribute's own range
                // limit.
                armorAttr.addOrReplacePermanentModifier(new AttributeModifier(
                        MERFOLK_ARMOR_PCT, ARMOR_PCT_BONUS, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
            if (toughnessAttr != null && toughnessAttr.getModifier(MERFOLK_TOUGHNESS_PCT) == null) {
                toughnessAttr.addOrReplacePermanentModifier(new AttributeModifier(
                        MERFOLK_TOUGHNESS_PCT, ARMOR_PCT_BONUS, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }

            int[] levels = effectLevels(player);
            // Effects are looked up by registry name at call time; one that is not registered is
            // skipped.
            applyEffectSafe(player, "tensura", "strengthen", 1000, levels[0] - 1);
            applyEffectSafe(player, "minecraft", "dolphins_grace", 1000, levels[1] - 1);
            applyEffectSafe(player, "minecraft", "regeneration", 1000, levels[2] - 1);

            // Runs once every 20 ticks and only while hurt, on top of the regeneration effect.
            if (player.tickCount % 20 == 0 && player.getHealth() < player.getMaxHealth()) {
                player.heal((float) (player.getMaxHealth() * PERCENT_REGEN_PER_SECOND));
            }
        } else {
            clearBlessingModifiers(player);
        }
    }

    private void clearBlessingModifiers(Player player) {
        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        if (armorAttr != null) {
            armorAttr.removeModifier(MERFOLK_ARMOR);
            armorAttr.removeModifier(MERFOLK_ARMOR_PCT);
        }
        AttributeInstance toughnessAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
        if (toughnessAttr != null) {
            toughnessAttr.removeModifier(MERFOLK_TOUGHNESS);
            toughnessAttr.removeModifier(MERFOLK_TOUGHNESS_PCT);
        }
    }

    /**
     * Re-adds the effect only when it is missing, when it has fallen to duration − 100 ticks or
     * less, or when its amplifier differs from the wanted tier, so it isn't reset every tick. At
     * 950 ticks remaining it is left alone; at 900 it is renewed to 1000. The new instance is
     * non-ambient, hides particles and shows its icon.
     */
    private void applyEffectSafe(Player player, String namespace, String path, int duration, int amplifier) {
        Optional<Holder.Reference<MobEffect>> effectOpt =
                BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.fromNamespaceAndPath(namespace, path));
        effectOpt.ifPresent(effect -> {
            MobEffectInstance current = player.getEffect(effect);
            boolean expiring = current == null || current.getDuration() <= duration - 100;
            boolean tierChanged = current != null && current.getAmplifier() != amplifier;
            if (expiring || tierChanged) {
                player.addEffect(new MobEffectInstance(effect, duration, amplifier, false, false, true));
            }
        });
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // The parent hook runs first; modifier cleanup happens only on the server and only for
        // players.
        super.onForgetSkill(instance, entity);
        if (entity.level().isClientSide) return;
        if (entity instanceof Player player) {
            clearBlessingModifiers(player);
        }
    }
}
