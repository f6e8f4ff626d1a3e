// Stand-in for Tensura Reincarnated's CommonSkills: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.TensuraRegistration;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public class CommonSkills {
    public static final RegistrySupplier<Skill> POISON = register("poison", () -> new Skill(Skill.SkillType.COMMON));
    public static final RegistrySupplier<Skill> SELF_REGENERATION = register("self_regeneration", () -> new Skill(Skill.SkillType.COMMON));

    private static <T extends ManasSkill> RegistrySupplier<T> register(String name, Supplier<T> supplier) {
        return SkillRegistry.SKILLS.register(TensuraRegistration.id(name), supplier);
    }
}
