// Stand-in for Tensura Reincarnated's ExtraSkills: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.extra.BlackFlameSkill;
import io.github.manasmods.tensura.ability.skill.extra.BodyDoubleSkill;
import io.github.manasmods.tensura.ability.skill.extra.ManaManipulationSkill;
import io.github.manasmods.tensura.ability.skill.extra.MultilayerBarrierSkill;
import io.github.manasmods.tensura.ability.skill.extra.UltraInstinctSkill;
import io.github.manasmods.tensura.registry.TensuraRegistration;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public class ExtraSkills {
    public static final RegistrySupplier<BlackFlameSkill> BLACK_FLAME = register("black_flame", () -> new BlackFlameSkill());
    public static final RegistrySupplier<BodyDoubleSkill> BODY_DOUBLE = register("body_double", () -> new BodyDoubleSkill());
    /** Chant Annulment: switched on, magic is cast without chanting. */
    public static final RegistrySupplier<Skill> CHANT_ANNULMENT = register("chant_annulment", () -> new Skill(Skill.SkillType.EXTRA) {
        @Override
        public boolean canBeToggled(io.github.manasmods.manascore.skill.api.ManasSkillInstance instance, net.minecraft.world.entity.LivingEntity entity) {
            return true;
        }
    });
    public static final RegistrySupplier<Skill> DEMON_LORD_HAKI = register("demon_lord_haki", () -> new Skill(Skill.SkillType.EXTRA));
    public static final RegistrySupplier<Skill> FLAME_DOMINATION = register("flame_domination", () -> new Skill(Skill.SkillType.EXTRA));
    public static final RegistrySupplier<Skill> HERO_HAKI = register("hero_haki", () -> new Skill(Skill.SkillType.EXTRA));
    public static final RegistrySupplier<Skill> INFINITE_REGENERATION = register("infinite_regeneration", () -> new Skill(Skill.SkillType.EXTRA));
    public static final RegistrySupplier<Skill> MAGIC_FLAME_TRANSFORM = register("magic_flame_transform", () -> new Skill(Skill.SkillType.EXTRA));
    public static final RegistrySupplier<Skill> MAGIC_LIGHT_TRANSFORM = register("magic_light_transform", () -> new Skill(Skill.SkillType.EXTRA));
    public static final RegistrySupplier<ManaManipulationSkill> MANA_MANIPULATION = register("mana_manipulation", () -> new ManaManipulationSkill());
    public static final RegistrySupplier<MultilayerBarrierSkill> MULTILAYER_BARRIER = register("multilayer_barrier", () -> new MultilayerBarrierSkill());
    public static final RegistrySupplier<Skill> MOLECULAR_MANIPULATION = register("molecular_manipulation", () -> new Skill(Skill.SkillType.EXTRA));
    public static final RegistrySupplier<UltraInstinctSkill> ULTRA_INSTINCT = register("ultra_instinct", () -> new UltraInstinctSkill());

    private static <T extends ManasSkill> RegistrySupplier<T> register(String name, Supplier<T> supplier) {
        return SkillRegistry.SKILLS.register(TensuraRegistration.id(name), supplier);
    }
}
