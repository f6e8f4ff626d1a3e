// Stand-in for Tensura Reincarnated's ITrulyUnique: only what Tensura Minesura calls.
package io.github.manasmods.tensura.storage.unique;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

/** Which player holds each truly-unique skill of a world. */
public interface ITrulyUnique {
    void addSkill(ResourceLocation skill, UUID owner);

    void removeSkill(ResourceLocation skill);

    Optional<UUID> getOwner(ResourceLocation skill);
}
