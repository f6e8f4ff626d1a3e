// Stand-in for Tensura Reincarnated's MeleeArts: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.battlewill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.TensuraRegistration;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public class MeleeArts {
    public static final RegistrySupplier<Skill> AURA_SLASH = register("aura_slash", () -> new Skill(Skill.SkillType.COMMON));
    public static final RegistrySupplier<Skill> AURA_SWORD = register("aura_sword", () -> new Skill(Skill.SkillType.COMMON));
    public static final RegistrySupplier<Skill> EARTHSHATTER_KICK = register("earthshatter_kick", () -> new Skill(Skill.SkillType.COMMON));
    public static final RegistrySupplier<Skill> HEAVY_SLASH = register("heavy_slash", () -> new Skill(Skill.SkillType.COMMON));
    public static final RegistrySupplier<Skill> OGRE_SWORD_GUILLOTINE = register("ogre_sword_guillotine", () -> new Skill(Skill.SkillType.COMMON));
    public static final RegistrySupplier<Skill> ROARING_LION_PUNCH = register("roaring_lion_punch", () -> new Skill(Skill.SkillType.COMMON));

    private static <T extends ManasSkill> RegistrySupplier<T> register(String name, Supplier<T> supplier) {
        return SkillRegistry.SKILLS.register(TensuraRegistration.id(name), supplier);
    }
}
