// Stand-in for Tensura Reincarnated's truly-unique storage: the ITrulyUnique kept per level.
package io.github.manasmods.tensura.storage.unique;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class TrulyUniqueStorage implements ITrulyUnique {
    private final Map<ResourceLocation, UUID> owners = new LinkedHashMap<>();

    @Override
    public void addSkill(ResourceLocation skill, UUID owner) {
        owners.put(skill, owner);
    }

    @Override
    public void removeSkill(ResourceLocation skill) {
        owners.remove(skill);
    }

    @Override
    public Optional<UUID> getOwner(ResourceLocation skill) {
        return Optional.ofNullable(owners.get(skill));
    }
}
