// Stand-in for Minecraft's LootItemCondition: only what Tensura Minesura calls.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.serialization.Codec;

import net.minecraft.world.level.storage.loot.LootContext;

/** A condition a loot roll must meet. Read from {"condition": id, ...}; minecraft:random_chance is known. */
public interface LootItemCondition extends Predicate<LootContext> {
    /**
     * Only minecraft:random_chance can be encoded or decoded, and any other type throws; the game
     * dispatches over every registered condition type.
     */
    Codec<LootItemCondition> DIRECT_CODEC = Codec.of(condition -> {
        if (!(condition instanceof RandomChance rc)) {
            throw new IllegalArgumentException("Cannot encode loot condition " + condition);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("condition", "minecraft:random_chance");
        out.put("chance", rc.chance());
        return out;
    }, data -> {
        if (!(data instanceof Map<?, ?> map) || !(map.get("condition") instanceof String id)) {
            throw new IllegalArgumentException("Not a loot condition: " + data);
        }
        if (id.equals("minecraft:random_chance") || id.equals("random_chance")) {
            Object chance = map.get("chance");
            if (!(chance instanceof Number n)) {
                throw new IllegalArgumentException("random_chance needs a number 'chance': " + data);
            }
            return new RandomChance(n.floatValue());
        }
        throw new IllegalArgumentException("Unknown loot condition type: " + id);
    });

    /** Passes with the given probability. */
    record RandomChance(float chance) implements LootItemCondition {
        @Override
        public boolean test(LootContext context) {
            return context.getRandom().nextFloat() < chance;
        }
    }
}
