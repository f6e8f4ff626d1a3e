// Stand-in for Tensura Reincarnated's TensuraBlockTags: only what Tensura Minesura calls.
package io.github.manasmods.tensura.data;

import io.github.manasmods.tensura.registry.TensuraRegistration;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public class TensuraBlockTags {
    public static final TagKey<Block> SKILL_NOT_TELEPORTABLE = TagKey.create(Registries.BLOCK, TensuraRegistration.id("skill_not_teleportable"));
}
