// Stand-in for Tensura Reincarnated's TensuraEntityTags: only what Tensura Minesura calls.
package io.github.manasmods.tensura.data;

import io.github.manasmods.tensura.registry.TensuraRegistration;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

public class TensuraEntityTags {
    public static final TagKey<EntityType<?>> EP_DROP_EXCLUDED = TagKey.create(Registries.ENTITY_TYPE, TensuraRegistration.id("ep_drop_excluded"));
    public static final TagKey<EntityType<?>> SOUL_DROP_EXCLUDED = TagKey.create(Registries.ENTITY_TYPE, TensuraRegistration.id("soul_drop_excluded"));
}
