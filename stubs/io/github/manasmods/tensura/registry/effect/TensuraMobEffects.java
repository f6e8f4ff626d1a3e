// Stand-in for Tensura Reincarnated's TensuraMobEffects: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.effect;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.effect.HypnosisEffect;
import io.github.manasmods.tensura.effect.template.TensuraMobEffect;
import io.github.manasmods.tensura.registry.TensuraRegistration;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class TensuraMobEffects {
    public static final RegistrySupplier<MobEffect> ANTI_SKILL = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "anti_skill", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0xCE7A13));
    public static final RegistrySupplier<MobEffect> BLACK_BURN = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "black_burn", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0xE86F76));
    public static final RegistrySupplier<MobEffect> BURDEN = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "burden", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x5C7F9D));
    public static final RegistrySupplier<MobEffect> CHILL = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "chill", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x3C1EAB));
    public static final RegistrySupplier<MobEffect> CONFUSION = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "confusion", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x1B759D));
    public static final RegistrySupplier<MobEffect> CORROSION = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "corrosion", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x724C89));
    public static final RegistrySupplier<MobEffect> ENERGY_BLOCKADE = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "energy_blockade", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x56EA6A));
    public static final RegistrySupplier<MobEffect> ENGORGEMENT = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "engorgement", new TensuraMobEffect(MobEffectCategory.BENEFICIAL, 0x72A003));
    public static final RegistrySupplier<MobEffect> FATAL_POISON = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "fatal_poison", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0xBA12B6));
    public static final RegistrySupplier<MobEffect> FEAR = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "fear", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x6DD94A));
    public static final RegistrySupplier<MobEffect> FLASHED_BLINDNESS = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "flashed_blindness", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0xE14ACE));
    public static final RegistrySupplier<MobEffect> FRAGILITY = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "fragility", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0xA9C473));
    public static final RegistrySupplier<MobEffect> FROST = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "frost", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0xC3CC5A));
    public static final RegistrySupplier<MobEffect> HYPNOSIS = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "hypnosis", new HypnosisEffect(MobEffectCategory.HARMFUL, 0x0E680A));
    public static final RegistrySupplier<MobEffect> INSANITY = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "insanity", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0xADEB6A));
    public static final RegistrySupplier<MobEffect> MAGICULE_POISON = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "magicule_poison", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x3BEEC9));
    public static final RegistrySupplier<MobEffect> MAGICULE_REGENERATION = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "magicule_regeneration", new TensuraMobEffect(MobEffectCategory.BENEFICIAL, 0x4D7898));
    public static final RegistrySupplier<MobEffect> MAGIC_BARRIER = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "magic_barrier", new TensuraMobEffect(MobEffectCategory.BENEFICIAL, 0xB169AA));
    public static final RegistrySupplier<MobEffect> OGRE_GUILLOTINE = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "ogre_guillotine", new TensuraMobEffect(MobEffectCategory.BENEFICIAL, 0x0FAF84));
    public static final RegistrySupplier<MobEffect> PARALYSIS = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "paralysis", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x072777));
    public static final RegistrySupplier<MobEffect> PHYSICAL_BARRIER = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "physical_barrier", new TensuraMobEffect(MobEffectCategory.BENEFICIAL, 0x520F0D));
    public static final RegistrySupplier<MobEffect> PRESENCE_CONCEALMENT = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "presence_concealment", new TensuraMobEffect(MobEffectCategory.BENEFICIAL, 0x6BBA46));
    public static final RegistrySupplier<MobEffect> PRESENCE_SENSE = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "presence_sense", new TensuraMobEffect(MobEffectCategory.BENEFICIAL, 0x9D7C70));
    public static final RegistrySupplier<MobEffect> PROTECTION = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "protection", new TensuraMobEffect(MobEffectCategory.BENEFICIAL, 0x7A328A));
    public static final RegistrySupplier<MobEffect> SELF_REGENERATION = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "self_regeneration", new TensuraMobEffect(MobEffectCategory.BENEFICIAL, 0xA6998A));
    public static final RegistrySupplier<MobEffect> SEVERANCE_BLADE = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "severance_blade", new TensuraMobEffect(MobEffectCategory.BENEFICIAL, 0x8BFD25));
    public static final RegistrySupplier<MobEffect> SILENCE = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "silence", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x2963A4));
    public static final RegistrySupplier<MobEffect> SLEEP = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "sleep", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x67001C));
    public static final RegistrySupplier<MobEffect> SOUL_DRAIN = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "soul_drain", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0xC787EA));
    public static final RegistrySupplier<MobEffect> STRENGTHEN = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "strengthen", new TensuraMobEffect(MobEffectCategory.BENEFICIAL, 0x2A973D));
    public static final RegistrySupplier<MobEffect> TRUE_BLINDNESS = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "true_blindness", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x98CDEF));
    public static final RegistrySupplier<MobEffect> WIND_PROTECTION = TensuraRegistration.register(BuiltInRegistries.MOB_EFFECT, "wind_protection", new TensuraMobEffect(MobEffectCategory.BENEFICIAL, 0x1C82F4));

    /** The registered holder of the effect. */
    public static Holder<MobEffect> getReference(RegistrySupplier<MobEffect> supplier) {
        return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(supplier.get());
    }
}
