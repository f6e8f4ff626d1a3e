/*
 * Event handlers that turn an item's infusion grade (from gradeOf, where -1 means not infused)
 * into gameplay effects; every handler except break speed returns early on the client. Once a
 * second the player tick adds up an attack bonus from the held non-tool item and armor and
 * toughness bonuses from the four armor slots. It writes each sum into one fixed-id ADD_VALUE
 * modifier, so a refresh replaces the last value instead of stacking on it. An arrow is stamped
 * with its launcher's multiplier when it joins the level, and the incoming-damage handler reads
 * that stamp back before applying armor reductions to a player target.
 */
package com.daltario.tensura_minesura.ability.skill.unique.masterartisan;

import static com.daltario.tensura_minesura.ability.skill.unique.masterartisan.ArtisanInfusion.architectPoints;
import static com.daltario.tensura_minesura.ability.skill.unique.masterartisan.ArtisanInfusion.armorDamageReduction;
import static com.daltario.tensura_minesura.ability.skill.unique.masterartisan.ArtisanInfusion.armorMultiplier;
import static com.daltario.tensura_minesura.ability.skill.unique.masterartisan.ArtisanInfusion.baseValueOf;
import static com.daltario.tensura_minesura.ability.skill.unique.masterartisan.ArtisanInfusion.gradeOf;
import static com.daltario.tensura_minesura.ability.skill.unique.masterartisan.ArtisanInfusion.isBowOrCrossbow;
import static com.daltario.tensura_minesura.ability.skill.unique.masterartisan.ArtisanInfusion.multiplier;
import static com.daltario.tensura_minesura.ability.skill.unique.masterartisan.ArtisanInfusion.weaponFlatAdd;
import static com.daltario.tensura_minesura.ability.skill.unique.masterartisan.ArtisanInfusion.weaponMultiplier;

import com.daltario.tensura_minesura.ModContent;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Applies the effects of {@link ArtisanInfusion} grades: attribute auras for
 * the held weapon and worn armor, arrow damage, damage reduction and dig speed.
 */
@EventBusSubscriber(modid = "tensura_minesura")
public final class ArtisanInfusionEvents {

    private ArtisanInfusionEvents() {}

    // -- Periodic aura (mainhand weapon + equipped armor attribute modifiers)
    private static final ResourceLocation AURA_ATK = rl("artisan_aura_atk");
    /**
     * Each aura has its own fixed id so applyAura can find and replace exactly its own modifier on
     * each refresh.
     */
    private static final ResourceLocation AURA_ARMOR = rl("artisan_aura_armor");
    private static final ResourceLocation AURA_TOUGH = rl("artisan_aura_tough");

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        // Bonuses are recomputed only every 20th tick; between refreshes the old modifiers stay in
        // place, so an equipment change can take up to a second to show.
        if (player.tickCount % 20 != 0) return;
        double bonusAtk = 0, bonusArmor = 0, bonusTough = 0;

