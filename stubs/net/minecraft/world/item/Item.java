// Stand-in for Minecraft's Item: only what Tensura Minesura calls.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    public static final ResourceLocation BASE_ATTACK_DAMAGE_ID = ResourceLocation.withDefaultNamespace("base_attack_damage");
    public static final ResourceLocation BASE_ATTACK_SPEED_ID = ResourceLocation.withDefaultNamespace("base_attack_speed");

    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;
    private final boolean fireResistant;
    private final Item craftingRemainingItem;
    /**
     * Holds only components given through Properties.component or attributes; unlike the real
     * Item, stack size, damage, rarity and food are kept as fields here, so reading them as data
     * components gives null.
     */
    private final Map<DataComponentType<?>, Object> defaultComponents;
    private final net.minecraft.world.food.FoodProperties food;
    private String descriptionId;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxDamage > 0 ? 1 : properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.rarity = properties.rarity;
        this.fireResistant = properties.fireResistant;
        this.craftingRemainingItem = properties.craftingRemainingItem;
        this.defaultComponents = new LinkedHashMap<>(properties.components);
        this.food = properties.food;
    }

    // ---- registry identity ----

    public Holder<Item> builtInRegistryHolder() {
        return BuiltInRegistries.ITEM.wrapAsHolder(this);
    }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
            if (id == null) {
                return "item.unregistered";
            }
            descriptionId = "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public String getDescriptionId(ItemStack stack) {
        return getDescriptionId();
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId(stack));
    }

    @Override
    public Item asItem() {
        return this;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? super.toString() : id.toString();
    }

    // ---- properties ----

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public int getMaxStackSize(ItemStack stack) {
        return maxStackSize;
    }

    public int getMaxDamage(ItemStack stack) {
        return maxDamage;
    }

    public Rarity getRarity() {
        return rarity;
    }

    public boolean isFireResistant() {
        return fireResistant;
    }

    public Item getCraftingRemainingItem() {
        return craftingRemainingItem;
    }

    public boolean hasCraftingRemainingItem() {
        return craftingRemainingItem != null;
    }

    /** Components every stack of this item starts with (read through by ItemStack.get). */
    @SuppressWarnings("unchecked")
    public <T> T getDefaultComponent(DataComponentType<? extends T> type) {
        return (T) defaultComponents.get(type);
    }

    /** The item's default components. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataComponentMap components() {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        for (Map.Entry<DataComponentType<?>, Object> e : defaultComponents.entrySet()) {
            builder.set((DataComponentType) e.getKey(), e.getValue());
        }
        return builder.build();
    }

    public boolean hasDefaultComponent(DataComponentType<?> type) {
        return defaultComponents.containsKey(type);
    }

    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        ItemAttributeModifiers mods = getDefaultComponent(DataComponents.ATTRIBUTE_MODIFIERS);
        return mods == null ? ItemAttributeModifiers.EMPTY : mods;
    }

    public int getEnchantmentValue() {
        return 0;
    }

    public boolean isEnchantable(ItemStack stack) {
        return getMaxStackSize(stack) == 1 && stack.isDamageableItem();
    }

    public boolean isFoil(ItemStack stack) {
        return stack.isEnchanted();
    }

    // ---- behaviour the mod overrides (neutral bases) ----

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // This stub starts eating whatever the player's hunger, while the real method fails unless
        // the player can eat or the food can always be eaten.
        if (food == null) return InteractionResultHolder.pass(player.getItemInHand(hand));
        player.startUsingItem(hand); // food is eaten over its use duration
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Used on a living entity (a right-click on it); PASS = nothing done. */
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        if (food != null && user instanceof Player player) {
            // Only players gain hunger and saturation here, while the real method hands eating to
            // the entity, which also applies food effects, sounds and game events.
            player.getFoodData().eat(food.nutrition(), food.saturation());
            if (player instanceof net.minecraft.server.level.ServerPlayer sp)
                sp.getStats().increment(sp, net.minecraft.stats.Stats.ITEM_USED.get(this), 1);
            stack.shrink(1);
        }
        return stack;
    }

    public void releaseUsing(ItemStack stack, Level level, LivingEntity user, int timeLeft) {
    }

    public void onUseTick(Level level, LivingEntity user, ItemStack stack, int remainingUseDuration) {
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return food != null ? UseAnim.EAT : UseAnim.NONE;
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // Fixed at 32 ticks in this stub, while the real duration comes from the food's own eating
        // time, so fast foods take less.
        return food != null ? 32 : 0;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
    }

    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
    }

    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        return false;
    }

    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        return false;
    }

    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    public boolean isBarVisible(ItemStack stack) {
        return stack.isDamaged();
    }

    // ---- nested types ----

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage = 0;
        Rarity rarity = Rarity.COMMON;
        boolean fireResistant = false;
        Item craftingRemainingItem;
        net.minecraft.world.food.FoodProperties food;
        final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        public Properties food(net.minecraft.world.food.FoodProperties food) {
            this.food = food;
            return this;
        }

        public Properties fireResistant() {
            this.fireResistant = true;
            return this;
        }

        public Properties craftRemainder(Item item) {
            this.craftingRemainingItem = item;
            return this;
        }

        public Properties attributes(ItemAttributeModifiers modifiers) {
            return component(DataComponents.ATTRIBUTE_MODIFIERS, modifiers);
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }
    }

    public static interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }
}
