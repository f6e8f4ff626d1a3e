/*
 * Declares the mod's registry entries as static deferred holders and, through init, attaches them
 * and the mod's runtime listeners to the event buses. Static DeferredRegister fields collect
 * items, blocks, block entities, an armor material, a creative tab, skills, races, menus, entity
 * types and loot modifier codecs. A holder can be resolved only after init has passed its register
 * to the mod bus and the registry events have run. init also subscribes handler objects to the
 * game bus and adds mod-bus listeners for attributes, setup, the creative tab and network
 * payloads. Common setup then hooks SkillEvents to veto or record skill unlocks, activations,
 * toggles and ticks.
 */
package com.daltario.tensura_minesura;

import com.daltario.tensura_minesura.ability.skill.common.flightexhaustion.FlightExhaustionEvents;
import com.daltario.tensura_minesura.ability.skill.common.handicraft.HandicraftEvents;
import com.daltario.tensura_minesura.ability.skill.common.handicraft.HandicraftSkill;
import com.daltario.tensura_minesura.ability.skill.common.solarsynthesis.SolarSynthesisEvents;
import com.daltario.tensura_minesura.ability.skill.common.solarsynthesis.SolarSynthesisSkill;
import com.daltario.tensura_minesura.ability.skill.extra.aegis.AegisBodySkill;
import com.daltario.tensura_minesura.ability.skill.extra.aegis.AegisEvents;
import com.daltario.tensura_minesura.ability.skill.extra.aegis.AegisHeartSkill;
import com.daltario.tensura_minesura.ability.skill.extra.aegis.AegisLastSparkSkill;
import com.daltario.tensura_minesura.ability.skill.extra.artisanecho.ArtisanEchoEvents;
import com.daltario.tensura_minesura.ability.skill.extra.artisanecho.ArtisanEchoSkill;
import com.daltario.tensura_minesura.ability.skill.extra.axolotlcompanion.AxolotlCompanionEvents;
import com.daltario.tensura_minesura.ability.skill.extra.holypeanut.HolyPeanutBlessing;
import com.daltario.tensura_minesura.ability.skill.extra.holypeanut.HolyPeanutChatListener;
import com.daltario.tensura_minesura.ability.skill.extra.kineticbattery.KineticBatteryEvents;
import com.daltario.tensura_minesura.ability.skill.extra.kineticbattery.KineticBatterySkill;
import com.daltario.tensura_minesura.ability.skill.extra.kingdom.KingdomAbundanceSkill;
import com.daltario.tensura_minesura.ability.skill.extra.kingdom.KingdomAgilitySkill;
import com.daltario.tensura_minesura.ability.skill.extra.kingdom.KingdomBulwarkSkill;
import com.daltario.tensura_minesura.ability.skill.extra.kingdom.KingdomChatListener;
import com.daltario.tensura_minesura.ability.skill.extra.kingdom.KingdomConquestSkill;
import com.daltario.tensura_minesura.ability.skill.extra.kingdom.KingdomConservationSkill;
import com.daltario.tensura_minesura.ability.skill.extra.kingdom.KingdomEvents;
import com.daltario.tensura_minesura.ability.skill.intrinsic.bloodfrenzy.BloodFrenzyEvents;
import com.daltario.tensura_minesura.ability.skill.intrinsic.bloodfrenzy.BloodFrenzySkill;
import com.daltario.tensura_minesura.ability.skill.intrinsic.chimera.ChimeraApplyPayload;
import com.daltario.tensura_minesura.ability.skill.intrinsic.chimera.ChimeraEvents;
import com.daltario.tensura_minesura.ability.skill.intrinsic.chimera.ChimeraSkill;
import com.daltario.tensura_minesura.ability.skill.intrinsic.chimera.OpenChimeraGuiPayload;
import com.daltario.tensura_minesura.ability.skill.intrinsic.chimera.client.ChimeraClientHelper;
import com.daltario.tensura_minesura.ability.skill.intrinsic.construct.ConstructEvents;
import com.daltario.tensura_minesura.ability.skill.intrinsic.construct.ConstructSkill;
import com.daltario.tensura_minesura.ability.skill.intrinsic.cursed.CursedIntrinsicSkill;
import com.daltario.tensura_minesura.ability.skill.intrinsic.cursed.CursedRaceEvents;
import com.daltario.tensura_minesura.ability.skill.intrinsic.cursed.NineCirclesEvents;
import com.daltario.tensura_minesura.ability.skill.intrinsic.draconicawakening.DraconicAwakeningEvents;
import com.daltario.tensura_minesura.ability.skill.intrinsic.draconicawakening.DraconicAwakeningSkill;
import com.daltario.tensura_minesura.ability.skill.intrinsic.dwarfforgemaster.DwarfForgemasterSkill;
import com.daltario.tensura_minesura.ability.skill.intrinsic.elementalresonance.ElementalResonanceEvents;
import com.daltario.tensura_minesura.ability.skill.intrinsic.elementalresonance.ElementalResonanceSkill;
import com.daltario.tensura_minesura.ability.skill.intrinsic.feast.Feast;
import com.daltario.tensura_minesura.ability.skill.intrinsic.feast.FeastSkill;
import com.daltario.tensura_minesura.ability.skill.intrinsic.feast.OpenFeastScreenPayload;
import com.daltario.tensura_minesura.ability.skill.intrinsic.feast.RequestFeastUpdatePayload;
import com.daltario.tensura_minesura.ability.skill.intrinsic.feast.client.FeastClientHelper;
import com.daltario.tensura_minesura.ability.skill.intrinsic.goblingreed.GoblinBankActionPayload;
import com.daltario.tensura_minesura.ability.skill.intrinsic.goblingreed.GoblinGreedSkill;
import com.daltario.tensura_minesura.ability.skill.intrinsic.goblingreed.OpenGoblinBankPayload;
import com.daltario.tensura_minesura.ability.skill.intrinsic.goblingreed.client.GoblinBankClientHelper;
import com.daltario.tensura_minesura.ability.skill.intrinsic.merfolkwaterblessing.MerfolkWaterBlessingSkill;
import com.daltario.tensura_minesura.ability.skill.intrinsic.mimicry.MimicryEvents;
import com.daltario.tensura_minesura.ability.skill.intrinsic.mimicry.MimicryStatePayload;
import com.daltario.tensura_minesura.ability.skill.intrinsic.mimicry.OpenFacePickerPayload;
import com.daltario.tensura_minesura.ability.skill.intrinsic.mimicry.StealFacePayload;
import com.daltario.tensura_minesura.ability.skill.intrinsic.mimicry.client.MimicryClientHelper;
import com.daltario.tensura_minesura.ability.skill.intrinsic.nightmare.NightmareEvents;
import com.daltario.tensura_minesura.ability.skill.intrinsic.soullink.SoulLinkEvents;
import com.daltario.tensura_minesura.ability.skill.intrinsic.soullink.SoulLinkSkill;
import com.daltario.tensura_minesura.ability.skill.unique.MyrddinEvents;
import com.daltario.tensura_minesura.ability.skill.unique.alice.AliceEvents;
import com.daltario.tensura_minesura.ability.skill.unique.alice.AliceSkill;
import com.daltario.tensura_minesura.ability.skill.unique.cryofulgur.CryofulgurEvents;
import com.daltario.tensura_minesura.ability.skill.unique.divinforge.ForgeServerHandler;
import com.daltario.tensura_minesura.ability.skill.unique.divinforge.client.DivinForgeClientHelper;
import com.daltario.tensura_minesura.ability.skill.unique.divinforge.network.DivinForgeOpenPayload;
import com.daltario.tensura_minesura.ability.skill.unique.divinforge.network.DivinForgeStartPayload;
import com.daltario.tensura_minesura.ability.skill.unique.divinforge.network.DivinForgeSubmitPayload;
import com.daltario.tensura_minesura.ability.skill.unique.greedysaint.GreedySaintEvents;
import com.daltario.tensura_minesura.ability.skill.unique.greedysaint.GreedySaintSkill;
import com.daltario.tensura_minesura.ability.skill.unique.linceulblanc.LinceulBlancEvents;
import com.daltario.tensura_minesura.ability.skill.unique.linceulblanc.LinceulBlancSkill;
import com.daltario.tensura_minesura.ability.skill.unique.littlehero.LittleHeroSkill;
import com.daltario.tensura_minesura.ability.skill.unique.lordofshadow.LordOfShadowEvents;
import com.daltario.tensura_minesura.ability.skill.unique.lordofshadow.LordOfShadowSkill;
import com.daltario.tensura_minesura.ability.skill.unique.masterartisan.DomainOfBladesManager;
import com.daltario.tensura_minesura.ability.skill.unique.masterartisan.LivingWeaponEntity;
import com.daltario.tensura_minesura.ability.skill.unique.masterartisan.MasterArtisanSkill;
import com.daltario.tensura_minesura.ability.skill.unique.mpreg.MpregBabyEntity;
import com.daltario.tensura_minesura.ability.skill.unique.mpreg.MpregSyncPayload;
import com.daltario.tensura_minesura.ability.skill.unique.mpreg.client.MpregClient;
import com.daltario.tensura_minesura.ability.skill.unique.nephilim.NephilimEvents;
import com.daltario.tensura_minesura.ability.skill.unique.nephilim.NephilimSkill;
import com.daltario.tensura_minesura.ability.skill.unique.nephilim.SeraphimEvents;
import com.daltario.tensura_minesura.ability.skill.unique.nephilim.SeraphimSkill;
import com.daltario.tensura_minesura.ability.skill.unique.stardetective.StarDetectiveSkill;
import com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.BountyBookItem;
import com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.BountyCommands;
import com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.BountyEvents;
import com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.BountyServerHandler;
import com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.client.BountyClientHelper;
import com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.network.BountyClaimOpenPayload;
import com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.network.BountyConfirmPayload;
import com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.network.BountyDataPayload;
import com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.network.BountyDepositOpenPayload;
import com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.network.BountyPlaceRequestPayload;
import com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.network.BountyRefreshPayload;
import com.daltario.tensura_minesura.ability.skill.unique.weaver.WeaverMaskEvents;
import com.daltario.tensura_minesura.ability.skill.unique.willofstars.WillOfStarsSkill;
import com.daltario.tensura_minesura.core.EpCapCommand;
import com.daltario.tensura_minesura.core.EpCapEvents;
import com.daltario.tensura_minesura.core.EpDamageReductionCommand;
import com.daltario.tensura_minesura.core.EpDamageReductionEvents;
import com.daltario.tensura_minesura.core.EpGainCommand;
import com.daltario.tensura_minesura.core.MobEpApplyEvents;
import com.daltario.tensura_minesura.core.MobEpCommand;
import com.daltario.tensura_minesura.core.ModUtil;
import com.daltario.tensura_minesura.core.RaceOfferCommand;
import com.daltario.tensura_minesura.core.RandomJoinSpawnAwaitEvents;
import com.daltario.tensura_minesura.core.UniqueSkillCapCommand;
import com.daltario.tensura_minesura.core.WeaponExistenceCommand;
import com.daltario.tensura_minesura.enchantment.armorset.ArmorSetEngravingsEvents;
import com.daltario.tensura_minesura.enchantment.armorset.client.ArmorSetEngravingTooltipClient;
import com.daltario.tensura_minesura.event.AntihealEvents;
import com.daltario.tensura_minesura.event.ChantAnnulmentNerfEvents;
import com.daltario.tensura_minesura.event.EngravingNerfEvents;
import com.daltario.tensura_minesura.event.HelheimHandler;
import com.daltario.tensura_minesura.event.WonderBornHandler;
import com.daltario.tensura_minesura.feature.classsystem.BerserkerEvents;
import com.daltario.tensura_minesura.feature.duel.DuelCommand;
import com.daltario.tensura_minesura.feature.duel.DuelEvents;
import com.daltario.tensura_minesura.feature.faction.FactionActionPayload;
import com.daltario.tensura_minesura.feature.faction.FactionAdminCommand;
import com.daltario.tensura_minesura.feature.faction.FactionBrowsePayload;
import com.daltario.tensura_minesura.feature.faction.FactionCreateInfoPayload;
import com.daltario.tensura_minesura.feature.faction.FactionHandler;
import com.daltario.tensura_minesura.feature.faction.FactionSyncPayload;
import com.daltario.tensura_minesura.feature.faction.client.FactionClient;
import com.daltario.tensura_minesura.feature.racespawn.RaceSpawnCommand;
import com.daltario.tensura_minesura.feature.racespawn.RaceSpawnEvents;
import com.daltario.tensura_minesura.feature.raidboss.RaidGreaterDaemonEntity;
import com.daltario.tensura_minesura.feature.relic.LegendaryRelicEvents;
import com.daltario.tensura_minesura.feature.relic.RelicCommand;
import com.daltario.tensura_minesura.feature.relic.RelicEvents;
import com.daltario.tensura_minesura.feature.relic.RelicItems;
import com.daltario.tensura_minesura.feature.relic.UtilityRelicEvents;
import com.daltario.tensura_minesura.feature.trading.MerchantLicenseItem;
import com.daltario.tensura_minesura.feature.trading.OverseerSealItem;
import com.daltario.tensura_minesura.feature.trading.ReputationCommand;
import com.daltario.tensura_minesura.feature.trading.ShopsCommand;
import com.daltario.tensura_minesura.feature.trading.ThiefsToolItem;
import com.daltario.tensura_minesura.feature.trading.TradeConfirmCommand;
import com.daltario.tensura_minesura.feature.trading.TradeStallBlock;
import com.daltario.tensura_minesura.feature.trading.TradeStallBlockEntity;
import com.daltario.tensura_minesura.race.anvilborn.KhorunsEmberItem;
import com.daltario.tensura_minesura.race.chimera.ChimericCellItem;
import com.daltario.tensura_minesura.race.construct.ConstructHeartItem;
import com.daltario.tensura_minesura.race.cursed.TheCurseItem;
import com.daltario.tensura_minesura.race.cursed.TheCurseLootModifier;
import com.daltario.tensura_minesura.race.dwarf.DwarfIntrinsicEvents;
import com.daltario.tensura_minesura.race.elemental.DivineElementalBodyEvents;
import com.daltario.tensura_minesura.race.faceless.HollowMaskItem;
import com.daltario.tensura_minesura.race.majin.CursedFleshItem;
import com.daltario.tensura_minesura.race.majin.MajinRaceEvents;
import com.daltario.tensura_minesura.race.nightmare.TheNightmareItem;
import com.daltario.tensura_minesura.race.soul.SoulRaceHelper;
import com.daltario.tensura_minesura.race.soul.TheSoulItem;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.MapCodec;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;
import io.github.manasmods.tensura.registry.battlewill.UtilityArts;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.ColorRGBA;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ColoredFallingBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.slf4j.Logger;

