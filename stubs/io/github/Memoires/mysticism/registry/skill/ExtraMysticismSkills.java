// Stand-in for Mysticism's ExtraMysticismSkills: only what Tensura Minesura calls.
package io.github.Memoires.mysticism.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.skill.Skill;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public class ExtraMysticismSkills {
    public static final RegistrySupplier<Skill> DARKNESS_MANIPULATION = register("darkness_manipulation", () -> new Skill(Skill.SkillType.EXTRA));

    private static <T extends ManasSkill> RegistrySupplier<T> register(String name, Supplier<T> supplier) {
        return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("mysticism", name), supplier);
    }
}
