// Stand-in for Tensura Reincarnated's TensuraEnchantmentHelper: only what Tensura Minesura calls.
package io.github.manasmods.tensura.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;

public class TensuraEnchantmentHelper {
    /** The registered enchantment of that key in the level's registries, or null. */
    public static Holder<Enchantment> getEnchantment(Level level, ResourceKey<Enchantment> key) {
        return level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(key).orElse(null);
    }

    /** The level of that enchantment on the stack (0 if unknown or absent). */
    public static int getEnchantmentLevel(Level level, ResourceKey<Enchantment> key, ItemStack stack) {
        Holder<Enchantment> enchantment = getEnchantment(level, key);
        return enchantment == null || stack == null ? 0 : EnchantmentHelper.getItemEnchantmentLevel(enchantment, stack);
    }

    /** Tensura's own enchantment effects after a hit did damage: none in this host. */
    public static void doAdditionalAfterDamage(ServerLevel level, LivingEntity target, LivingEntity attacker,
                                               DamageSource source, ItemStack weapon, float damage) {
    }

    /** Tensura's own enchantment effects after an attack: none in this host. */
    public static void doAdditionalAfterAttack(ServerLevel level, LivingEntity target, LivingEntity attacker,
                                               DamageSource source, ItemStack weapon, float damage) {
    }
}
