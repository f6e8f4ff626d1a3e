/*
 * Registers the mod's twenty ultimate skills in the shared ManasCore skill registry, with one
 * static field per skill. Each field's initializer calls the private register helper. The helper
 * turns a short lowercase name into an id under the tensura_minesura namespace and hands the
 * skill's constructor reference to SkillRegistry.SKILLS. Because the fields are static, all twenty
 * registrations run once, in source order, when the class is first initialized. Calling the empty
 * init method is enough to trigger that initialization. Other code reaches a skill through its
 * field's RegistrySupplier rather than building one itself.
 */
package com.daltario.tensura_minesura.registry.ultimate;

import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateAceSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateAnathemaSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateBaldurSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateCrimsonSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateEquivalenceSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateFafnirSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateFenrirSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateFreyaSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateGreatSageSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateHeimdallSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateJormungandrSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateLokiSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateOdinSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateSolsticeSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateSurtrSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateThorSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateTyrSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateVoidEdgeSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateWindcallerSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateYmirSkill;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class UltimateSkills {

    /**
     * The field's type parameter matches the constructor reference, so get() on ULTIMATE_THOR
     * yields an UltimateThorSkill with no cast. The string becomes the id
     * tensura_minesura:ultimate_thor. Every name here starts with ultimate_, which keeps ids such
     * as ultimate_anathema apart from the unique skill anathema that UniqueSkills registers in the
     * same namespace.
     */
    public static final RegistrySupplier<UltimateThorSkill> ULTIMATE_THOR = register("ultimate_thor", UltimateThorSkill::new);
    public static final RegistrySupplier<UltimateFenrirSkill> ULTIMATE_FENRIR = register("ultimate_fenrir", UltimateFenrirSkill::new);
    public static final RegistrySupplier<UltimateBaldurSkill> ULTIMATE_BALDUR = register("ultimate_baldur", UltimateBaldurSkill::new);
    public static final RegistrySupplier<UltimateTyrSkill> ULTIMATE_TYR = register("ultimate_tyr", UltimateTyrSkill::new);
    public static final RegistrySupplier<UltimateJormungandrSkill> ULTIMATE_JORMUNGANDR = register("ultimate_jormungandr", UltimateJormungandrSkill::new);
    public static final RegistrySupplier<UltimateHeimdallSkill> ULTIMATE_HEIMDALL = register("ultimate_heimdall", UltimateHeimdallSkill::new);
    public static final RegistrySupplier<UltimateLokiSkill> ULTIMATE_LOKI = register("ultimate_loki", UltimateLokiSkill::new);
    public static final RegistrySupplier<UltimateOdinSkill> ULTIMATE_ODIN = register("ultimate_odin", UltimateOdinSkill::new);
    public static final RegistrySupplier<UltimateFafnirSkill> ULTIMATE_FAFNIR = register("ultimate_fafnir", UltimateFafnirSkill::new);
    public static final RegistrySupplier<UltimateFreyaSkill> ULTIMATE_FREYA = register("ultimate_freya", UltimateFreyaSkill::new);
    public static final RegistrySupplier<UltimateYmirSkill> ULTIMATE_YMIR = register("ultimate_ymir", UltimateYmirSkill::new);
    public static final RegistrySupplier<UltimateSurtrSkill> ULTIMATE_SURTR = register("ultimate_surtr", UltimateSurtrSkill::new);
    public static final RegistrySupplier<UltimateAceSkill> ULTIMATE_ACE = register("ultimate_ace", UltimateAceSkill::new);
    public static final RegistrySupplier<UltimateAnathemaSkill> ULTIMATE_ANATHEMA = register("ultimate_anathema", UltimateAnathemaSkill::new);
    public static final RegistrySupplier<UltimateEquivalenceSkill> ULTIMATE_EQUIVALENCE = register("ultimate_equivalence", UltimateEquivalenceSkill::new);
    public static final RegistrySupplier<UltimateGreatSageSkill> ULTIMATE_GREAT_SAGE = register("ultimate_great_sage", UltimateGreatSageSkill::new);
    public static final RegistrySupplier<UltimateCrimsonSkill> ULTIMATE_CRIMSON = register("ultimate_crimson", UltimateCrimsonSkill::new);
    public static final RegistrySupplier<UltimateSolsticeSkill> ULTIMATE_SOLSTICE = register("ultimate_solstice", UltimateSolsticeSkill::new);
    public static final RegistrySupplier<UltimateVoidEdgeSkill> ULTIMATE_VOID_EDGE = register("ultimate_void_edge", UltimateVoidEdgeSkill::new);
    public static final RegistrySupplier<UltimateWindcallerSkill> ULTIMATE_WINDCALLER = register("ultimate_windcaller", UltimateWindcallerSkill::new);

    /**
     * Generic over E so each caller keeps its concrete skill type in the returned
     * RegistrySupplier. The Supplier is passed on without being called, so no skill object is
     * built here; the registry calls the constructor reference when it needs the instance.
     */
    private static <E extends ManasSkill> RegistrySupplier<E> register(String name, Supplier<E> skill) {
        // fromNamespaceAndPath checks the path against Minecraft's resource-location rules and
        // throws if a name contains characters outside lowercase letters, digits, underscore,
        // hyphen, dot and slash. Every name in this class uses only lowercase letters and
        // underscores.
        return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("tensura_minesura", name), skill);
    }

    /**
     * Has no body. Under Java's rules, a static method call first initializes the class, which
     * runs every field initializer above and with it every registration. So a single call performs
     * all twenty registrations, and later calls do nothing further.
     */
    public static void init() {

    }

}
