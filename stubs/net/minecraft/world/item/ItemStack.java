// Stand-in for Minecraft's ItemStack: only what Tensura Minesura calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;

import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/**
 * An item with a count, a damage value and data components. get() reads the stack's own
 * components, falling back to the item's defaults; remove() hides a default too.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /** Saved form: {id, count, damage?, components{custom_data, custom_name, lore, unbreakable, enchantments}}. */
    public static final Codec<ItemStack> CODEC = stackCodec(false);
    public static final Codec<ItemStack> OPTIONAL_CODEC = stackCodec(true);

    /**
     * Both stream codecs send the saved NBT form through built-in registries and ignore the
     * buffer's own registry access, so they carry only what save() writes, whereas the real codecs
     * write the item and its full component patch in binary.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> buf.writeNbt(stack.isEmpty() ? new CompoundTag() : (CompoundTag) stack.save(RegistryAccess.BUILT_IN)),
            buf -> parseOptional(RegistryAccess.BUILT_IN, buf.readNbt()));
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                if (stack.isEmpty()) {
                    throw new IllegalArgumentException("Empty ItemStack not allowed");
                }
                buf.writeNbt((CompoundTag) stack.save(RegistryAccess.BUILT_IN));
            },
            buf -> {
                ItemStack stack = parseOptional(RegistryAccess.BUILT_IN, buf.readNbt());
                if (stack.isEmpty()) {
                    throw new IllegalArgumentException("Empty ItemStack not allowed");
                }
                return stack;
            });

    private final Item item;
    private int count;
    /**
     * Damage lives in this field rather than in the DAMAGE data component as in the real class, so
     * get(DataComponents.DAMAGE) never reflects it.
     */
    private int damage;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
    private final Set<DataComponentType<?>> removed = new HashSet<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    // ---- item and count ----

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> getItemHolder() {
        return getItem().builtInRegistryHolder();
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return getItem().builtInRegistryHolder().is(tag);
    }

    public boolean is(Holder<Item> holder) {
        return getItem() == holder.value();
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(getCount() + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void limitSize(int max) {
        if (!isEmpty() && getCount() > max) {
            setCount(max);
        }
    }

    public ItemStack split(int amount) {
        int n = Math.min(amount, getCount());
        ItemStack out = copyWithCount(n);
        shrink(n);
        return out;
    }

    public int getMaxStackSize() {
        return getItem().getMaxStackSize(this);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    // ---- copies and comparison ----

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack out = new ItemStack(item, count);
        out.damage = damage;
        out.components.putAll(components);
        out.removed.addAll(removed);
        return out;
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack out = copy();
        out.setCount(count);
        return out;
    }

    public ItemStack copyAndClear() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack out = copy();
        setCount(0);
        return out;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!isSameItem(a, b)) {
            return false;
        }
        if (a.isEmpty() && b.isEmpty()) {
            return true;
        }
        return a.damage == b.damage && a.components.equals(b.components) && a.removed.equals(b.removed);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) {
            return true;
        }
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    // ---- data components ----

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        if (components.containsKey(type)) {
            return (T) components.get(type);
        }
        if (removed.contains(type)) {
            return null;
        }
        return getItem().getDefaultComponent(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        T old = (T) get((DataComponentType<? extends T>) type);
        if (value == null) {
            components.remove(type);
            removed.add(type);
        } else {
            components.put(type, value);
            removed.remove(type);
        }
        return old;
    }

    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> updater) {
        return set(type, updater.apply(getOrDefault(type, fallback)));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        components.remove(type);
        removed.add(type);
        return old;
    }

    /** Every component of the stack: the item's defaults with this stack's own changes. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public net.minecraft.core.component.DataComponentMap getComponents() {
        net.minecraft.core.component.DataComponentMap.Builder builder = net.minecraft.core.component.DataComponentMap.builder();
        for (DataComponentType<?> type : getItem().components().keySet()) if (has(type)) builder.set((DataComponentType) type, get(type));
        components.forEach((type, value) -> builder.set((DataComponentType) type, value));
        return builder.build();
    }

    // ---- names ----

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    /** The hover name in square brackets, as shown in chat. */
    public Component getDisplayName() {
        // This stub adds only plain brackets, while the real method also colours the result by
        // rarity and attaches an item hover.
        return Component.literal("[").append(getHoverName()).append("]");
    }

    public Rarity getRarity() {
        return getItem().getRarity();
    }

    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        ItemLore lore = get(DataComponents.LORE);
        if (lore != null) {
            lines.addAll(lore.lines());
        }
        // Only the name, the item's own text and lore are gathered before the event, while the
        // real method also adds enchantment, attribute and other component lines.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.ItemTooltipEvent(this, player, lines));
        return lines;
    }

    // ---- damage ----

    public int getMaxDamage() {
        return getItem().getMaxDamage(this);
    }

    public boolean isDamageableItem() {
        return !isEmpty() && getMaxDamage() > 0 && !has(DataComponents.UNBREAKABLE);
    }

    public boolean isDamaged() {
        return isDamageableItem() && damage > 0;
    }

    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int damage) {
        this.damage = Math.max(0, Math.min(damage, Math.max(0, getMaxDamage())));
    }

    /** Adds damage; a stack worn out by it loses one item (damage resets). */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        // This stub skips the real method's Unbreaking roll, its exemption for the client side and
        // for players with infinite materials, and its break callback, so only the damage sum and
        // the one-item shrink remain.
        if (!isDamageableItem() || amount <= 0) {
            return;
        }
        damage += amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            damage = 0;
        }
    }

    // ---- enchantments ----

    public ItemEnchantments getEnchantments() {
        ItemEnchantments e = get(DataComponents.ENCHANTMENTS);
        return e != null ? e : ItemEnchantments.EMPTY;
    }

    public boolean isEnchanted() {
        return !getEnchantments().isEmpty();
    }

    public boolean isEnchantable() {
        return !isEmpty() && !isEnchanted() && getItem().isEnchantable(this);
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(getEnchantments());
        mutable.upgrade(enchantment, level);
        set(DataComponents.ENCHANTMENTS, mutable.toImmutable());
    }

    public int getEnchantmentLevel(Holder<Enchantment> enchantment) {
        return getEnchantments().getLevel(enchantment);
    }

    public boolean hasFoil() {
        return getItem().isFoil(this);
    }

    // ---- use ----

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public UseAnim getUseAnimation() {
        return getItem().getUseAnimation(this);
    }

    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) {
        return getItem().interactLivingEntity(this, player, target, hand);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) {
        getItem().releaseUsing(this, level, entity, timeLeft);
    }

    public void onUseTick(Level level, LivingEntity entity, int remainingUseDuration) {
        getItem().onUseTick(level, entity, this, remainingUseDuration);
    }

    public void inventoryTick(Level level, net.minecraft.world.entity.Entity entity, int slot, boolean selected) {
        if (!isEmpty()) {
            getItem().inventoryTick(this, level, entity, slot, selected);
        }
    }

    /** The stack was crafted (or smelted) by the player. */
    public void onCraftedBy(Level level, Player player, int amount) {
    }

    // ---- saving ----

    /** The saved form of a non-empty stack (see CODEC). */
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        if (damage > 0) {
            tag.putInt("damage", damage);
        }
        // Only these five components are written, with names and lore as plain strings, so other
        // components, hidden defaults and text styling are lost, whereas the real codec saves the
        // whole component patch.
        CompoundTag comps = new CompoundTag();
        CustomData custom = get(DataComponents.CUSTOM_DATA);
        if (components.containsKey(DataComponents.CUSTOM_DATA) && custom != null) {
            comps.put("minecraft:custom_data", custom.copyTag());
        }
        Component name = get(DataComponents.CUSTOM_NAME);
        if (components.containsKey(DataComponents.CUSTOM_NAME) && name != null) {
            comps.putString("minecraft:custom_name", name.getString());
        }
        ItemLore lore = get(DataComponents.LORE);
        if (components.containsKey(DataComponents.LORE) && lore != null) {
            ListTag lines = new ListTag();
            for (Component line : lore.lines()) {
                lines.add(StringTag.valueOf(line.getString()));
            }
            comps.put("minecraft:lore", lines);
        }
        Unbreakable unbreakable = get(DataComponents.UNBREAKABLE);
        if (components.containsKey(DataComponents.UNBREAKABLE) && unbreakable != null) {
            CompoundTag u = new CompoundTag();
            u.putBoolean("show_in_tooltip", unbreakable.showInTooltip());
            comps.put("minecraft:unbreakable", u);
        }
        ItemEnchantments enchantments = getEnchantments();
        if (!enchantments.isEmpty()) {
            CompoundTag levels = new CompoundTag();
            for (Object2IntMap.Entry<Holder<Enchantment>> e : enchantments.entrySet()) {
                levels.putInt(e.getKey().getRegisteredName(), e.getIntValue());
            }
            comps.put("minecraft:enchantments", levels);
        }
        if (!comps.isEmpty()) {
            tag.put("components", comps);
        }
        return tag;
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    /** Reads a stack saved by save(); anything unreadable (or an unknown item) gives EMPTY. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag == null || !tag.contains("id")) {
            return EMPTY;
        }
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            return EMPTY;
        }
        Item item = BuiltInRegistries.ITEM.get(id);
        ItemStack stack = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
        stack.damage = tag.getInt("damage");
        CompoundTag comps = tag.getCompound("components");
        if (comps.contains("minecraft:custom_data")) {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(comps.getCompound("minecraft:custom_data")));
        }
        if (comps.contains("minecraft:custom_name")) {
            stack.set(DataComponents.CUSTOM_NAME, Component.literal(comps.getString("minecraft:custom_name")));
        }
        if (comps.contains("minecraft:lore")) {
            ListTag lines = comps.getList("minecraft:lore", Tag.TAG_STRING);
            List<Component> lore = new ArrayList<>();
            for (int i = 0; i < lines.size(); i++) {
                lore.add(Component.literal(lines.getString(i)));
            }
            stack.set(DataComponents.LORE, new ItemLore(lore));
        }
        if (comps.contains("minecraft:unbreakable")) {
            stack.set(DataComponents.UNBREAKABLE, new Unbreakable(comps.getCompound("minecraft:unbreakable").getBoolean("show_in_tooltip")));
        }
        if (comps.contains("minecraft:enchantments")) {
            CompoundTag levels = comps.getCompound("minecraft:enchantments");
            HolderLookup.RegistryLookup<Enchantment> lookup = registries.lookupOrThrow(Registries.ENCHANTMENT);
            for (String key : levels.getAllKeys()) {
                ResourceLocation enchId = ResourceLocation.tryParse(key);
                if (enchId != null) {
                    lookup.get(ResourceKey.create(Registries.ENCHANTMENT, enchId))
                            .ifPresent(h -> stack.enchant(h, levels.getInt(key)));
                }
            }
        }
        return stack;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }

    /** The saved compound form as plain data (through NBT); empty stacks only when optional. */
    private static Codec<ItemStack> stackCodec(boolean optional) {
        return Codec.of(stack -> {
            if (stack.isEmpty()) {
                if (!optional) {
                    throw new IllegalArgumentException("Empty ItemStack not allowed");
                }
                return NbtOps.INSTANCE.toJava(new CompoundTag());
            }
            return NbtOps.INSTANCE.toJava(stack.save(RegistryAccess.BUILT_IN));
        }, data -> {
            Tag tag = NbtOps.INSTANCE.fromJava(data);
            if (!(tag instanceof CompoundTag compound)) {
                throw new IllegalArgumentException("Not a compound: " + data);
            }
            ItemStack stack = parseOptional(RegistryAccess.BUILT_IN, compound);
            if (stack.isEmpty() && !optional) {
                throw new IllegalArgumentException("Empty ItemStack not allowed");
            }
            return stack;
        });
    }
}
