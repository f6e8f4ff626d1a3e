// Stand-in for Minecraft's ItemLore: only what Tensura Minesura calls.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Extra tooltip lines of a stack. */
public record ItemLore(List<Component> lines) {
    public static final ItemLore EMPTY = new ItemLore(List.of());

    public ItemLore {
        lines = List.copyOf(lines);
    }

    public ItemLore withLineAdded(Component line) {
        List<Component> next = new ArrayList<>(lines);
        next.add(line);
        return new ItemLore(next);
    }
}
