// Stand-in for Minecraft's EnchantmentHelper: only what Tensura Minesura calls.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getEnchantments().getLevel(enchantment);
    }

    /**
     * Enchants the stack with 1 + level/15 random enchantments (from the options, or every registered one) that
     * the item supports, each at a random level up to 1 + level/10, capped at its maximum.
     */
    public static ItemStack enchantItem(RandomSource random, ItemStack stack, int level, RegistryAccess registries,
                                        Optional<? extends Iterable<Holder<Enchantment>>> options) {
        Enchantments.bootstrap();
        List<Holder<Enchantment>> candidates = new ArrayList<>();
        if (options.isPresent()) {
            options.get().forEach(candidates::add);
        } else {
            Registry<Enchantment> registry = registries.registryOrThrow(Registries.ENCHANTMENT);
            registry.holders().forEach(candidates::add);
        }
        candidates.removeIf(enchantment -> !enchantment.value().canEnchant(stack));
        int count = 1 + level / 15;
        for (int i = 0; i < count && !candidates.isEmpty(); i++) {
            Holder<Enchantment> chosen = candidates.remove(random.nextInt(candidates.size()));
            int max = chosen.value().getMaxLevel();
            int lvl = Math.max(1, Math.min(max, 1 + random.nextInt(1 + level / 10)));
            stack.enchant(chosen, lvl);
        }
        return stack;
    }

    /** Melee damage after the weapon's enchantment bonuses. */
    public static float modifyDamage(ServerLevel level, ItemStack weapon, Entity target, DamageSource source, float damage) {
        float out = damage;
        for (Object2IntMap.Entry<Holder<Enchantment>> e : weapon.getEnchantments().entrySet()) {
            out += e.getKey().value().getDamageBonus(e.getIntValue());
        }
        return out;
    }

    /** How much of the target's armor still counts against this weapon: changed by its enchantments. */
    public static float modifyArmorEffectiveness(ServerLevel level, ItemStack weapon, Entity target, DamageSource source, float effectiveness) {
        float out = effectiveness;
        for (Object2IntMap.Entry<Holder<Enchantment>> e : weapon.getEnchantments().entrySet()) {
            out += e.getKey().value().getArmorEffectiveness(e.getIntValue());
        }
        return out;
    }

    /** Post-attack enchantment effects (fire aspect, knockback...): none are modelled. */
    public static void doPostAttackEffectsWithItemSource(ServerLevel level, Entity target, DamageSource source, ItemStack weapon) {
    }

    public static void doPostAttackEffects(ServerLevel level, Entity target, DamageSource source) {
    }

    public static boolean hasAnyEnchantments(ItemStack stack) {
        return !stack.getEnchantments().isEmpty();
    }
}
