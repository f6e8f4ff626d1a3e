// Stand-in for Tensura Reincarnated's HumanEntityTypes: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.entity;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.entity.human.CloneEntity;
import io.github.manasmods.tensura.entity.human.ShinRyuseiEntity;
import io.github.manasmods.tensura.registry.TensuraRegistration;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;

public class HumanEntityTypes {
    public static final RegistrySupplier<EntityType<CloneEntity>> CLONE = TensuraRegistration.register(
            BuiltInRegistries.ENTITY_TYPE, "clone",
            EntityType.Builder.<CloneEntity>of(CloneEntity::new, MobCategory.CREATURE).sized(0.6F, 1.8F).build("clone"));
    public static final RegistrySupplier<EntityType<ShinRyuseiEntity>> SHIN_RYUSEI = TensuraRegistration.register(
            BuiltInRegistries.ENTITY_TYPE, "shin_ryusei",
            EntityType.Builder.<ShinRyuseiEntity>of(ShinRyuseiEntity::new, MobCategory.CREATURE).sized(0.6F, 1.8F).build("shin_ryusei"));

    static {
        // Tensura gives its creatures their attributes (as its EntityAttributeCreationEvent listener would).
        DefaultAttributes.put(CLONE.get(), CloneEntity.createAttributes().build());
        DefaultAttributes.put(SHIN_RYUSEI.get(), net.minecraft.world.entity.Mob.createMobAttributes().build());
    }
}
