// Stand-in for Tensura Reincarnated's TensuraConsumableItems: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.item;

import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.world.item.Item;
import io.github.manasmods.tensura.registry.TensuraRegistration;
import net.minecraft.core.registries.BuiltInRegistries;

public class TensuraConsumableItems {
    public static final RegistrySupplier<Item> DUBIOUS_FOOD = TensuraRegistration.register(BuiltInRegistries.ITEM, "dubious_food", new Edible(new Item.Properties()));
    public static final RegistrySupplier<Item> ENCHANTED_SILVER_APPLE = TensuraRegistration.register(BuiltInRegistries.ITEM, "enchanted_silver_apple", new Edible(new Item.Properties()));

    /** A food or potion: using it eats or drinks it over 32 ticks, which uses one up and counts it as used. */
    public static class Edible extends Item {
        private final net.minecraft.world.item.UseAnim animation;

        public Edible(Item.Properties properties) {
            this(properties, net.minecraft.world.item.UseAnim.EAT);
        }

        public Edible(Item.Properties properties, net.minecraft.world.item.UseAnim animation) {
            super(properties);
            this.animation = animation;
        }

        @Override
        public net.minecraft.world.InteractionResultHolder<net.minecraft.world.item.ItemStack> use(net.minecraft.world.level.Level level,
                net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
            player.startUsingItem(hand);
            return net.minecraft.world.InteractionResultHolder.consume(player.getItemInHand(hand));
        }

        @Override
        public int getUseDuration(net.minecraft.world.item.ItemStack stack, net.minecraft.world.entity.LivingEntity entity) {
            return 32;
        }

        @Override
        public net.minecraft.world.item.UseAnim getUseAnimation(net.minecraft.world.item.ItemStack stack) {
            return animation;
        }

        @Override
        public net.minecraft.world.item.ItemStack finishUsingItem(net.minecraft.world.item.ItemStack stack, net.minecraft.world.level.Level level,
                net.minecraft.world.entity.LivingEntity user) {
            if (user instanceof net.minecraft.server.level.ServerPlayer sp)
                sp.getStats().increment(sp, net.minecraft.stats.Stats.ITEM_USED.get(this), 1);
            // In this stub, finishing only uses one up and counts the use; unlike the real food
            // and potions, nothing restores hunger or health or applies effects.
            stack.shrink(1);
            return stack;
        }
    }
    public static final RegistrySupplier<Item> FULL_POTION = TensuraRegistration.register(BuiltInRegistries.ITEM, "full_potion", new Edible(new Item.Properties(), net.minecraft.world.item.UseAnim.DRINK));
}