public class ModContent {

    /**
     * Namespace for every register below. The listeners further down spell the same value as a
     * literal when they build skill ids and check namespaces, so changing it here alone would make
     * those checks stop matching this mod's own skills.
     */
    public static final String MODID = "tensura_minesura";
    /**
     * Logger from LogUtils, named after this class by the calling-class lookup; commonSetup and
     * onServerStarting write to it.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    // --- Shadow Tensura Items ---
    public static final DeferredRegister.Items SHADOW_ITEMS = DeferredRegister.createItems(MODID);

    /**
     * Lives in SHADOW_ITEMS rather than ITEMS, so the MAIN_TAB loop does not list it.
     * createAttributes adds the netherite tier's bonus of 4 to the 28 given here, a modifier of 32
     * on top of the player's base 1, for 33 damage per hit. Attack speed 4 minus 2.4 gives 1.6
     * swings per second.
     */
    public static final DeferredItem<SwordItem> SOUL_SERPENT_BLADE = SHADOW_ITEMS.registerItem("soul_serpent_blade",
            p -> new SwordItem(Tiers.NETHERITE,
                    p.attributes(SwordItem.createAttributes(Tiers.NETHERITE, 28, -2.4f))));

    /**
     *  Weaver's Mask armor material
     */
    public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, MODID);

    /**
     * Holds only a HELMET defense entry, matching the one item built from it, WEAVERS_MASK, which
     * receives this holder itself rather than its value. The single layer names the texture by
     * this mod's namespace and the path weavers_mask, which vanilla turns into the armor layer
     * texture path. The empty repair ingredient means no item can repair it in an anvil.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> WEAVERS_MASK_MATERIAL =
            ARMOR_MATERIALS.register("weavers_mask", () -> new ArmorMaterial(
                    Map.of(ArmorItem.Type.HELMET, 2), // Armor Value for helmet is 2
                    15, // Enchantability: Same as leather
                    SoundEvents.ARMOR_EQUIP_LEATHER,
                    () -> Ingredient.EMPTY, // Repaired with nothing (cannot be repaired)
                    List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath(MODID, "weavers_mask"))), // Texture
                    0.0f, // Toughness: Same as leather (0.0)
                    0.0f  // Knockback Resistance: Same as leather (0.0)
            ));

    /**
     * Set view of a ConcurrentHashMap, so it can be read and changed from several threads without
     * outside locking. GlobalPos pairs a dimension with a block position, so the same coordinates
     * in two dimensions are separate entries, and adding a position twice leaves one entry.
     */
    public static final Set<GlobalPos> TEMPORARY_BLOCKS = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /**
     * Same kind of concurrent GlobalPos set as TEMPORARY_BLOCKS, but a separate object, so a
     * position added to one set is not seen in the other.
     */
    public static final Set<net.minecraft.core.GlobalPos> REGULATION_BLOCKS = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /**
     * Single mutable slot shared by every caller in the process. It starts null, so readers have
     * to handle the empty case, and each later write replaces whatever instance was stored before.
     */
    public static ManasSkillInstance ACTIVE_ARTISAN_INSTANCE = null;

    // --- Registries ---
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    /**
     * Every entry here appears in MAIN_TAB in registration order, including the block items that
     * make the blocks in BLOCKS placeable; a block with no BlockItem here has no item form in this
     * register.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    /**
     * Each type built here calls get on its block holder inside the factory; that works because
     * block registration runs before block entity type registration.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
    /**
     * Register for the single MAIN_TAB entry.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /**
     * The icon is given as a supplier, so WEAVERS_MASK is resolved only when the tab first needs
     * its icon, after items are bound. The title is the translation key
     * itemGroup.tensura_minesura.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN_TAB = CREATIVE_MODE_TABS.register("main", () ->
            CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup." + MODID))
                    .icon(() -> new ItemStack(ModContent.WEAVERS_MASK.get()))
                    .displayItems((parameters, output) -> {
                        // Add every item registered in ITEMS to the tab
                        for (DeferredHolder<Item, ? extends Item> entry : ITEMS.getEntries()) {
                            // Iterates ITEMS only, so entries in SHADOW_ITEMS and RelicItems.ITEMS
                            // are left out, and an empty ITEMS would give an empty tab. Each get
                            // here runs when the tab's contents are built, long after
                            // registration, so every holder is already bound.
                            output.accept(entry.get());
                        }
                    })
                    .build());

    /**
     * Targets the skill registry owned by ManasCore, named by its registry key rather than a
     * vanilla Registries constant. Each entry gets the id tensura_minesura:<name>; the
     * human_ambition and star_detective ids rebuilt in the listeners below must match the names
     * used here.
     */
    public static final DeferredRegister<ManasSkill> SKILLS =
            DeferredRegister.create(ResourceLocation.fromNamespaceAndPath("manascore_skill", "skills"), MODID);

    /**
     * Each SKILLS.register below stores a constructor reference; the skill object is built once,
     * when the registry event fires, and the holder returns that same object afterwards. The
     * string is the skill's registry id, so renaming it changes what every id lookup resolves to.
     */
    public static final DeferredHolder<ManasSkill, LinceulBlancSkill> LINCEUL_BLANC =
            SKILLS.register("linceul_blanc", LinceulBlancSkill::new);

    // --- Axolotl Companion ---
    public static final DeferredHolder<ManasSkill, com.daltario.tensura_minesura.ability.skill.extra.axolotlcompanion.AxolotlCompanionSkill> AXOLOTL_COMPANION =
            SKILLS.register("axolotl_companion", com.daltario.tensura_minesura.ability.skill.extra.axolotlcompanion.AxolotlCompanionSkill::new);

    // --- Artisan Echo ---
    public static final DeferredHolder<ManasSkill, ArtisanEchoSkill> ARTISAN_ECHO =
            SKILLS.register("artisan_echo", ArtisanEchoSkill::new);

    // --- Lord of Shadow ---
    public static final DeferredHolder<ManasSkill, LordOfShadowSkill> LORD_OF_SHADOW =
            SKILLS.register("lord_of_shadow", LordOfShadowSkill::new);

    // --- Handicraft ---
    public static final DeferredHolder<ManasSkill, HandicraftSkill> HANDICRAFT =
            SKILLS.register("handicraft", HandicraftSkill::new);

    // --- Solar Synthesis ---
    public static final DeferredHolder<ManasSkill, SolarSynthesisSkill> SOLAR_SYNTHESIS =
            SKILLS.register("solar_synthesis", SolarSynthesisSkill::new);

    // --- Kinetic Battery ---
    public static final DeferredHolder<ManasSkill, KineticBatterySkill> KINETIC_BATTERY =
            SKILLS.register("kinetic_battery", KineticBatterySkill::new);

    // --- Aegis: Body ---
    public static final DeferredHolder<ManasSkill, AegisBodySkill> AEGIS_BODY =
            SKILLS.register("aegis_body", AegisBodySkill::new);

    // --- Aegis: Heart ---
    public static final DeferredHolder<ManasSkill, AegisHeartSkill> AEGIS_HEART =
            SKILLS.register("aegis_heart", AegisHeartSkill::new);

    // --- Aegis: Last Spark ---
    public static final DeferredHolder<ManasSkill, AegisLastSparkSkill> AEGIS_LAST_SPARK =
            SKILLS.register("aegis_last_spark", AegisLastSparkSkill::new);

    // --- Human Ambition ---
    public static final DeferredHolder<ManasSkill, com.daltario.tensura_minesura.ability.skill.intrinsic.humanambition.HumanAmbitionSkill> HUMAN_AMBITION =
            SKILLS.register("human_ambition", com.daltario.tensura_minesura.ability.skill.intrinsic.humanambition.HumanAmbitionSkill::new);

    // --- Elf Mana Flow ---
    public static final DeferredHolder<ManasSkill, com.daltario.tensura_minesura.ability.skill.intrinsic.elfmanaflow.ElfManaFlowSkill> ELF_MANA_FLOW =
            SKILLS.register("elf_mana_flow", com.daltario.tensura_minesura.ability.skill.intrinsic.elfmanaflow.ElfManaFlowSkill::new);

    // --- Dwarf Forgemaster ---
    public static final DeferredHolder<ManasSkill, DwarfForgemasterSkill> DWARF_FORGEMASTER =
            SKILLS.register("dwarf_forgemaster", DwarfForgemasterSkill::new);

    // --- Merfolk Water Blessing ---
    public static final DeferredHolder<ManasSkill, MerfolkWaterBlessingSkill> MERFOLK_WATER_BLESSING =
            SKILLS.register("merfolk_water_blessing", MerfolkWaterBlessingSkill::new);

    // --- Master Artisan ---
    public static final DeferredHolder<ManasSkill, MasterArtisanSkill> MASTER_ARTISAN =
            SKILLS.register("master_artisan", MasterArtisanSkill::new);

    // --- The Boundless Armory ---
    public static final DeferredHolder<ManasSkill, com.daltario.tensura_minesura.ability.skill.unique.masterartisan.TheBoundlessArmorySkill> THE_BOUNDLESS_ARMORY =
            SKILLS.register("the_boundless_armory", com.daltario.tensura_minesura.ability.skill.unique.masterartisan.TheBoundlessArmorySkill::new);

    // --- Holy Peanut's Blessing ---
    public static final DeferredHolder<ManasSkill, HolyPeanutBlessing> HOLY_PEANUT_BLESSING =
            SKILLS.register("holy_peanut_blessing", HolyPeanutBlessing::new);

    // --- Kingdom Conservation ---
    public static final DeferredHolder<ManasSkill, KingdomConservationSkill> KINGDOM_CONSERVATION =
            SKILLS.register("kingdom_conservation", KingdomConservationSkill::new);

    // --- Kingdom Bulwark ---
    public static final DeferredHolder<ManasSkill, KingdomBulwarkSkill> KINGDOM_BULWARK =
            SKILLS.register("kingdom_bulwark", KingdomBulwarkSkill::new);

    // --- Kingdom Abundance ---
    public static final DeferredHolder<ManasSkill, KingdomAbundanceSkill> KINGDOM_ABUNDANCE =
            SKILLS.register("kingdom_abundance", KingdomAbundanceSkill::new);

    // --- Kingdom Conquest ---
    public static final DeferredHolder<ManasSkill, KingdomConquestSkill> KINGDOM_CONQUEST =
            SKILLS.register("kingdom_conquest", KingdomConquestSkill::new);

    // --- Kingdom Agility ---
    public static final DeferredHolder<ManasSkill, KingdomAgilitySkill> KINGDOM_AGILITY =
            SKILLS.register("kingdom_agility", KingdomAgilitySkill::new);

    // --- Star Detective ---
    public static final DeferredHolder<ManasSkill, StarDetectiveSkill> STAR_DETECTIVE =
            SKILLS.register("star_detective", StarDetectiveSkill::new);

    // --- Little Hero ---
    public static final DeferredHolder<ManasSkill, LittleHeroSkill> LITTLE_HERO =
            SKILLS.register("little_hero", LittleHeroSkill::new);

    // --- Greedy Saint ---
    public static final DeferredHolder<ManasSkill, GreedySaintSkill> GREEDY_SAINT =
            SKILLS.register("greedy_saint", GreedySaintSkill::new);

    // --- Will of Stars ---
    public static final DeferredHolder<ManasSkill, WillOfStarsSkill> WILL_OF_STARS =
            SKILLS.register("will_of_stars", WillOfStarsSkill::new);

    // --- Alice ---
    public static final DeferredHolder<ManasSkill, AliceSkill> ALICE =
            SKILLS.register("alice", AliceSkill::new);

    // --- Nephilim ---
    public static final DeferredHolder<ManasSkill, NephilimSkill> NEPHILIM =
            SKILLS.register("nephilim", NephilimSkill::new);

    // --- Seraphim ---
    public static final DeferredHolder<ManasSkill, SeraphimSkill> SERAPHIM =
            SKILLS.register("seraphim", SeraphimSkill::new);

    // --- Mpreg ---
    public static final DeferredHolder<ManasSkill, com.daltario.tensura_minesura.ability.skill.unique.mpreg.MpregSkill> MPREG =
            SKILLS.register("mpreg", com.daltario.tensura_minesura.ability.skill.unique.mpreg.MpregSkill::new);

    // --- Soul Link ---
    public static final DeferredHolder<ManasSkill, SoulLinkSkill> SOUL_LINK =
            SKILLS.register("soul_link", SoulLinkSkill::new);

    // --- Divine Forge ---
    public static final DeferredHolder<ManasSkill, com.daltario.tensura_minesura.ability.skill.unique.divinforge.DivinForgeSkill> DIVINE_FORGE =
            SKILLS.register("divine_forge", com.daltario.tensura_minesura.ability.skill.unique.divinforge.DivinForgeSkill::new);

    /**
     * Register for the three menu types below; the fields are typed as plain Supplier, so callers
     * get the MenuType without DeferredHolder's extra methods.
     */
    public static final DeferredRegister<net.minecraft.world.inventory.MenuType<?>> MENU_TYPES =
            DeferredRegister.create(Registries.MENU, MODID);

    /**
     * The vanilla MenuType constructor takes a factory of container id and inventory only, so the
     * client builds this menu, like FACTION_VAULT_MENU, with no extra data from the server.
     * TRADE_STALL_MENU instead uses IMenuTypeExtension.create, whose factory also receives a byte
     * buffer written by the server when the menu opens.
     */
    public static final java.util.function.Supplier<net.minecraft.world.inventory.MenuType<com.daltario.tensura_minesura.ability.skill.unique.divinforge.DivinForgeMenu>> DIVINE_FORGE_MENU =
            MENU_TYPES.register("divine_forge", () ->
                    new net.minecraft.world.inventory.MenuType<>(
                            com.daltario.tensura_minesura.ability.skill.unique.divinforge.DivinForgeMenu::new,
                            net.minecraft.world.flag.FeatureFlags.VANILLA_SET));

    /** Menu for the {@link TradeStallBlock}. */
    public static final java.util.function.Supplier<net.minecraft.world.inventory.MenuType<com.daltario.tensura_minesura.feature.trading.menu.TradeStallMenu>> TRADE_STALL_MENU =
            MENU_TYPES.register("trade_stall", () -> net.neoforged.neoforge.common.extensions.IMenuTypeExtension.create(
                    com.daltario.tensura_minesura.feature.trading.menu.TradeStallMenu::new));

    /** Faction Vault inventory menu. */
    public static final java.util.function.Supplier<net.minecraft.world.inventory.MenuType<com.daltario.tensura_minesura.feature.faction.menu.FactionVaultMenu>> FACTION_VAULT_MENU =
            MENU_TYPES.register("faction_vault", () ->
                    new net.minecraft.world.inventory.MenuType<>(
                            com.daltario.tensura_minesura.feature.faction.menu.FactionVaultMenu::new,
                            net.minecraft.world.flag.FeatureFlags.VANILLA_SET));

    // --- Entities ---
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, MODID);

    /**
     * A living entity in MobCategory.MISC with a 0.6 by 0.8 block hitbox; clientTrackingRange
     * counts chunks, so clients within 10 chunks receive its updates. Being living, it needs an
     * attribute supplier, which registerEntityAttributes takes from
     * LivingWeaponEntity.createAttributes.
     */
    public static final java.util.function.Supplier<EntityType<LivingWeaponEntity>> LIVING_WEAPON =
            ENTITY_TYPES.register("living_weapon", () ->
                    EntityType.Builder.<LivingWeaponEntity>of(LivingWeaponEntity::new, MobCategory.MISC)
                            .sized(0.6f, 0.8f)
                            .clientTrackingRange(10)
                            .build("living_weapon"));

    /**
     * CREATURE category with a player-sized 0.6 by 1.8 hitbox; its attributes also come from
     * registerEntityAttributes.
     */
    public static final java.util.function.Supplier<EntityType<MpregBabyEntity>> MPREG_BABY =
            ENTITY_TYPES.register("mpreg_baby", () ->
                    EntityType.Builder.<MpregBabyEntity>of(MpregBabyEntity::new, MobCategory.CREATURE)
                            .sized(0.6f, 1.8f)
                            .clientTrackingRange(10)
                            .build("mpreg_baby"));

    /**
     * Hitbox of 6 wide by 12 tall. The 64-chunk tracking range keeps it visible to clients far
     * beyond the 10 used by the other mobs here, and fireImmune spares it fire and lava damage.
     * Its attributes reuse the Tensura greater daemon's builder in registerEntityAttributes, and
     * its onOutgoingDamage is hooked onto the game bus at the end of init.
     */
    public static final java.util.function.Supplier<EntityType<RaidGreaterDaemonEntity>> RAID_GREATER_DAEMON =
            ENTITY_TYPES.register("raid_greater_daemon", () ->
                    EntityType.Builder.<RaidGreaterDaemonEntity>of(RaidGreaterDaemonEntity::new, MobCategory.MONSTER)
                            .sized(6.0f, 12.0f)
                            .clientTrackingRange(64)
                            .fireImmune()
                            .build("raid_greater_daemon"));

    /** Projectile of a thrown Mpreg egg. */
    public static final java.util.function.Supplier<EntityType<com.daltario.tensura_minesura.ability.skill.unique.mpreg.MpregEggProjectile>> MPREG_EGG_PROJECTILE =
            ENTITY_TYPES.register("mpreg_egg", () ->
                    EntityType.Builder.<com.daltario.tensura_minesura.ability.skill.unique.mpreg.MpregEggProjectile>of(
                                    com.daltario.tensura_minesura.ability.skill.unique.mpreg.MpregEggProjectile::new,
                                    MobCategory.MISC)
                            .sized(0.25f, 0.25f)
                            .clientTrackingRange(4)
                            .updateInterval(10)
                            .build("mpreg_egg"));

    /**
     * Stacks up to 99, the largest size the item stack component allows. Its thrown form is
     * MPREG_EGG_PROJECTILE, a 0.25-block entity tracked within 4 chunks and re-synced every 10
     * ticks.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<com.daltario.tensura_minesura.ability.skill.unique.mpreg.MpregEggItem> MPREG_EGG =
            ITEMS.registerItem("mpreg_egg", props ->
                    new com.daltario.tensura_minesura.ability.skill.unique.mpreg.MpregEggItem(props.stacksTo(99)));

    // --- Items (non-Tensura custom) ---
    public static final DeferredHolder<Item, BountyBookItem> BOUNTY_BOOK =
            ITEMS.register("bounty_book", BountyBookItem::new);

    public static final DeferredItem<KhorunsEmberItem> KHORUNS_EMBER =
            ITEMS.registerItem("khoruns_ember", p -> new KhorunsEmberItem(p.stacksTo(16)));

    // --- Race shard items ---
    public static final DeferredItem<TheCurseItem> THE_CURSE =
            ITEMS.registerItem("the_curse", p -> new TheCurseItem(p.stacksTo(1)));

    /**
     * CURSED_FLESH and KHORUNS_EMBER stack to 16, while the other race shard items stack to 1, so
     * each copy of those takes its own slot.
     */
    public static final DeferredItem<CursedFleshItem> CURSED_FLESH =
            ITEMS.registerItem("cursed_flesh", p -> new CursedFleshItem(p.stacksTo(16)));

    /**
     * The curse, soul, construct heart, hollow mask, chimeric cell and nightmare items each have a
     * loot modifier codec registered under the same path further down; a global loot modifier only
     * runs when a data pack entry names its type.
     */
    public static final DeferredItem<TheSoulItem> THE_SOUL =
            ITEMS.registerItem("the_soul", p -> new TheSoulItem(p.stacksTo(1)));

    public static final DeferredItem<ConstructHeartItem> CONSTRUCT_HEART =
            ITEMS.registerItem("construct_heart", p -> new ConstructHeartItem(p.stacksTo(1)));

    public static final DeferredItem<HollowMaskItem> HOLLOW_MASK =
            ITEMS.registerItem("hollow_mask", p -> new HollowMaskItem(p.stacksTo(1)));

    public static final DeferredItem<ChimericCellItem> CHIMERIC_CELL =
            ITEMS.registerItem("chimeric_cell", p -> new ChimericCellItem(p.stacksTo(1)));

    public static final DeferredItem<TheNightmareItem> THE_NIGHTMARE =
            ITEMS.registerItem("the_nightmare", p -> new TheNightmareItem(p.stacksTo(1)));

    /**
     * The HELMET durability multiplier is 11, so getDurability(20) gives 220 uses. The item
     * receives WEAVERS_MASK_MATERIAL as a holder and also serves as the MAIN_TAB icon.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<com.daltario.tensura_minesura.ability.skill.unique.weaver.WeaversMaskItem> WEAVERS_MASK =
            ITEMS.registerItem("weavers_mask", p -> new com.daltario.tensura_minesura.ability.skill.unique.weaver.WeaversMaskItem(
                    WEAVERS_MASK_MATERIAL, ArmorItem.Type.HELMET,
                    p.durability(ArmorItem.Type.HELMET.getDurability(20)).stacksTo(1)
            ));

    /**
     * @see com.daltario.tensura_minesura.feature.trading.MerchantLicenseItem
     */
    public static final DeferredItem<MerchantLicenseItem> MERCHANT_LICENSE =
            ITEMS.registerItem("merchant_license",
                    p -> new MerchantLicenseItem(p.stacksTo(1)));

    /**
     * @see com.daltario.tensura_minesura.feature.trading.OverseerSealItem
     */
    public static final DeferredItem<OverseerSealItem> OVERSEER_SEAL =
            ITEMS.registerItem("overseer_seal",
                    p -> new OverseerSealItem(p.stacksTo(1)));

    /**
     * @see com.daltario.tensura_minesura.feature.trading.ThiefsToolItem
     */
    public static final DeferredItem<ThiefsToolItem> THIEFS_TOOL =
            ITEMS.registerItem("thiefs_tool",
                    p -> new ThiefsToolItem(p.stacksTo(1).durability(16)));

    /**
     * @see com.daltario.tensura_minesura.feature.faction.FactionCharterItem
     */
    public static final DeferredItem<com.daltario.tensura_minesura.feature.faction.FactionCharterItem> FACTION_CHARTER =
            ITEMS.registerItem("faction_charter",
                    p -> new com.daltario.tensura_minesura.feature.faction.FactionCharterItem(p.stacksTo(1)));

    /**
     * @see com.daltario.tensura_minesura.feature.trading.TradeStallBlock
     */
    public static final DeferredBlock<TradeStallBlock> TRADE_STALL =
            BLOCKS.register("trade_stall",
                    () -> new TradeStallBlock(BlockBehaviour.Properties.of().strength(2.5f)));

    /**
     * Calls TRADE_STALL.get inside the item factory; NeoForge fires block registration before item
     * registration, so the block is bound by then. The item shares the block's id, trade_stall.
     */
    public static final DeferredItem<BlockItem> TRADE_STALL_ITEM =
            ITEMS.registerItem("trade_stall", p -> new BlockItem(TRADE_STALL.get(), p));

    /**
     * @see com.daltario.tensura_minesura.feature.trading.TradeStallBlockEntity
     */
    public static final java.util.function.Supplier<BlockEntityType<TradeStallBlockEntity>> TRADE_STALL_BE =
            BLOCK_ENTITIES.register("trade_stall",
                    () -> BlockEntityType.Builder.of(TradeStallBlockEntity::new, TRADE_STALL.get()).build(null));

    /**
     * @see com.daltario.tensura_minesura.feature.trading.DisplayCaseBlock
     */
    public static final DeferredBlock<com.daltario.tensura_minesura.feature.trading.DisplayCaseBlock> DISPLAY_CASE =
            BLOCKS.register("display_case",
                    () -> new com.daltario.tensura_minesura.feature.trading.DisplayCaseBlock(
                            BlockBehaviour.Properties.of().strength(1.5f).noOcclusion()));

    /**
     * Same pattern as TRADE_STALL_ITEM. The block's noOcclusion keeps it from hiding the faces of
     * neighbouring blocks, so they still render behind it.
     */
    public static final DeferredItem<BlockItem> DISPLAY_CASE_ITEM =
            ITEMS.registerItem("display_case", p -> new BlockItem(DISPLAY_CASE.get(), p));

    /**
     * The valid-block set holds only DISPLAY_CASE, so this block entity type is accepted only on
     * that block; build(null) supplies no data-fixer type.
     */
    public static final java.util.function.Supplier<BlockEntityType<com.daltario.tensura_minesura.feature.trading.DisplayCaseBlockEntity>> DISPLAY_CASE_BE =
            BLOCK_ENTITIES.register("display_case",
                    () -> BlockEntityType.Builder.of(com.daltario.tensura_minesura.feature.trading.DisplayCaseBlockEntity::new,
                            DISPLAY_CASE.get()).build(null));

    /**
     * Falls like vanilla sand when unsupported; the ColorRGBA is the dust particle color shown
     * under it before it falls. Strength 0.5 and the sand sound mirror vanilla sand.
     */
    public static final DeferredBlock<ColoredFallingBlock> WHITE_SAND =
            BLOCKS.register("white_sand", () -> new ColoredFallingBlock(new ColorRGBA(0xFFFAFAF5),
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.SAND).strength(0.5f).sound(SoundType.SAND)));

    public static final DeferredItem<BlockItem> WHITE_SAND_ITEM =
            ITEMS.registerItem("white_sand", p -> new BlockItem(WHITE_SAND.get(), p));

    /**
     * A plain block with vanilla sandstone's 0.8 strength and the stone sound; unlike WHITE_SAND
     * it does not fall.
     */
    public static final DeferredBlock<Block> WHITE_SANDSTONE =
            BLOCKS.register("white_sandstone", () -> new Block(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.SAND).strength(0.8f).sound(SoundType.STONE)));

    /**
     * Together with WHITE_SAND_ITEM this gives both white sand blocks an entry in ITEMS, and so a
     * place in MAIN_TAB.
     */
    public static final DeferredItem<BlockItem> WHITE_SANDSTONE_ITEM =
            ITEMS.registerItem("white_sandstone", p -> new BlockItem(WHITE_SANDSTONE.get(), p));

    // --- Intrinsic Skills ---

    public static final DeferredHolder<ManasSkill, CursedIntrinsicSkill> CURSED_INTRINSIC =
            SKILLS.register("cursed_intrinsic", CursedIntrinsicSkill::new);

    /**
     * Intrinsic skills go into the same SKILLS register as the unique and extra ones above; the
     * type each reports through Skill.getType, not this grouping, decides how the unlock and
     * evidence listeners treat it.
     */
    public static final DeferredHolder<ManasSkill, com.daltario.tensura_minesura.ability.skill.intrinsic.cursed.BlessedOneSkill> BLESSED_ONE =
            SKILLS.register("blessed_one", com.daltario.tensura_minesura.ability.skill.intrinsic.cursed.BlessedOneSkill::new);

    // --- Construct Intrinsic Skill ---
    public static final DeferredHolder<ManasSkill, ConstructSkill> CONSTRUCT_INTRINSIC =
            SKILLS.register("construct_intrinsic", ConstructSkill::new);

    // --- Faceless / Hollow Mimic Intrinsic ---
    public static final DeferredHolder<ManasSkill, com.daltario.tensura_minesura.ability.skill.intrinsic.mimicry.MimicrySkill> MIMICRY =
            SKILLS.register("mimicry", com.daltario.tensura_minesura.ability.skill.intrinsic.mimicry.MimicrySkill::new);

    // --- Chimera Intrinsic Skill ---
    public static final DeferredHolder<ManasSkill, com.daltario.tensura_minesura.ability.skill.intrinsic.chimera.ChimeraSkill> CHIMERIC_FORM =
            SKILLS.register("chimeric_form", com.daltario.tensura_minesura.ability.skill.intrinsic.chimera.ChimeraSkill::new);

    // --- Nightmare Spell ---
    public static final DeferredHolder<ManasSkill, com.daltario.tensura_minesura.ability.skill.intrinsic.nightmare.NightmareSpellSkill> NIGHTMARE_SPELL =
            SKILLS.register("nightmare_spell", com.daltario.tensura_minesura.ability.skill.intrinsic.nightmare.NightmareSpellSkill::new);

    // --- Goblin Greed Intrinsic Skill ---
    public static final DeferredHolder<ManasSkill, com.daltario.tensura_minesura.ability.skill.intrinsic.goblingreed.GoblinGreedSkill> GOBLIN_GREED =
            SKILLS.register("goblin_greed", com.daltario.tensura_minesura.ability.skill.intrinsic.goblingreed.GoblinGreedSkill::new);

    // --- Elemental Resonance Intrinsic Skill ---
    public static final DeferredHolder<ManasSkill, ElementalResonanceSkill> ELEMENTAL_RESONANCE =
            SKILLS.register("elemental_resonance", ElementalResonanceSkill::new);

    // --- Draconic Awakening Intrinsic Skill ---
    public static final DeferredHolder<ManasSkill, DraconicAwakeningSkill> DRACONIC_AWAKENING =
            SKILLS.register("draconic_awakening", DraconicAwakeningSkill::new);

    // --- Blood Frenzy Intrinsic Skill ---
    public static final DeferredHolder<ManasSkill, BloodFrenzySkill> BLOOD_FRENZY =
            SKILLS.register("blood_frenzy", BloodFrenzySkill::new);

    /**
     * Its state is read through the Feast helper when the server answers RequestFeastUpdatePayload
     * in registerPayloadHandlers.
     */
    public static final DeferredHolder<ManasSkill, FeastSkill> FEAST =
            SKILLS.register("feast", FeastSkill::new);

    // --- Mask of the Weaver ---
    public static final DeferredHolder<ManasSkill, com.daltario.tensura_minesura.ability.skill.unique.weaver.MaskOfTheWeaverSkill> MASK_OF_THE_WEAVER =
            SKILLS.register("mask_of_the_weaver",
                    com.daltario.tensura_minesura.ability.skill.unique.weaver.MaskOfTheWeaverSkill::new);

    // --- Loot Modifier Serializers ---
    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT_MODIFIER_SERIALIZERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, MODID);

    /**
     * Registers the codec that decodes global loot modifiers of type tensura_minesura:the_curse.
     * The five registrations below follow the same pattern, one per race shard item, each using
     * the CODEC field of its modifier class.
     */
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<TheCurseLootModifier>> THE_CURSE_LOOT_MODIFIER =
            LOOT_MODIFIER_SERIALIZERS.register("the_curse", () -> TheCurseLootModifier.CODEC);

    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<com.daltario.tensura_minesura.race.soul.TheSoulLootModifier>> THE_SOUL_LOOT_MODIFIER =
            LOOT_MODIFIER_SERIALIZERS.register("the_soul",
                    () -> com.daltario.tensura_minesura.race.soul.TheSoulLootModifier.CODEC);

    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<com.daltario.tensura_minesura.race.construct.ConstructHeartLootModifier>> CONSTRUCT_HEART_LOOT_MODIFIER =
            LOOT_MODIFIER_SERIALIZERS.register("construct_heart",
                    () -> com.daltario.tensura_minesura.race.construct.ConstructHeartLootModifier.CODEC);

    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<com.daltario.tensura_minesura.race.faceless.HollowMaskLootModifier>> HOLLOW_MASK_LOOT_MODIFIER =
            LOOT_MODIFIER_SERIALIZERS.register("hollow_mask",
                    () -> com.daltario.tensura_minesura.race.faceless.HollowMaskLootModifier.CODEC);

    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<com.daltario.tensura_minesura.race.chimera.ChimericCellLootModifier>> CHIMERIC_CELL_LOOT_MODIFIER =
            LOOT_MODIFIER_SERIALIZERS.register("chimeric_cell",
                    () -> com.daltario.tensura_minesura.race.chimera.ChimericCellLootModifier.CODEC);

    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<com.daltario.tensura_minesura.race.nightmare.TheNightmareLootModifier>> THE_NIGHTMARE_LOOT_MODIFIER =
            LOOT_MODIFIER_SERIALIZERS.register("the_nightmare",
                    () -> com.daltario.tensura_minesura.race.nightmare.TheNightmareLootModifier.CODEC);

    // --- Races ---
    public static final DeferredRegister<ManasRace> RACES =
            DeferredRegister.create(ResourceLocation.fromNamespaceAndPath("manascore_race", "races"), MODID);

    /**
     * Races go into ManasCore's race registry, named by its key like SKILLS; each id here becomes
     * tensura_minesura:<name>.
     */
    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.anvilborn.AnvilbornRaces.ForgebornDwarf> FORGEBORN_DWARF =
            RACES.register("forgeborn_dwarf",
                    com.daltario.tensura_minesura.race.anvilborn.AnvilbornRaces.ForgebornDwarf::new);

    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.anvilborn.AnvilbornRaces.AnvilbornDwarf> ANVILBORN_DWARF =
            RACES.register("anvilborn_dwarf",
                    com.daltario.tensura_minesura.race.anvilborn.AnvilbornRaces.AnvilbornDwarf::new);

    // --- Cursed Branch Races ---
    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.cursed.CursedRaces.CursedRace> CURSED_RACE =
            RACES.register("cursed_race",
                    com.daltario.tensura_minesura.race.cursed.CursedRaces.CursedRace::new);

    /**
     * The eight circle_ races are registered as separate entries beside cursed_race and
     * blessed_race, each built by its own nested class of CursedRaces.
     */
    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.cursed.CursedRaces.Lust> CIRCLE_LUST =
            RACES.register("circle_lust",
                    com.daltario.tensura_minesura.race.cursed.CursedRaces.Lust::new);

    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.cursed.CursedRaces.Gluttony> CIRCLE_GLUTTONY =
            RACES.register("circle_gluttony",
                    com.daltario.tensura_minesura.race.cursed.CursedRaces.Gluttony::new);

    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.cursed.CursedRaces.Greed> CIRCLE_GREED =
            RACES.register("circle_greed",
                    com.daltario.tensura_minesura.race.cursed.CursedRaces.Greed::new);

    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.cursed.CursedRaces.Wrath> CIRCLE_WRATH =
            RACES.register("circle_wrath",
                    com.daltario.tensura_minesura.race.cursed.CursedRaces.Wrath::new);

    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.cursed.CursedRaces.Heresy> CIRCLE_HERESY =
            RACES.register("circle_heresy",
                    com.daltario.tensura_minesura.race.cursed.CursedRaces.Heresy::new);

    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.cursed.CursedRaces.Violence> CIRCLE_VIOLENCE =
            RACES.register("circle_violence",
                    com.daltario.tensura_minesura.race.cursed.CursedRaces.Violence::new);

    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.cursed.CursedRaces.Fraud> CIRCLE_FRAUD =
            RACES.register("circle_fraud",
                    com.daltario.tensura_minesura.race.cursed.CursedRaces.Fraud::new);

    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.cursed.CursedRaces.Treachery> CIRCLE_TREACHERY =
            RACES.register("circle_treachery",
                    com.daltario.tensura_minesura.race.cursed.CursedRaces.Treachery::new);

    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.cursed.CursedRaces.BlessedRace> BLESSED_RACE =
            RACES.register("blessed_race",
                    com.daltario.tensura_minesura.race.cursed.CursedRaces.BlessedRace::new);

    // --- Soul Branch Races ---
    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.soul.SoulRaces.LesserSoul> LESSER_SOUL =
            RACES.register("lesser_soul",
                    com.daltario.tensura_minesura.race.soul.SoulRaces.LesserSoul::new);

    /**
     * The soul branch registers five races, LESSER_SOUL through DIVINE_SOUL, all built by nested
     * classes of SoulRaces.
     */
    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.soul.SoulRaces.MediumSoul> MEDIUM_SOUL =
            RACES.register("medium_soul",
                    com.daltario.tensura_minesura.race.soul.SoulRaces.MediumSoul::new);

    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.soul.SoulRaces.GreaterSoul> GREATER_SOUL =
            RACES.register("greater_soul",
                    com.daltario.tensura_minesura.race.soul.SoulRaces.GreaterSoul::new);

    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.soul.SoulRaces.KingSoul> KING_SOUL =
            RACES.register("king_soul",
                    com.daltario.tensura_minesura.race.soul.SoulRaces.KingSoul::new);

    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.soul.SoulRaces.DivineSoul> DIVINE_SOUL =
            RACES.register("divine_soul",
                    com.daltario.tensura_minesura.race.soul.SoulRaces.DivineSoul::new);

    // --- Living Construct Branch Races ---
    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.construct.LivingConstructRaces.LivingConstruct> LIVING_CONSTRUCT =
            RACES.register("living_construct",
                    com.daltario.tensura_minesura.race.construct.LivingConstructRaces.LivingConstruct::new);

    // --- Majin Branch Races ---
    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.majin.MajinRaces.JiangshiRace> JIANGSHI_RACE =
            RACES.register("jiangshi",
                    com.daltario.tensura_minesura.race.majin.MajinRaces.JiangshiRace::new);
    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.majin.MajinRaces.AoyinRace> AOYIN_RACE =
            RACES.register("aoyin",
                    com.daltario.tensura_minesura.race.majin.MajinRaces.AoyinRace::new);
    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.majin.MajinRaces.WendigoRace> WENDIGO_RACE =
            RACES.register("wendigo",
                    com.daltario.tensura_minesura.race.majin.MajinRaces.WendigoRace::new);
    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.majin.MajinRaces.WechugeRace> WECHUGE_RACE =
            RACES.register("wechuge",
                    com.daltario.tensura_minesura.race.majin.MajinRaces.WechugeRace::new);

    // --- Advanced Construct Races ---
    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.construct.LivingConstructRaces.AdvancedConstruct> ADVANCED_CONSTRUCT =
            RACES.register("advanced_construct",
                    com.daltario.tensura_minesura.race.construct.LivingConstructRaces.AdvancedConstruct::new);

    /**
     * ADVANCED_CONSTRUCT, PERFECT_CONSTRUCT and DIVINE_CONSTRUCT come from the same
     * LivingConstructRaces class as LIVING_CONSTRUCT, even though they are registered further
     * down.
     */
    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.construct.LivingConstructRaces.PerfectConstruct> PERFECT_CONSTRUCT =
            RACES.register("perfect_construct",
                    com.daltario.tensura_minesura.race.construct.LivingConstructRaces.PerfectConstruct::new);

    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.construct.LivingConstructRaces.DivineConstruct> DIVINE_CONSTRUCT =
            RACES.register("divine_construct",
                    com.daltario.tensura_minesura.race.construct.LivingConstructRaces.DivineConstruct::new);

    // --- Faceless Branch Races ---
    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.faceless.FacelessRaces.HollowMimic> HOLLOW_MIMIC =
            RACES.register("hollow_mimic",
                    com.daltario.tensura_minesura.race.faceless.FacelessRaces.HollowMimic::new);

    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.faceless.FacelessRaces.FacelessStalker> FACELESS_STALKER =
            RACES.register("faceless_stalker",
                    com.daltario.tensura_minesura.race.faceless.FacelessRaces.FacelessStalker::new);

    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.faceless.FacelessRaces.PerfectDoppelganger> PERFECT_DOPPELGANGER =
            RACES.register("perfect_doppelganger",
                    com.daltario.tensura_minesura.race.faceless.FacelessRaces.PerfectDoppelganger::new);

    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.faceless.FacelessRaces.ThousandthFace> THOUSANDTH_FACE =
            RACES.register("thousandth_face",
                    com.daltario.tensura_minesura.race.faceless.FacelessRaces.ThousandthFace::new);

    // --- Chimera Branch Races ---
    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.chimera.ChimeraRaces.LarvalChimera> LARVAL_CHIMERA =
            RACES.register("chimera_larva",
                    com.daltario.tensura_minesura.race.chimera.ChimeraRaces.LarvalChimera::new);

    /**
     * Chimera ids put the branch first, so LESSER_CHIMERA is registered as chimera_lesser; code
     * that looks a race up by id must use the string, not the field name.
     */
    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.chimera.ChimeraRaces.LesserChimera> LESSER_CHIMERA =
            RACES.register("chimera_lesser",
                    com.daltario.tensura_minesura.race.chimera.ChimeraRaces.LesserChimera::new);

    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.chimera.ChimeraRaces.GreaterChimera> GREATER_CHIMERA =
            RACES.register("chimera_greater",
                    com.daltario.tensura_minesura.race.chimera.ChimeraRaces.GreaterChimera::new);

    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.chimera.ChimeraRaces.ApexChimera> APEX_CHIMERA =
            RACES.register("chimera_apex",
                    com.daltario.tensura_minesura.race.chimera.ChimeraRaces.ApexChimera::new);

    // --- Nightmare Branch Races ---
    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.nightmare.NightmareRaces.Sleeper> SLEEPER =
            RACES.register("nightmare_sleeper",
                    com.daltario.tensura_minesura.race.nightmare.NightmareRaces.Sleeper::new);

    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.nightmare.NightmareRaces.Awakened> AWAKENED =
            RACES.register("nightmare_awakened",
                    com.daltario.tensura_minesura.race.nightmare.NightmareRaces.Awakened::new);

    /**
     * MASTER_AWAKENED is registered as nightmare_master and SAINT as nightmare_saint; the registry
     * knows these races only by those ids.
     */
    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.nightmare.NightmareRaces.Master> MASTER_AWAKENED =
            RACES.register("nightmare_master",
                    com.daltario.tensura_minesura.race.nightmare.NightmareRaces.Master::new);

    public static final DeferredHolder<ManasRace, com.daltario.tensura_minesura.race.nightmare.NightmareRaces.Saint> SAINT =
            RACES.register("nightmare_saint",
                    com.daltario.tensura_minesura.race.nightmare.NightmareRaces.Saint::new);

    // ------------------------------------------------------------------
    // Custom GameRules
    // ------------------------------------------------------------------

    /** Default = {@code false}; when true, this mod's Extra and Common skills cannot be unlocked. */
    public static final net.minecraft.world.level.GameRules.Key<net.minecraft.world.level.GameRules.BooleanValue>
            DISABLE_NATURAL_SKILL_GAIN = net.minecraft.world.level.GameRules.register(
                    "disableNaturalSkillGain",
                    net.minecraft.world.level.GameRules.Category.MISC,
                    net.minecraft.world.level.GameRules.BooleanValue.create(false));

    /** Default = {@code 100} — cap for Unique Skills. */
    public static final net.minecraft.world.level.GameRules.Key<net.minecraft.world.level.GameRules.IntegerValue>
            UNIQUE_SKILL_CAP = net.minecraft.world.level.GameRules.register(
                    "uniqueSkillCap",
                    net.minecraft.world.level.GameRules.Category.MISC,
                    net.minecraft.world.level.GameRules.IntegerValue.create(100));

    // ------------------------------------------------------------------
    // Registration
    // ------------------------------------------------------------------

    private ModContent() {}

    /**
     * Attaches every register to modBus and subscribes listeners; it has to run during mod
     * construction, before the registry events fire, or the registers would miss them. The order
     * of the register calls does not matter, because NeoForge fires the registry events in its own
     * fixed order.
     */
    public static void init(IEventBus modBus, ModContainer modContainer) {
        // This instance is the target of the four mod-bus method references below and, through
        // EVENT_BUS.register near the end, of onServerStarting.
        ModContent registry = new ModContent();

        // Blocks / Items / BlockEntities / Shadow / Tabs / Skills / Races / Entities / LootModifiers
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        SHADOW_ITEMS.register(modBus);
        // RelicItems owns a separate item register; it is attached here, but its items are not in
        // ITEMS, so the MAIN_TAB loop does not add them.
        RelicItems.ITEMS.register(modBus);
        CREATIVE_MODE_TABS.register(modBus);
        SKILLS.register(modBus);
        ARMOR_MATERIALS.register(modBus);
        RACES.register(modBus);
        MENU_TYPES.register(modBus);
        ENTITY_TYPES.register(modBus);
        // addListener takes the event type from the parameter of registerEntityAttributes; without
        // it the three living entity types here would have no attribute supplier.
        modBus.addListener(registry::registerEntityAttributes);
        LOOT_MODIFIER_SERIALIZERS.register(modBus);

        // Lifecycle and packet registration
        modBus.addListener(registry::commonSetup);
        modBus.addListener(registry::addCreative);
        // A payload type is accepted only if it is registered in this event, so every new packet
        // needs an entry in registerPayloadHandlers.
        modBus.addListener(registry::registerPayloadHandlers);

        // Event buses
        NeoForge.EVENT_BUS.register(new HolyPeanutChatListener());
        // register with an instance subscribes that object's non-static @SubscribeEvent methods.
        // Each object here is created once, so any fields it keeps are shared by every event that
        // reaches it; command classes are registered the same way as event handlers.
        NeoForge.EVENT_BUS.register(new KingdomChatListener());
        NeoForge.EVENT_BUS.register(new CursedRaceEvents());
        NeoForge.EVENT_BUS.register(new NineCirclesEvents());
        NeoForge.EVENT_BUS.register(new RaceOfferCommand());
        NeoForge.EVENT_BUS.register(new ConstructEvents());
        NeoForge.EVENT_BUS.register(new ChantAnnulmentNerfEvents());
        NeoForge.EVENT_BUS.register(new AntihealEvents());
        NeoForge.EVENT_BUS.register(new EngravingNerfEvents());
        NeoForge.EVENT_BUS.register(new MimicryEvents());
        NeoForge.EVENT_BUS.register(new ChimeraEvents());
        NeoForge.EVENT_BUS.register(new NightmareEvents());
        NeoForge.EVENT_BUS.register(new WeaverMaskEvents());
        NeoForge.EVENT_BUS.register(new MajinRaceEvents());
        NeoForge.EVENT_BUS.register(new DwarfIntrinsicEvents());
        NeoForge.EVENT_BUS.register(new KingdomEvents());
        NeoForge.EVENT_BUS.register(
                new com.daltario.tensura_minesura.ability.skill.intrinsic.humanambition.HumanAmbitionEvents());
        NeoForge.EVENT_BUS.register(
                new com.daltario.tensura_minesura.ability.skill.intrinsic.humanambition.HumanAmbitionEvolutionEvents());
        NeoForge.EVENT_BUS.register(new SolarSynthesisEvents());
        NeoForge.EVENT_BUS.register(new HandicraftEvents());
        NeoForge.EVENT_BUS.register(new KineticBatteryEvents());
        NeoForge.EVENT_BUS.register(new AxolotlCompanionEvents());
        NeoForge.EVENT_BUS.register(new AegisEvents());
        NeoForge.EVENT_BUS.register(new LordOfShadowEvents());
        NeoForge.EVENT_BUS.register(new CryofulgurEvents());
        NeoForge.EVENT_BUS.register(new MyrddinEvents());
        NeoForge.EVENT_BUS.register(new WonderBornHandler());
        // A static setup call instead of an instance registration; what it subscribes is decided
        // inside HelheimHandler.
        HelheimHandler.init();
        NeoForge.EVENT_BUS.register(new DuelEvents());
        NeoForge.EVENT_BUS.register(
                new com.daltario.tensura_minesura.ability.skill.unique.masterartisan.DomainOfBladesEvents());
        NeoForge.EVENT_BUS.register(new DuelCommand());
        NeoForge.EVENT_BUS.register(new RelicCommand());
        NeoForge.EVENT_BUS.register(new ArmorSetEngravingsEvents());
        NeoForge.EVENT_BUS.register(new ArmorSetEngravingTooltipClient());
        NeoForge.EVENT_BUS.register(new RelicEvents());
        NeoForge.EVENT_BUS.register(new UtilityRelicEvents());
        NeoForge.EVENT_BUS.register(new LegendaryRelicEvents());
        NeoForge.EVENT_BUS.register(new LinceulBlancEvents());
        NeoForge.EVENT_BUS.register(new ElementalResonanceEvents());
        NeoForge.EVENT_BUS.register(new DraconicAwakeningEvents());
        NeoForge.EVENT_BUS.register(new BloodFrenzyEvents());
        NeoForge.EVENT_BUS.register(new DivineElementalBodyEvents());
        NeoForge.EVENT_BUS.register(new ArtisanEchoEvents());
        NeoForge.EVENT_BUS.register(new GreedySaintEvents());
        NeoForge.EVENT_BUS.register(new NephilimEvents());
        NeoForge.EVENT_BUS.register(new SeraphimEvents());
        NeoForge.EVENT_BUS.register(new BerserkerEvents());
        NeoForge.EVENT_BUS.register(new AliceEvents());
        NeoForge.EVENT_BUS.register(new SoulLinkEvents());
        // The unique-skill cap this command class manages is enforced by the third UNLOCK_SKILL
        // listener in registerSoulResistanceBlockListener, which calls its getEffectiveCap and
        // countUnique.
        NeoForge.EVENT_BUS.register(new UniqueSkillCapCommand());
        NeoForge.EVENT_BUS.register(new EpGainCommand());
        NeoForge.EVENT_BUS.register(new MobEpCommand());
        NeoForge.EVENT_BUS.register(new MobEpApplyEvents());
        NeoForge.EVENT_BUS.register(new EpCapCommand());
        NeoForge.EVENT_BUS.register(new EpCapEvents());
        NeoForge.EVENT_BUS.register(new WeaponExistenceCommand());
        NeoForge.EVENT_BUS.register(new EpDamageReductionCommand());
        NeoForge.EVENT_BUS.register(new EpDamageReductionEvents());
        NeoForge.EVENT_BUS.register(
                new RandomJoinSpawnAwaitEvents());
        NeoForge.EVENT_BUS.register(
                new RaceSpawnEvents());
        NeoForge.EVENT_BUS.register(
                new RaceSpawnCommand());
        NeoForge.EVENT_BUS.register(
                new com.daltario.tensura_minesura.ability.skill.common.flightexhaustion.FlightExhaustionCommand());
        NeoForge.EVENT_BUS.register(
                new FactionAdminCommand());
        NeoForge.EVENT_BUS.register(
                new com.daltario.tensura_minesura.ability.skill.unique.mpreg.MpregEvents());
        NeoForge.EVENT_BUS.register(
                new com.daltario.tensura_minesura.ability.skill.unique.mpreg.MpregConsentCommand());
        NeoForge.EVENT_BUS.register(new ReputationCommand());
        NeoForge.EVENT_BUS.register(new ShopsCommand());
        NeoForge.EVENT_BUS.register(new TradeConfirmCommand());
        // A lambda listener whose event type comes from its parameter. PlayerTickEvent.Post fires
        // for each player after every tick on both sides; the ServerPlayer check keeps it on the
        // server, and tickCount % 20 == 0 calls PendingDelivery.tick once every 20 ticks per
        // player, at tickCount 40 and 60 but not 41. Players with different counters are handled
        // on different ticks.
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.tick.PlayerTickEvent.Post e) -> {
            if (e.getEntity() instanceof ServerPlayer sp && sp.tickCount % 20 == 0)
                com.daltario.tensura_minesura.feature.trading.PendingDelivery.tick(sp); // queued deliveries arrive
        });
        NeoForge.EVENT_BUS.register(new BountyEvents());
        NeoForge.EVENT_BUS.register(new BountyCommands());
        // Subscribes onServerStarting, the only @SubscribeEvent method on this class; the private
        // listeners were already added to the mod bus by method reference and carry no annotation.
        NeoForge.EVENT_BUS.register(registry);
        NeoForge.EVENT_BUS.register(
                new com.daltario.tensura_minesura.feature.raidboss.RaidBossCommand());
        net.neoforged.bus.api.IEventBus eventBus = net.neoforged.neoforge.common.NeoForge.EVENT_BUS;
        // A static method reference: addListener infers the event type from the parameter of
        // onOutgoingDamage, which then runs for every event of that type posted on the game bus.
        eventBus.addListener(com.daltario.tensura_minesura.feature.raidboss.RaidGreaterDaemonEntity::onOutgoingDamage);

        // The COMMON config is loaded before common setup, which is why commonSetup can call get
        // on LOG_DIRT_BLOCK and the magic number values.
        modContainer.registerConfig(ModConfig.Type.COMMON, CommonConfig.SPEC);
    }

    /**
     * Every living entity type needs an attribute supplier before it can spawn; this event is
     * where NeoForge collects them, one put per type.
     */
    private void registerEntityAttributes(net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent event) {
        event.put(LIVING_WEAPON.get(), LivingWeaponEntity.createAttributes().build());
        event.put(MPREG_BABY.get(), MpregBabyEntity.createAttributes().build());
        // Starts from the Tensura greater daemon's attribute builder, then sets armor toughness to
        // 0 and scale to 1; the builder stores values by attribute, so these replace any values
        // the base builder already gave those two.
        event.put(RAID_GREATER_DAEMON.get(),
                io.github.manasmods.tensura.entity.monster.GreaterDaemonEntity.setAttributes()
                        .add(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR_TOUGHNESS, 0.0D)
                        .add(net.minecraft.world.entity.ai.attributes.Attributes.SCALE, 1.0D)
                        .build());
    }

    // ------------------------------------------------------------------
    // Event handlers
    // ------------------------------------------------------------------

    private void commonSetup(FMLCommonSetupEvent event) {
        // FMLCommonSetupEvent may run alongside other mods' setup off the main thread; the two
        // enqueueWork calls that follow defer the game rule and Curios setup to the main thread
        // once that parallel phase ends.
        LOGGER.info("HELLO FROM COMMON SETUP");

        // Register Mpreg GameRules
        event.enqueueWork(com.daltario.tensura_minesura.ability.skill.unique.mpreg.MpregGameRules::register);

        // Register Relic Curios setup on the main thread
        event.enqueueWork(com.daltario.tensura_minesura.feature.relic.RelicCuriosSetup::registerAll);

        // Diagnostic logging controlled by the common config; it changes no game state.
        if (CommonConfig.LOG_DIRT_BLOCK.get()) {
            LOGGER.info("DIRT BLOCK >> {}", BuiltInRegistries.BLOCK.getKey(Blocks.DIRT));
        }
        // Logs the configured introduction text followed directly by the number, with no separator
        // between them.
        LOGGER.info("{}{}", CommonConfig.MAGIC_NUMBER_INTRODUCTION.get(), CommonConfig.MAGIC_NUMBER.get());

        // ----------------------------------------------------------------
        // Register Evidence Collection listeners
        // ----------------------------------------------------------------
        registerEvidenceCollectionListeners();

        // These four calls attach listeners to ManasCore's static SkillEvents rather than to a
        // bus, so each call adds more listeners and running commonSetup twice would register every
        // check twice. They come after the evidence listeners, so on ACTIVATE_SKILL and
        // TOGGLE_SKILL the evidence listener sits earlier in the list.
        registerSoulResistanceBlockListener();
        registerHumanAmbitionEvolution();
        registerDomainOfBladesSkillBlock();
        registerFlightExhaustionSkillBlock();

        // Register Weaver's Mask naming event hook
        WeaverMaskEvents.registerNamingEvent();
    }

    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.BUILDING_BLOCKS) {
        }
    }

    /**
     * The version string 1 is compared with the other side's during connection, so changing it
     * makes mismatched clients and servers refuse to connect. Every handler below defers its body
     * with enqueueWork, so it runs on the main thread instead of the network thread and may touch
     * the world or screens.
     */
    private void registerPayloadHandlers(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");

        // Server to client: hands the whole payload to the bounty screen on the client.
        registrar.playToClient(
                BountyDataPayload.TYPE, BountyDataPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> BountyClientHelper.openScreen(payload)));

        // Client to server: the target name and extra silver arrive as the client sent them and go
        // to handlePlaceRequest together with the sending player.
        registrar.playToServer(
                BountyPlaceRequestPayload.TYPE, BountyPlaceRequestPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    // ctx.player is the sender; the ServerPlayer pattern skips the call when it is
                    // any other player type or null, and the same guard repeats in every
                    // server-bound handler below.
                    Player p = ctx.player();
                    if (p instanceof ServerPlayer sp)
                        BountyServerHandler.handlePlaceRequest(sp, payload.targetName(), payload.extraSilver());
                }));

        // No payload field is read; receiving the packet is itself the request, answered by
        // sendData for that player.
        registrar.playToServer(
                BountyRefreshPayload.TYPE, BountyRefreshPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    if (p instanceof ServerPlayer sp)
                        BountyServerHandler.sendData(sp);
                }));

        // Opens the reward chest for the sender only; nothing from the payload is used.
        registrar.playToServer(
                BountyClaimOpenPayload.TYPE, BountyClaimOpenPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    if (p instanceof ServerPlayer sp)
                        BountyServerHandler.openRewardChest(sp);
                }));

        // Only the target name is passed on to the client helper.
        registrar.playToClient(
                BountyDepositOpenPayload.TYPE, BountyDepositOpenPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> BountyClientHelper.notifyDepositOpen(payload.targetName())));

        // Confirms the deposit for the sender; like the refresh and claim packets, it passes no
        // payload fields on.
        registrar.playToServer(
                BountyConfirmPayload.TYPE, BountyConfirmPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    if (p instanceof ServerPlayer sp)
                        BountyServerHandler.confirmDeposit(sp);
                }));

        // ---- Divine Forge ----

        registrar.playToClient(
                DivinForgeOpenPayload.TYPE, DivinForgeOpenPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(DivinForgeClientHelper::openForgeScreen));

        // Starting the forge uses only the sender; the submit packet that follows carries the
        // rhythm score, passed unchanged to handleSubmit.
        registrar.playToServer(
                DivinForgeStartPayload.TYPE, DivinForgeStartPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    if (p instanceof ServerPlayer sp)
                        ForgeServerHandler.handleStart(sp);
                }));

        registrar.playToServer(
                DivinForgeSubmitPayload.TYPE, DivinForgeSubmitPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    if (p instanceof ServerPlayer sp)
                        ForgeServerHandler.handleSubmit(sp, payload.rhythmScore());
                }));

        // ---- Mimicry ----

        registrar.playToClient(
                MimicryStatePayload.TYPE, MimicryStatePayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> MimicryClientHelper.updateState(payload)));

        // openPicker takes no arguments, so this payload serves as a signal only.
        registrar.playToClient(
                OpenFacePickerPayload.TYPE, OpenFacePickerPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(MimicryClientHelper::openPicker));

        // The target and name chosen on the client are forwarded with the sender to
        // handleStealFace.
        registrar.playToServer(
                StealFacePayload.TYPE, StealFacePayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    if (p instanceof ServerPlayer sp)
                        MimicryEvents.handleStealFace(sp, payload.target(), payload.name());
                }));

        // ---- Chimera ----

        registrar.playToClient(
                OpenChimeraGuiPayload.TYPE, OpenChimeraGuiPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> ChimeraClientHelper.openScreen(payload)));

        // The whole payload goes to ChimeraSkill.handleApply alongside the sender.
        registrar.playToServer(
                ChimeraApplyPayload.TYPE, ChimeraApplyPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    if (p instanceof ServerPlayer sp)
                        ChimeraSkill.handleApply(sp, payload);
                }));

        // ---- Feast ----

        registrar.playToClient(
                OpenFeastScreenPayload.TYPE, OpenFeastScreenPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> FeastClientHelper.open(payload)));

        // Answered right here rather than in a handler class: the server reads the sender's
        // current fed value, maximum and race name from Feast and sends an OpenFeastScreenPayload
        // back to that player only, whose client handler opens the feast screen with those values.
        registrar.playToServer(
                RequestFeastUpdatePayload.TYPE, RequestFeastUpdatePayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    if (p instanceof ServerPlayer sp)
                        PacketDistributor.sendToPlayer(sp, new OpenFeastScreenPayload(
                                Feast.getFed(sp), Feast.maxFed(sp), Feast.raceName(sp)));
                }));

        // ---- Trading Post ----
        registrar.playToClient(
                com.daltario.tensura_minesura.feature.trading.TradeStallSyncPayload.TYPE,
                com.daltario.tensura_minesura.feature.trading.TradeStallSyncPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(
                        () -> com.daltario.tensura_minesura.feature.trading.client.TradeStallClient.sync(payload)));
        // Trade actions go to TradeStallHandler with the sender and the whole payload.
        registrar.playToServer(
                com.daltario.tensura_minesura.feature.trading.TradeActionPayload.TYPE,
                com.daltario.tensura_minesura.feature.trading.TradeActionPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    if (p instanceof ServerPlayer sp)
                        com.daltario.tensura_minesura.feature.trading.TradeStallHandler.handle(sp, payload);
                }));

        // Merchant actions are routed to the player's open TradeStallMenu.
        registrar.playToServer(
                com.daltario.tensura_minesura.feature.trading.MerchantActionPayload.TYPE,
                com.daltario.tensura_minesura.feature.trading.MerchantActionPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    // Dispatch depends on the container the sender has open right now: only a
                    // TradeStallMenu receives the action, spot and argument, and with any other
                    // menu open the packet is dropped without a reply.
                    if (p instanceof ServerPlayer sp
                            && sp.containerMenu instanceof com.daltario.tensura_minesura.feature.trading.menu.TradeStallMenu m) {
                        m.handleAction(payload.action(), payload.spot(), payload.arg());
                    }
                }));

        // Opens the merchant history view on the client with the payload's contents.
        registrar.playToClient(
                com.daltario.tensura_minesura.feature.trading.MerchantHistoryPayload.TYPE,
                com.daltario.tensura_minesura.feature.trading.MerchantHistoryPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(
                        () -> com.daltario.tensura_minesura.feature.trading.client.MerchantHistoryClient.open(payload)));

        // ---- Faction System ----

        registrar.playToClient(
                FactionSyncPayload.TYPE, FactionSyncPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> FactionClient.sync(payload)));

        registrar.playToClient(
                FactionBrowsePayload.TYPE, FactionBrowsePayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> FactionClient.browse(payload)));

        registrar.playToClient(
                FactionCreateInfoPayload.TYPE, FactionCreateInfoPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> FactionClient.createInfo(payload)));

        // Every faction action arrives as this one payload type; FactionHandler receives both the
        // sender and the payload and interprets the action.
        registrar.playToServer(
                FactionActionPayload.TYPE, FactionActionPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    if (p instanceof ServerPlayer sp)
                        FactionHandler.handle(sp, payload);
                }));

        // Passes the payload to the client-side Mpreg sync.
        registrar.playToClient(
                MpregSyncPayload.TYPE, MpregSyncPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> MpregClient.sync(payload)));

        // Passes the payload to the flight exhaustion HUD on the client.
        registrar.playToClient(
                com.daltario.tensura_minesura.ability.skill.common.flightexhaustion.FlightExhaustionPayload.TYPE,
                com.daltario.tensura_minesura.ability.skill.common.flightexhaustion.FlightExhaustionPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(
                        () -> com.daltario.tensura_minesura.ability.skill.common.flightexhaustion.client
                                .FlightExhaustionHud.update(payload)));

        // ---- Goblin Bank ----

        registrar.playToClient(
                OpenGoblinBankPayload.TYPE, OpenGoblinBankPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> GoblinBankClientHelper.open(payload)));

        // Bank actions reach GoblinGreedSkill.handleAction with the sender; the open payload
        // registered just above is what shows the bank on the client.
        registrar.playToServer(
                GoblinBankActionPayload.TYPE, GoblinBankActionPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    if (p instanceof ServerPlayer sp)
                        GoblinGreedSkill.handleAction(sp, payload);
                }));

    }

    /**
     * Using a mastered skill while owning Human Ambition with at least 15 mastered skills
     * sets a boost that lasts 100 ticks.
     */
    private static void registerHumanAmbitionEvolution() {
        // Same id as the HUMAN_AMBITION registration, spelled out with the literal namespace.
        var humanAmbitionId = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "human_ambition");
        // instance holds the activated skill; get yields the skill instance, so its mastery can be
        // tested for this entity.
        SkillEvents.ACTIVATE_SKILL.register((instance, entity, keyNumber, mode) -> {
            ManasSkillInstance inst = instance.get();
            // The checks short-circuit in order, so countMasteredSkills runs only for entities
            // that own Human Ambition and are activating a mastered skill; 14 mastered skills are
            // not enough, 15 are.
            if (ModUtil.hasSkill(entity, humanAmbitionId)
                    && inst.isMastered(entity)
                    && ModUtil.countMasteredSkills(entity) >= 15) {
                // Stores an absolute deadline, not a duration: at tickCount 500 it writes 600. A
                // later qualifying activation overwrites it with a later deadline, so boosts
                // extend rather than add up.
                entity.getPersistentData().putInt("HumanAmbitionBoostUntilTick", entity.tickCount + 100);
            }
            // Always passes, so this listener only records the boost and never stops an
            // activation.
            return EventResult.pass();
        });
    }

    /**
     * Despite its name, adds three UNLOCK_SKILL listeners: resist skills for soul races, the
     * natural skill gain game rule, and the unique-skill cap.
     */
    private static void registerSoulResistanceBlockListener() {
        SkillEvents.UNLOCK_SKILL.register((instance, entity, silent) -> {
            // Refuses only when both hold, the skill is a ResistSkill and the entity is of a soul
            // race; any other skill or entity passes.
            if (!(instance.getSkill() instanceof  ResistSkill)) return EventResult.pass();
            if (!SoulRaceHelper.isSoulRace(entity)) return EventResult.pass();

            // interruptFalse cancels the unlock, so the soul race entity does not gain the
            // resistance skill.
            return EventResult.interruptFalse();
        });

        SkillEvents.UNLOCK_SKILL.register((instance, entity, silent) -> {
            // Only skills whose id namespace is this mod's are affected; other mods' Extra and
            // Common skills still unlock.
            if (!"tensura_minesura".equals(instance.getSkillId().getNamespace())) return EventResult.pass();
            ManasSkill skill = instance.getSkill();
            // ManasSkill objects that are not Tensura Skill objects carry no type and pass.
            if (!(skill instanceof Skill s)) return EventResult.pass();
            Skill.SkillType type = s.getType();
            if (type != Skill.SkillType.EXTRA && type != Skill.SkillType.COMMON) return EventResult.pass();
            // Reads DISABLE_NATURAL_SKILL_GAIN through the unlocking entity's level; with the
            // default false, Extra and Common skills from this mod unlock as usual.
            if (entity.level().getGameRules().getBoolean(DISABLE_NATURAL_SKILL_GAIN)) return EventResult.interruptFalse();
            return EventResult.pass();
        });

        SkillEvents.UNLOCK_SKILL.register((instance, entity, silent) -> {
            ManasSkill skill = instance.getSkill();
            // Applies to Unique skills from any mod, since there is no namespace check here, and
            // only to players.
            if (!(skill instanceof Skill s) || s.getType() != Skill.SkillType.UNIQUE) return EventResult.pass();
            if (!(entity instanceof Player player)) return EventResult.pass();
            // A negative cap means no limit, so the unlock passes.
            int cap = UniqueSkillCapCommand.getEffectiveCap(player);
            if (cap < 0) return EventResult.pass();
            long owned = UniqueSkillCapCommand.countUnique(player);
            // Refuses when the player already owns at least cap Unique skills: with cap 2, owning
            // 2 blocks a third, while owning 1 lets it through; a cap of 0 blocks every Unique
            // skill.
            if (owned >= cap) {
                // The section-sign codes color the message, and the plural s is dropped when cap
                // is 1.
                player.sendSystemMessage(Component.literal(
                        "§c[Voice of the World] §fYou already have " + cap + " Unique Skill"
                                + (cap == 1 ? "" : "s") + " — the maximum allowed. "
                                + "Use §e/tensura edit ability revoke§f to free a slot."));
                return EventResult.interruptFalse();
            }
            return EventResult.pass();
        });
    }

    /** Prevent Air Flight activation while the flight exhaustion lock is active. */
    private static void registerFlightExhaustionSkillBlock() {
        // Compares by identity with the value bound to AIR_FLIGHT, so only that skill is checked,
        // and only for players, where FlightExhaustionEvents.isLocked decides.
        SkillEvents.ACTIVATE_SKILL.register((instance, entity, keyNumber, mode) -> {
            if (instance.get().getSkill() == UtilityArts.AIR_FLIGHT.get()) {
                if (entity instanceof net.minecraft.world.entity.player.Player p
                        && FlightExhaustionEvents.isLocked(p)) {
                    // Refuses the activation while the lock holds; every other case passes.
                    return dev.architectury.event.EventResult.interruptFalse();
                }
            }
            return dev.architectury.event.EventResult.pass();
        });
    }

    /** Block skill activation, toggling and ticking while the Domain of Blades blocks the entity. */
    private static void registerDomainOfBladesSkillBlock() {
        // The same isBlocked test guards three events, activation, toggling and the pre-tick hook,
        // so a blocked entity can neither start nor switch skills, and its skills do not tick.
        SkillEvents.ACTIVATE_SKILL.register((instance, entity, keyNumber, mode) -> {
            if (DomainOfBladesManager.isBlocked(entity)) return dev.architectury.event.EventResult.interruptFalse();
            return dev.architectury.event.EventResult.pass();
        });
        SkillEvents.TOGGLE_SKILL.register((instance, entity) -> {
            if (DomainOfBladesManager.isBlocked(entity)) return dev.architectury.event.EventResult.interruptFalse();
            return dev.architectury.event.EventResult.pass();
        });
        // Interrupting SKILL_PRE_TICK stops the skill's tick for that entity; once isBlocked
        // returns false, the listener passes again and ticking goes on.
        SkillEvents.SKILL_PRE_TICK.register((instance, entity) -> {
            if (DomainOfBladesManager.isBlocked(entity)) return dev.architectury.event.EventResult.interruptFalse();
            return dev.architectury.event.EventResult.pass();
        });
    }

    /**
     * Adds observer listeners only: both return pass whatever grantEvidenceKnowledge does, so
     * evidence collection never blocks a skill.
     */
    private static void registerEvidenceCollectionListeners() {
        // Same path as the STAR_DETECTIVE registration; nearby players are tested for owning this
        // id.
        ResourceLocation detectiveId = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "star_detective");

        // Called when a skill is activated
        SkillEvents.ACTIVATE_SKILL.register((instance, entity, keyNumber, mode) -> {
            grantEvidenceKnowledge(instance.get(), entity, detectiveId);
            return EventResult.pass();
        });

        // Called when a skill is toggled
        SkillEvents.TOGGLE_SKILL.register((instance, entity) -> {
            // Toggling counts as a use too, so each switch on or off can grant knowledge again.
            grantEvidenceKnowledge(instance.get(), entity, detectiveId);
            return EventResult.pass();
        });
    }

    /**
     * Grants knowledge of a used/toggled skill to any Star Detective players within 15 blocks.
     * Excludes Resistance, Unique, and Ultimate skills.
     *
     * @param usedInstance the instance of the skill that was used
     * @param user the Living Entity using the skill
     * @param detectiveSkillId the ResourceLocation of the Star Detective skill
     */
    private static void grantEvidenceKnowledge(ManasSkillInstance usedInstance, LivingEntity user, ResourceLocation detectiveSkillId) {
        // Skill events can fire on the client as well; only the server side grants knowledge.
        if (user.level().isClientSide()) return;

        ManasSkill usedSkill = usedInstance.getSkill();
        // ManasSkills that are not Tensura Skill objects carry no type and are ignored.
        if (!(usedSkill instanceof Skill s)) return;

        Skill.SkillType type = s.getType();
        // Resistance, Unique and Ultimate skills give no evidence; every other type continues to
        // the search.
        if (type == Skill.SkillType.RESISTANCE
                || type == Skill.SkillType.UNIQUE
                || type == Skill.SkillType.ULTIMATE) {
            return;
        }

        // Find Star Detectives within 15 blocks
        user.level().getEntitiesOfClass(Player.class,
                user.getBoundingBox().inflate(15.0),
                detective -> {
                    // inflate(15.0) grows the user's bounding box by 15 blocks on every side, so
                    // the search area is a box, not a sphere: a player 15 blocks away on both x
                    // and z, about 21 blocks in a straight line, still qualifies. The user is
                    // excluded, so a detective learns nothing from its own skills.
                    if (detective == user) return false; // ignore self

                    // Check if the nearby player has the Star Detective skill
                    try {
                        // Ownership of the detective skill is tested through SkillAPI; any
                        // exception from the lookup counts as not owning it, so one failing player
                        // does not abort the search.
                        return SkillAPI.getSkillsFrom(detective)
                                .getSkill(detectiveSkillId).isPresent();
                    } catch (Exception ignored) {
                        return false;
                    }
                 }
         ).forEach(detective -> {
            // Each matching detective receives the fixed KNOWLEDGE_PER_USE amount for the used
            // skill's id, one call per detective per use.
            StarDetectiveSkill.addKnowledge(detective, usedInstance.getSkillId(), StarDetectiveSkill.KNOWLEDGE_PER_USE);
         });
    }

    // --- Server Events ---
    @net.neoforged.bus.api.SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // Only logs; it is reached through the EVENT_BUS.register(registry) call in init.
        LOGGER.info("Server started: Tensura skills loaded.");
    }
}
