// Stand-in for Tensura Reincarnated's TensuraItemTags: only what Tensura Minesura calls.
package io.github.manasmods.tensura.data;

import io.github.manasmods.tensura.registry.TensuraRegistration;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public class TensuraItemTags {
    public static final TagKey<Item> FIST_WEAPONS = TagKey.create(Registries.ITEM, TensuraRegistration.id("fist_weapons"));
    public static final TagKey<Item> KATANAS = TagKey.create(Registries.ITEM, TensuraRegistration.id("katanas"));
    public static final TagKey<Item> ODACHIS = TagKey.create(Registries.ITEM, TensuraRegistration.id("odachis"));
    public static final TagKey<Item> TACHIS = TagKey.create(Registries.ITEM, TensuraRegistration.id("tachis"));
}
