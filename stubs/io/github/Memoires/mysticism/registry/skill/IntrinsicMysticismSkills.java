// Stand-in for Mysticism's IntrinsicMysticismSkills: only what Tensura Minesura calls.
package io.github.Memoires.mysticism.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.skill.Skill;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public class IntrinsicMysticismSkills {
    public static final RegistrySupplier<Skill> EXOSKELETON = register("exoskeleton", () -> new Skill(Skill.SkillType.INTRINSIC));
    public static final RegistrySupplier<Skill> POISON_TRANSFORM = register("poison_transform", () -> new Skill(Skill.SkillType.INTRINSIC));

    private static <T extends ManasSkill> RegistrySupplier<T> register(String name, Supplier<T> supplier) {
        return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("mysticism", name), supplier);
    }
}
