// Stand-in for Tensura Reincarnated's ProjectileArts: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.battlewill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.TensuraRegistration;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public class ProjectileArts {
    public static final RegistrySupplier<Skill> ELEPHANT_STAMPEDE = register("elephant_stampede", () -> new Skill(Skill.SkillType.COMMON));
    public static final RegistrySupplier<Skill> MAXIMUM_MAGIC_BULLET = register("maximum_magic_bullet", () -> new Skill(Skill.SkillType.COMMON));
    public static final RegistrySupplier<Skill> OGRE_FLAME = register("ogre_flame", () -> new Skill(Skill.SkillType.COMMON));
    public static final RegistrySupplier<Skill> OGRE_SWORD_CANNON = register("ogre_sword_cannon", () -> new Skill(Skill.SkillType.COMMON));

    private static <T extends ManasSkill> RegistrySupplier<T> register(String name, Supplier<T> supplier) {
        return SkillRegistry.SKILLS.register(TensuraRegistration.id(name), supplier);
    }
}
