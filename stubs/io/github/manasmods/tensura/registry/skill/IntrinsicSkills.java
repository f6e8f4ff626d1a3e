// Stand-in for Tensura Reincarnated's IntrinsicSkills: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.TensuraRegistration;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public class IntrinsicSkills {
    public static final RegistrySupplier<Skill> BEAST_TRANSFORMATION = register("beast_transformation", () -> new Skill(Skill.SkillType.INTRINSIC));
    public static final RegistrySupplier<Skill> BODY_ARMOR = register("body_armor", () -> new Skill(Skill.SkillType.INTRINSIC));
    public static final RegistrySupplier<Skill> DIVINE_KI_RELEASE = register("divine_ki_release", () -> new Skill(Skill.SkillType.INTRINSIC));
    public static final RegistrySupplier<Skill> DRAGON_EYE = register("dragon_eye", () -> new Skill(Skill.SkillType.INTRINSIC));
    public static final RegistrySupplier<Skill> GIANTIFICATION = register("giantification", () -> new Skill(Skill.SkillType.INTRINSIC));
    public static final RegistrySupplier<Skill> LIGHT_TRANSFORM = register("light_transform", () -> new Skill(Skill.SkillType.INTRINSIC));
    public static final RegistrySupplier<Skill> OGRE_BERSERKER = register("ogre_berserker", () -> new Skill(Skill.SkillType.INTRINSIC));
    public static final RegistrySupplier<Skill> POSSESSION = register("possession", () -> new Skill(Skill.SkillType.INTRINSIC));
    public static final RegistrySupplier<Skill> TITANIFICATION = register("titanification", () -> new Skill(Skill.SkillType.INTRINSIC));

    private static <T extends ManasSkill> RegistrySupplier<T> register(String name, Supplier<T> supplier) {
        return SkillRegistry.SKILLS.register(TensuraRegistration.id(name), supplier);
    }
}
