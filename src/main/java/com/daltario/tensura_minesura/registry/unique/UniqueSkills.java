/*
 * Registers the mod's twenty-nine unique skills in the same ManasCore skill registry and
 * tensura_minesura namespace that UltimateSkills uses, with one static RegistrySupplier field per
 * skill. Field initializers run in source order when the class is first initialized. Each passes a
 * lowercase name and a constructor reference through the private register helper, which builds the
 * id and delegates to SkillRegistry.SKILLS. Calling the empty init method triggers that
 * initialization. Most skill classes come from the flat unique package, but CryofulgurSkill and
 * PlayerExeSkill come from their own subpackages; registration treats them the same way.
 */
package com.daltario.tensura_minesura.registry.unique;

import com.daltario.tensura_minesura.ability.skill.unique.AceInTheHoleSkill;
import com.daltario.tensura_minesura.ability.skill.unique.AnathemaSkill;
import com.daltario.tensura_minesura.ability.skill.unique.BountifulTideSkill;
import com.daltario.tensura_minesura.ability.skill.unique.ChosenOneSkill;
import com.daltario.tensura_minesura.ability.skill.unique.CourageOathSkill;
import com.daltario.tensura_minesura.ability.skill.unique.DragonHoardSkill;
import com.daltario.tensura_minesura.ability.skill.unique.EquivalenceSkill;
import com.daltario.tensura_minesura.ability.skill.unique.GjallarhornCallSkill;
import com.daltario.tensura_minesura.ability.skill.unique.GleamingAuraSkill;
import com.daltario.tensura_minesura.ability.skill.unique.HeavensFoolSkill;
import com.daltario.tensura_minesura.ability.skill.unique.HelheimsClaimSkill;
import com.daltario.tensura_minesura.ability.skill.unique.JotunnBodySkill;
import com.daltario.tensura_minesura.ability.skill.unique.LilithsCovenantSkill;
import com.daltario.tensura_minesura.ability.skill.unique.MimirsCounselSkill;
import com.daltario.tensura_minesura.ability.skill.unique.MyrddinSkill;
import com.daltario.tensura_minesura.ability.skill.unique.OneEyedWisdomSkill;
import com.daltario.tensura_minesura.ability.skill.unique.RagnaroksHeraldSkill;
import com.daltario.tensura_minesura.ability.skill.unique.RiversDebtSkill;
import com.daltario.tensura_minesura.ability.skill.unique.StormforgedHammerSkill;
import com.daltario.tensura_minesura.ability.skill.unique.TheLightBearerSkill;
import com.daltario.tensura_minesura.ability.skill.unique.TricksterGambitSkill;
import com.daltario.tensura_minesura.ability.skill.unique.TwinHeavensSkill;
import com.daltario.tensura_minesura.ability.skill.unique.UnchainedFurySkill;
import com.daltario.tensura_minesura.ability.skill.unique.VanirBlessingSkill;
import com.daltario.tensura_minesura.ability.skill.unique.WindcallerSkill;
import com.daltario.tensura_minesura.ability.skill.unique.WonderBornSkill;
import com.daltario.tensura_minesura.ability.skill.unique.WorldSerpentCoilSkill;
import com.daltario.tensura_minesura.ability.skill.unique.cryofulgur.CryofulgurSkill;
import com.daltario.tensura_minesura.ability.skill.unique.playerexe.PlayerExeSkill;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class UniqueSkills {
    /**
     * Field name, id path and class name line up for each entry. For example, STORMFORGED_HAMMER
     * registers StormforgedHammerSkill as tensura_minesura:stormforged_hammer. The string is the
     * path part of the id, so changing it gives the skill a different id.
     */
    public static final RegistrySupplier<StormforgedHammerSkill> STORMFORGED_HAMMER =
            register("stormforged_hammer", StormforgedHammerSkill::new);

    public static final RegistrySupplier<UnchainedFurySkill> UNCHAINED_FURY =
            register("unchained_fury", UnchainedFurySkill::new);

    public static final RegistrySupplier<GleamingAuraSkill> GLEAMING_AURA =
            register("gleaming_aura", GleamingAuraSkill::new);

    public static final RegistrySupplier<CourageOathSkill> COURAGE_OATH =
            register("courage_oath", CourageOathSkill::new);

    public static final RegistrySupplier<WorldSerpentCoilSkill> WORLD_SERPENT_COIL =
            register("world_serpent_coil", WorldSerpentCoilSkill::new);

    public static final RegistrySupplier<GjallarhornCallSkill> GJALLARHORN_CALL =
            register("gjallarhorn_call", GjallarhornCallSkill::new);

    public static final RegistrySupplier<TricksterGambitSkill> TRICKSTER_GAMBIT =
            register("trickster_gambit", TricksterGambitSkill::new);

    public static final RegistrySupplier<OneEyedWisdomSkill> ONE_EYED_WISDOM =
            register("one_eyed_wisdom", OneEyedWisdomSkill::new);

    public static final RegistrySupplier<DragonHoardSkill> DRAGON_HOARD =
            register("dragon_hoard", DragonHoardSkill::new);

    public static final RegistrySupplier<VanirBlessingSkill> VANIR_BLESSING =
            register("vanir_blessing", VanirBlessingSkill::new);

    public static final RegistrySupplier<JotunnBodySkill> JOTUNN_BODY =
            register("jotunn_body", JotunnBodySkill::new);

    public static final RegistrySupplier<RagnaroksHeraldSkill> RAGNAROKS_HERALD =
            register("ragnaroks_herald", RagnaroksHeraldSkill::new);

    public static final RegistrySupplier<TheLightBearerSkill> THE_LIGHT_BEARER =
            register("the_light_bearer", TheLightBearerSkill::new);

    public static final RegistrySupplier<TwinHeavensSkill> TWIN_HEAVENS =
            register("twin_heavens", TwinHeavensSkill::new);

    /**
     * Anathema, windcaller and equivalence each have an ultimate counterpart in UltimateSkills
     * under the same namespace. Their ids stay distinct only because the ultimate ones carry the
     * ultimate_ prefix, so a unique skill named with that prefix could clash with an ultimate id.
     */
    public static final RegistrySupplier<AnathemaSkill> ANATHEMA =
            register("anathema", AnathemaSkill::new);

    /**
     * Shares the registry and namespace with ULTIMATE_WINDCALLER, whose id is ultimate_windcaller;
     * the prefix alone tells the two apart.
     */
    public static final RegistrySupplier<WindcallerSkill> WINDCALLER =
            register("windcaller", WindcallerSkill::new);

    public static final RegistrySupplier<BountifulTideSkill> BOUNTIFUL_TIDE =
            register("bountiful_tide", BountifulTideSkill::new);

    public static final RegistrySupplier<EquivalenceSkill> EQUIVALENCE =
            register("equivalence", EquivalenceSkill::new);

    public static final RegistrySupplier<HeavensFoolSkill> HEAVENS_FOOL =
            register("heavens_fool", HeavensFoolSkill::new);

    public static final RegistrySupplier<RiversDebtSkill> RIVERS_DEBT =
            register("rivers_debt", RiversDebtSkill::new);

    public static final RegistrySupplier<AceInTheHoleSkill> ACE_IN_THE_HOLE =
            register("ace_in_the_hole", AceInTheHoleSkill::new);

    public static final RegistrySupplier<ChosenOneSkill> CHOSEN_ONE =
            register("chosen_one", ChosenOneSkill::new);

    /**
     * CryofulgurSkill is imported from its own cryofulgur subpackage, but registration does not
     * depend on the package. Only the name cryofulgur and the constructor reference reach the
     * registry.
     */
    public static final RegistrySupplier<CryofulgurSkill> CRYOFULGUR =
            register("cryofulgur", CryofulgurSkill::new);

    public static final RegistrySupplier<MyrddinSkill> MYRDDIN =
            register("myrddin", MyrddinSkill::new);

    /**
     * PlayerExeSkill comes from the playerexe subpackage and registers under the path player_exe,
     * which uses only characters the id rules accept.
     */
    public static final RegistrySupplier<PlayerExeSkill> PLAYER_EXE =
            register("player_exe", PlayerExeSkill::new);

    public static final RegistrySupplier<WonderBornSkill> WONDER_BORN =
            register("wonder_born", WonderBornSkill::new);

    public static final RegistrySupplier<LilithsCovenantSkill> LILITHS_COVENANT =
            register("liliths_covenant", LilithsCovenantSkill::new);

    public static final RegistrySupplier<MimirsCounselSkill> MIMIRS_COUNSEL =
            register("mimirs_counsel", MimirsCounselSkill::new);

        /**
         * This is the last initializer in the class, so it is the final registration performed
         * when UniqueSkills initializes. A field added below it registers after it.
         */
        public static final RegistrySupplier<HelheimsClaimSkill> HELHEIMS_CLAIM =
            register("helheims_claim", HelheimsClaimSkill::new);


    /**
     * Works the same way as the helper in UltimateSkills. The type parameter E carries each
     * skill's concrete class into the returned RegistrySupplier, so callers need no cast. The
     * Supplier is forwarded without being called, so no skill instance is created here.
     */
    private static <E extends ManasSkill> RegistrySupplier<E> register(String name, Supplier<E> skill) {
        // The namespace literal matches the one in UltimateSkills, so both sets of skills share
        // one id space. fromNamespaceAndPath throws on characters outside Minecraft's allowed set;
        // every name here is lowercase letters and underscores, including longer ones like
        // ace_in_the_hole.
        return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("tensura_minesura", name), skill);
    }

    /**
     * Empty. Calling it makes Java initialize UniqueSkills, which runs all twenty-nine
     * registrations above exactly once. Repeated calls find the class already initialized and do
     * nothing further.
     */
    public static void init() {
    }
}
