// Stand-in for Tensura Reincarnated's MonsterEntityTypes: only the monsters Tensura Minesura's jobs meet (the Ifrit).
package io.github.manasmods.tensura.registry.entity;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.entity.monster.IfritEntity;
import io.github.manasmods.tensura.registry.TensuraRegistration;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;

public class MonsterEntityTypes {
    public static final RegistrySupplier<EntityType<IfritEntity>> IFRIT = TensuraRegistration.register(
            BuiltInRegistries.ENTITY_TYPE, "ifrit",
            EntityType.Builder.<IfritEntity>of(IfritEntity::new, MobCategory.MONSTER).sized(0.7F, 2.0F).build("ifrit"));

    static {
        DefaultAttributes.put(IFRIT.get(), net.minecraft.world.entity.Mob.createMobAttributes().build());
    }
}