        ItemStack main = player.getMainHandItem();
        // Tools are skipped because their grade speeds up digging in onBreakSpeed instead of
        // adding damage.
        if (!(main.getItem() instanceof DiggerItem)) {
            int wg = gradeOf(main);
            if (wg >= 0) {
                double mult = weaponMultiplier(wg, main);
                double add = weaponFlatAdd(wg, main);
                double base = baseValueOf(main, Attributes.ATTACK_DAMAGE);
                // Only the part above base damage is added, because the item's own modifier
                // already supplies the base. For a default-namespace weapon with base 6 at grade 3
                // (×1.8), the bonus is 6 × 0.8 = 4.8. A SimplySwords weapon with base 6 at grade 3
                // gets 6 × 1.6 + 4 × 2.6 = 20, which makes the total (6 + 4) × 2.6 = 26.
                bonusAtk += base * (mult - 1.0) + add * mult;
            }
        }
        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.HEAD,
                EquipmentSlot.CHEST,
                EquipmentSlot.LEGS,
                EquipmentSlot.FEET}) {
            ItemStack piece = player.getItemBySlot(slot);
            int g = gradeOf(piece);
            if (g < 0) continue;
            // m is the extra fraction, so grade 0 gives -0.2 and Crude armor lowers the stat. A
            // piece with 8 armor at grade 4 (×2.05) adds 8 × 1.05 = 8.4.
            double m = armorMultiplier(g) - 1.0;
            bonusArmor += baseValueOf(piece, Attributes.ARMOR) * m;
            bonusTough += baseValueOf(piece, Attributes.ARMOR_TOUGHNESS) * m;
        }

        // All three calls run on every refresh, even with a zero value, so taking off or swapping
        // an item clears its old bonus.
        applyAura(player, Attributes.ATTACK_DAMAGE, AURA_ATK, bonusAtk);
        applyAura(player, Attributes.ARMOR, AURA_ARMOR, bonusArmor);
        applyAura(player, Attributes.ARMOR_TOUGHNESS, AURA_TOUGH, bonusTough);
    }

    // -- Ranged: stamp the fired arrow/bolt -------------------------------------

    private static final String ARROW_MULT_TAG = "ArtisanArrowMult";

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        if (event.getSource().getDirectEntity() instanceof AbstractArrow arrow) {
            // getDouble returns 0 when the tag is absent, so unstamped arrows fail the mult > 0
            // check and keep their damage.
            double mult = arrow.getPersistentData().getDouble(ARROW_MULT_TAG);
            if (mult > 0) {
                event.setAmount((float) (event.getAmount() * mult));
            }
        }

        // This runs after arrow scaling, so the reductions apply to the already-multiplied amount.
        if (event.getEntity() instanceof Player player) {
            double reduction = 0;
            int archPoints = 0;
            for (EquipmentSlot slot : new EquipmentSlot[]{
                    EquipmentSlot.HEAD,
                    EquipmentSlot.CHEST,
                    EquipmentSlot.LEGS,
                    EquipmentSlot.FEET}) {
                ItemStack piece = player.getItemBySlot(slot);
                int g = gradeOf(piece);
                if (g < 0) continue;
                // Every infused piece adds the same 0.05, so a full infused set gives 0.20.
                reduction += armorDamageReduction(g);
                archPoints += architectPoints(g);
            }
            // Gate on owning either of the two skills rather than on whether
            // architect points are nonzero -- architectPoints() is zero at Common
            // and below, so a player with the skill but no points still falls
            // through with architectDR = 0 and takes the flat per-piece reduction.
            boolean hasArchitect = SkillAPI.getSkillsFrom(player)
                    .getSkill(ModContent.MASTER_ARTISAN.get().getRegistryName()).isPresent()
                    || SkillAPI.getSkillsFrom(player)
                    .getSkill(ModContent.THE_BOUNDLESS_ARMORY.get().getRegistryName()).isPresent();
            // The architect reduction grows with the points from worn armor, up to the configured
            // cap. Four grade-5 pieces give 100 points before the cap.
            double architectDR = hasArchitect
                    ? Math.min(
                    MasterArtisanConfig.ARCHITECT_DR_CAP.get(),
                    archPoints * MasterArtisanConfig.ARCHITECT_DR_PER_POINT.get()
            )
                    : 0.0;
            // Returns early when neither reduction applies, such as a player without the skills
            // wearing no infused armor.
            if (reduction <= 0 && architectDR <= 0) {
                return;
            }
            double amount = event.getAmount();
            // The two reductions multiply rather than add. With 0.20 and 0.30, 10 damage becomes 8
            // and then 5.6.
            amount *= 1.0 - reduction;
            amount *= 1.0 - architectDR;
            event.setAmount((float) amount);
        }
    }

    @SubscribeEvent
    public static void onArrowSpawn(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (event.getEntity() instanceof AbstractArrow arrow) {
            // Arrows without a living owner get no stamp and so keep their normal damage.
            if (!(arrow.getOwner() instanceof LivingEntity owner)) return;
            ItemStack weapon = launchingWeaponOf(owner);
            if (weapon.isEmpty()) return;

            int g = gradeOf(weapon);
            if (g < 0) return;
            double mult = weaponMultiplier(g, weapon);
            // A ×1.0 multiplier (Common) is not written, since the damage handler treats a missing
            // tag as no change.
            if (mult != 1.0) {
                arrow.getPersistentData().putDouble(ARROW_MULT_TAG, mult);
            }
        }
    }

    /**
     * The main hand wins over the offhand. Returns EMPTY when neither hand holds a bow or
     * crossbow, and the caller then skips stamping.
     */
    private static ItemStack launchingWeaponOf(LivingEntity owner) {
        ItemStack main = owner.getMainHandItem();
        if (isBowOrCrossbow(main)) return main;
        ItemStack off = owner.getOffhandItem();
        if (isBowOrCrossbow(off)) return off;
        return ItemStack.EMPTY;
    }

    // Infused tools dig faster by their grade's multiplier.

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        ItemStack tool = event.getEntity().getMainHandItem();
        // Only DiggerItem counts here, so infused weapons never change mining speed.
        if (!(tool.getItem() instanceof DiggerItem)) {
            return;
        }
        int g = gradeOf(tool);
        if (g < 0) {
            return;
        }
        double mult = multiplier(g);
        // Crude (×0.75) slows digging; Common (×1.0) leaves the speed untouched.
        if (mult != 1.0) {
            event.setNewSpeed((float) (event.getNewSpeed() * mult));
        }
    }

    // -- Attribute aura ----------------------------------------------------------------

    private static void applyAura(Player player, Holder<Attribute> attr, ResourceLocation id, double value) {
        AttributeInstance inst = player.getAttribute(attr);
        if (inst == null) return;
        // A zero bonus removes the modifier instead of leaving a zero-value entry behind.
        if (value == 0) {
            inst.removeModifier(id);
            return;
        }
        AttributeModifier existing = inst.getModifier(id);
        // The exact comparison skips the replace when the once-a-second recompute gives the same
        // value.
        if (existing != null && existing.amount() == value) return; // no churn
        inst.addOrReplacePermanentModifier(new AttributeModifier(id, value, AttributeModifier.Operation.ADD_VALUE));
    }

    /**
     * All aura ids share the mod's namespace, so they cannot clash with other mods' modifier ids.
     */
    private static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", path);
    }
}
