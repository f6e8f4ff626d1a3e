/*
 * Declares the mod's sound events in a NeoForge DeferredRegister for the tensura_minesura
 * namespace and exposes each one as a DeferredHolder. Each field queues one entry at class load,
 * pairing a registry name with a lambda that builds a variable-range SoundEvent whose location
 * repeats that name. The lambdas run only when the register fires on the mod event bus, so init
 * must be called with the mod bus before any holder is read.
 */
package com.daltario.tensura_minesura.registry.sound;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModSounds {
    /**
     * The namespace given here prefixes every registry name below, and it is typed again inside
     * each lambda. The two must stay equal, or an event's registry key and its own location point
     * at different ids.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "tensura_minesura");

    /**
     * createVariableRangeEvent sets no fixed hearing distance, so the range follows the volume a
     * sound is played at: 16 blocks at volume 1 or less, and 16 times the volume above that. For
     * example, boss_fight_music played at volume 4 carries 64 blocks. The client plays it by its
     * location, tensura_minesura:boss_fight_music, which needs a matching key in the namespace's
     * sounds.json.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> BOSS_FIGHT_MUSIC = SOUNDS.register("boss_fight_music",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "boss_fight_music")));

    /**
     * The holder is created at once but bound only when registration runs. Calling get() on
     * EQUIVALENCE_CLAP or any other holder before then fails, so a holder's value should not be
     * copied into another static field at class load.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> EQUIVALENCE_CLAP = SOUNDS.register("equivalence_clap",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "equivalence_clap")));

    /**
     * The lambda runs once, when the register fires, so the SoundEvent object does not exist at
     * class load; get() afterwards returns that bound instance.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HOLY_CAST = SOUNDS.register("holy_cast",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "holy_cast")));
    public static final DeferredHolder<SoundEvent, SoundEvent> HOLY_IMPACT = SOUNDS.register("holy_impact",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "holy_impact")));

    /**
     * Field names and registry names are independent: renaming BLAZING_HEART changes nothing in
     * game, while changing the string "blazing_heart" gives a new id that the old sounds.json key
     * no longer matches.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> BLAZING_HEART = SOUNDS.register("blazing_heart",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "blazing_heart")));
    public static final DeferredHolder<SoundEvent, SoundEvent> BLAZING_RING = SOUNDS.register("blazing_ring",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "blazing_ring")));
    public static final DeferredHolder<SoundEvent, SoundEvent> BLAZING_STRIKE = SOUNDS.register("blazing_strike",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "blazing_strike")));

    /**
     * The first string is checked as soon as the field initializes, since register builds a
     * ResourceLocation from it. A path with an uppercase letter or a space would throw and stop
     * the class from loading, taking every other sound with it.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ARCANE_HEART = SOUNDS.register("arcane_heart",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "arcane_heart")));
    public static final DeferredHolder<SoundEvent, SoundEvent> ARCANE_RING = SOUNDS.register("arcane_ring",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "arcane_ring")));
    public static final DeferredHolder<SoundEvent, SoundEvent> ARCANE_BURST = SOUNDS.register("arcane_burst",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "arcane_burst")));

    /**
     * Entries are queued in field order, so HEAVENS_STAFF comes before HEAVENS_CLOUD, but ids
     * depend only on the name strings, not on that order.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HEAVENS_STAFF = SOUNDS.register("heavens_staff",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "heavens_staff")));
    public static final DeferredHolder<SoundEvent, SoundEvent> HEAVENS_CLOUD = SOUNDS.register("heavens_cloud",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "heavens_cloud")));
    public static final DeferredHolder<SoundEvent, SoundEvent> HEAVENS_REBUKE = SOUNDS.register("heavens_rebuke",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "heavens_rebuke")));
    public static final DeferredHolder<SoundEvent, SoundEvent> HEAVENS_DEFIANCE = SOUNDS.register("heavens_defiance",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "heavens_defiance")));
    public static final DeferredHolder<SoundEvent, SoundEvent> HEAVENS_CLONES = SOUNDS.register("heavens_clones",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "heavens_clones")));

    /**
     * Each name in this register must be unique; a second register call with "rivers_mark" would
     * be rejected as a duplicate while the class loads.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> RIVERS_MARK = SOUNDS.register("rivers_mark",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "rivers_mark")));
    public static final DeferredHolder<SoundEvent, SoundEvent> RIVERS_STEALTH = SOUNDS.register("rivers_stealth",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "rivers_stealth")));
    public static final DeferredHolder<SoundEvent, SoundEvent> RIVERS_YSER = SOUNDS.register("rivers_yser",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "rivers_yser")));

    /**
     * A revolver shot played at volume 1 is heard within 16 blocks; playing it at volume 2 doubles
     * that to 32, since the range scales only above volume 1.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> REVOLVER_SHOT = SOUNDS.register("revolver_shot",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "revolver_shot")));
    public static final DeferredHolder<SoundEvent, SoundEvent> REVOLVER_RELOAD = SOUNDS.register("revolver_reload",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "revolver_reload")));

    /**
     * The wonder sounds share a prefix only by naming; each is a separate event and needs its own
     * sounds.json key.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> WONDER_STACK = SOUNDS.register("wonder_stack",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "wonder_stack")));
    public static final DeferredHolder<SoundEvent, SoundEvent> WONDER_EMPOWER = SOUNDS.register("wonder_empower",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "wonder_empower")));
    public static final DeferredHolder<SoundEvent, SoundEvent> WONDER_SHELL = SOUNDS.register("wonder_shell",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "wonder_shell")));
    public static final DeferredHolder<SoundEvent, SoundEvent> WONDER_SHED = SOUNDS.register("wonder_shed",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "wonder_shed")));
    public static final DeferredHolder<SoundEvent, SoundEvent> WONDER_INSTINCT = SOUNDS.register("wonder_instinct",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "wonder_instinct")));
    public static final DeferredHolder<SoundEvent, SoundEvent> WONDER_FURY = SOUNDS.register("wonder_fury",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "wonder_fury")));
    /**
     * The path wonder_fury_refresh shares no entry with wonder_fury, so the two events can point
     * at different sound files.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> WONDER_FURY_REFRESH = SOUNDS.register("wonder_fury_refresh",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "wonder_fury_refresh")));
    public static final DeferredHolder<SoundEvent, SoundEvent> WONDER_ADAPT = SOUNDS.register("wonder_adapt",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "wonder_adapt")));
    public static final DeferredHolder<SoundEvent, SoundEvent> LILITH_BLOOM = SOUNDS.register("lilith_bloom",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "lilith_bloom")));
    /**
     * lilith_toll and hel_toll are separate paths that only share a suffix; both can exist because
     * uniqueness is checked on the whole path.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> LILITH_TOLL = SOUNDS.register("lilith_toll",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "lilith_toll")));
    public static final DeferredHolder<SoundEvent, SoundEvent> LILITH_GIFT = SOUNDS.register("lilith_gift",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "lilith_gift")));

    public static final DeferredHolder<SoundEvent, SoundEvent> MIMIR_DRAUGHT = SOUNDS.register("mimir_draught",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "mimir_draught")));
    public static final DeferredHolder<SoundEvent, SoundEvent> MIMIR_VERDICT = SOUNDS.register("mimir_verdict",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "mimir_verdict")));

    public static final DeferredHolder<SoundEvent, SoundEvent> HEL_SOUL = SOUNDS.register("hel_soul",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "hel_soul")));
    public static final DeferredHolder<SoundEvent, SoundEvent> HEL_HARVEST = SOUNDS.register("hel_harvest",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "hel_harvest")));
    public static final DeferredHolder<SoundEvent, SoundEvent> HEL_WEIGHT = SOUNDS.register("hel_weight",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "hel_weight")));
    public static final DeferredHolder<SoundEvent, SoundEvent> HEL_TOLL = SOUNDS.register("hel_toll",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "hel_toll")));

    /**
     * Where a field sits in the class has no effect, so mimir_bullet and mimir_rune join
     * mimir_draught and mimir_verdict in the same flat register.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> MIMIR_BULLET = SOUNDS.register("mimir_bullet",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "mimir_bullet")));
    public static final DeferredHolder<SoundEvent, SoundEvent> MIMIR_RUNE = SOUNDS.register("mimir_rune",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "mimir_rune")));

    public static final DeferredHolder<SoundEvent, SoundEvent> HEL_CHAIN = SOUNDS.register("hel_chain",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "hel_chain")));
    public static final DeferredHolder<SoundEvent, SoundEvent> CHAIN_THUNDER = SOUNDS.register("chain_thunder",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "chain_thunder")));
    public static final DeferredHolder<SoundEvent, SoundEvent> CHAIN_FROST = SOUNDS.register("chain_frost",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "chain_frost")));
    /**
     * New sounds have to be added as fields like these, queued before the register fires, because
     * a DeferredRegister rejects register calls after its registry event has run.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> CHAIN_OATH = SOUNDS.register("chain_oath",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "chain_oath")));

    /**
     * Hooks the register into the mod bus so the registry event creates every sound above. It must
     * be called once, as a DeferredRegister refuses to attach to a second bus, and without the
     * call every holder stays unbound.
     */
    public static void init(IEventBus modEventBus) {
        SOUNDS.register(modEventBus);
    }
}
