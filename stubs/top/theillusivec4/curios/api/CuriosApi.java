// Stand-in for Curios' CuriosApi: only what Tensura Minesura calls, plus equipping and finding curios.
package top.theillusivec4.curios.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * The curios of each item and the curios each entity wears (slot id -> stacks, index = position). Worn curios
 * tick with their wearer (EntityTickEvent.Post).
 */
public class CuriosApi {
    private static final Map<Item, ICurioItem> CURIOS = new LinkedHashMap<>();
    private static final Map<LivingEntity, Map<String, List<ItemStack>>> WORN =
            Collections.synchronizedMap(new WeakHashMap<>());

    static {
        NeoForge.EVENT_BUS.addListener(EntityTickEvent.Post.class, CuriosApi::tickCurios);
    }

    /** Makes the item a curio with that behaviour. */
    public static void registerCurio(Item item, ICurioItem curio) {
        CURIOS.put(item, curio);
    }

    /** The curio behaviour of the stack's item: registered, or the item itself if it is an ICurioItem. */
    public static Optional<ICurioItem> getCurio(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return Optional.empty();
        ICurioItem curio = CURIOS.get(stack.getItem());
        if (curio == null && stack.getItem() instanceof ICurioItem own) curio = own;
        return Optional.ofNullable(curio);
    }

    private static List<ItemStack> slots(LivingEntity entity, String slot, int index) {
        List<ItemStack> stacks = WORN.computeIfAbsent(entity, e -> new LinkedHashMap<>())
                .computeIfAbsent(slot, s -> new ArrayList<>());
        while (stacks.size() <= index) stacks.add(ItemStack.EMPTY);
        return stacks;
    }

    /** Puts the stack in the entity's slot (slot id, index), calling onUnequip of the old and onEquip of the new. */
    public static void equip(LivingEntity entity, String slot, int index, ItemStack stack) {
        List<ItemStack> stacks = slots(entity, slot, index);
        ItemStack old = stacks.get(index);
        ItemStack now = stack == null ? ItemStack.EMPTY : stack;
        stacks.set(index, now);
        SlotContext context = new SlotContext(slot, entity, index);
        getCurio(old).ifPresent(c -> c.onUnequip(context, now, old));
        getCurio(now).ifPresent(c -> c.onEquip(context, old, now));
    }

    /** Takes the stack out of that slot (it is unequipped) and returns it. */
    public static ItemStack unequip(LivingEntity entity, String slot, int index) {
        ItemStack old = slots(entity, slot, index).get(index);
        equip(entity, slot, index, ItemStack.EMPTY);
        return old;
    }

    /** Every non-empty curio the entity wears. */
    public static List<ItemStack> getEquippedCurios(LivingEntity entity) {
        List<ItemStack> result = new ArrayList<>();
        Map<String, List<ItemStack>> worn = WORN.get(entity);
        if (worn == null) return result;
        for (List<ItemStack> stacks : worn.values()) {
            for (ItemStack stack : stacks) {
                if (!stack.isEmpty()) result.add(stack);
            }
        }
        return result;
    }

    /** The first worn curio of that item. */
    public static Optional<ItemStack> findFirstCurio(LivingEntity entity, Item item) {
        return getEquippedCurios(entity).stream().filter(s -> s.getItem() == item).findFirst();
    }

    private static void tickCurios(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity entity)) return;
        Map<String, List<ItemStack>> worn = WORN.get(entity);
        if (worn == null) return;
        for (Map.Entry<String, List<ItemStack>> entry : new ArrayList<>(worn.entrySet())) {
            List<ItemStack> stacks = entry.getValue();
            for (int i = 0; i < stacks.size(); i++) {
                ItemStack stack = stacks.get(i);
                SlotContext context = new SlotContext(entry.getKey(), entity, i);
                getCurio(stack).ifPresent(c -> c.curioTick(context, stack));
            }
        }
    }
}
