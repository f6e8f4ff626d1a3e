/*
 * Declares the mod's weapon items in a deferred item register and places them in the vanilla
 * combat creative tab. Each static field is a handle whose item is only built when the register,
 * attached to the mod bus by init, runs its suppliers, so calling get() on a handle works only
 * after registration. init subscribes addToCreativeTab on the same bus. That method adds the
 * ultimate and unique items as plain stacks and builds each legendary item as a preset stack with
 * enchantments and an element core stored as bundle contents.
 */
package com.daltario.tensura_minesura.registry.item;

import com.daltario.tensura_minesura.item.legendary.DyrnwynItem;
import com.daltario.tensura_minesura.item.legendary.GandivaItem;
import com.daltario.tensura_minesura.item.legendary.GebItem;
import com.daltario.tensura_minesura.item.legendary.GreenDragonBladeItem;
import com.daltario.tensura_minesura.item.legendary.KusanagiItem;
import com.daltario.tensura_minesura.item.ultimate.UltimateBowItem;
import com.daltario.tensura_minesura.item.ultimate.UltimateTridentItem;
import com.daltario.tensura_minesura.item.ultimate.UltimateWeaponItem;
import com.daltario.tensura_minesura.item.unique.DeadMansHandItem;
import com.daltario.tensura_minesura.item.unique.RuyiJinguBangItem;
import com.daltario.tensura_minesura.item.unique.UrakuKatanaItem;
import com.daltario.tensura_minesura.item.unique.WildCardItem;

import io.github.manasmods.tensura.enchantment.TensuraEnchantments;
import io.github.manasmods.tensura.registry.item.TensuraMaterialItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems
{
    /**
     * Every ITEMS.register call below adds an entry whose ID joins this namespace with the given
     * path, for example "tensura_minesura:thor_mjolnir". No item object exists until the register
     * is attached to the event bus.
     */
    public static final DeferredRegister.Items   ITEMS           = DeferredRegister.createItems("tensura_minesura");

    // Ultimate weapons
    public static final DeferredItem<Item>       THOR_MJOLNIR           = ITEMS.register("thor_mjolnir",
            () -> new UltimateTridentItem(-3.0f, ChatFormatting.AQUA,       ChatFormatting.BOLD));
    public static final DeferredItem<Item>       FENRIR_CLAWS           = ITEMS.register("fenrir_claws",
            () -> new UltimateWeaponItem(-2.4f,  ChatFormatting.DARK_GRAY,  ChatFormatting.BOLD));
    public static final DeferredItem<Item>       BALDUR_SUNLIGHTS_EDGE  = ITEMS.register("baldur_sunlights_edge",
            () -> new UltimateWeaponItem(-2.6f,  ChatFormatting.YELLOW,     ChatFormatting.BOLD));
    public static final DeferredItem<Item>       TYR_OATHKEEPER         = ITEMS.register("tyr_oathkeeper",
            () -> new UltimateWeaponItem(-3.0f,  ChatFormatting.GOLD,       ChatFormatting.BOLD));
    public static final DeferredItem<Item>       JORMUNGANDR_FANG       = ITEMS.register("jormungandr_fang",
            () -> new UltimateTridentItem(-2.9f, ChatFormatting.DARK_GREEN, ChatFormatting.BOLD));
    public static final DeferredItem<Item>       HEIMDALL_BIFROST_EDGE  = ITEMS.register("heimdall_bifrost_edge",
            () -> new UltimateWeaponItem(-2.5f,  ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
    public static final DeferredItem<Item>       LOKI_LAEVATEINN        = ITEMS.register("loki_laevateinn",
            () -> new UltimateWeaponItem(-2.2f,  ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD));
    public static final DeferredItem<Item>       ODIN_GUNGNIR           = ITEMS.register("odin_gungnir",
            () -> new UltimateTridentItem(-2.9f, ChatFormatting.BLUE,       ChatFormatting.BOLD));
    public static final DeferredItem<Item>       FAFNIR_ANDVARANAUT     = ITEMS.register("fafnir_andvaranaut",
            () -> new UltimateWeaponItem(-2.6f,  ChatFormatting.GOLD,       ChatFormatting.BOLD));
    /**
     * The bow constructor takes only the two formatting values, while the weapon and trident
     * constructors also take a float first.
     */
    public static final DeferredItem<Item>       FREYA_BRISINGAMEN_BOW  = ITEMS.register("freya_brisingamen_bow",
            () -> new UltimateBowItem(           ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
    public static final DeferredItem<Item>       YMIR_MARROW            = ITEMS.register("ymir_marrow",
            () -> new UltimateWeaponItem(-3.2f,  ChatFormatting.AQUA,       ChatFormatting.BOLD));
    public static final DeferredItem<Item>       SURTR_RAGNAROKS_EDGE   = ITEMS.register("surtr_ragnaroks_edge",
            () -> new UltimateWeaponItem(-3.1f,  ChatFormatting.RED,        ChatFormatting.BOLD));

    // Unique weapons
    public static final DeferredItem<Item>       RUYI_JINGU_BANG        = ITEMS.register("ruyi_jingu_bang",
            RuyiJinguBangItem::new);
    /**
     * Unique and legendary items are built by their own no-argument constructors, so any settings
     * they have live in those classes.
     */
    public static final DeferredItem<Item>       URAKU_KATANA           = ITEMS.register("uraku_katana",
            UrakuKatanaItem::new);
    public static final DeferredItem<Item>       DEAD_MANS_HAND         = ITEMS.register("dead_mans_hand",
            DeadMansHandItem::new);
    public static final DeferredItem<Item>       WILD_CARD              = ITEMS.register("wild_card",
            WildCardItem::new);

    // Legendary weapons
    public static final DeferredItem<Item>       KUSANAGI               = ITEMS.register("kusanagi",
            KusanagiItem::new);
    public static final DeferredItem<Item>       DYRNWYN                = ITEMS.register("dyrnwyn",
            DyrnwynItem::new);
    public static final DeferredItem<Item>       GREEN_DRAGON_BLADE     = ITEMS.register("green_dragon_blade",
            GreenDragonBladeItem::new);
    public static final DeferredItem<Item>       GANDIVA                = ITEMS.register("gandiva",
            GandivaItem::new);
    public static final DeferredItem<Item>       GEB                    = ITEMS.register("geb",
            GebItem::new);

    // Quick reference list
    public static final List<DeferredItem<Item>> ULTIMATE_WEAPONS = List.of(
            THOR_MJOLNIR,
            FENRIR_CLAWS,
            BALDUR_SUNLIGHTS_EDGE,
            TYR_OATHKEEPER,
            JORMUNGANDR_FANG,
            HEIMDALL_BIFROST_EDGE,
            LOKI_LAEVATEINN,
            ODIN_GUNGNIR,
            FAFNIR_ANDVARANAUT,
            FREYA_BRISINGAMEN_BOW,
            YMIR_MARROW,
            SURTR_RAGNAROKS_EDGE
    );

    /**
     * Built with the default namespace, so this is the vanilla "minecraft:combat" tab. The == test
     * in addToCreativeTab depends on ResourceKey.create returning the same interned instance that
     * the game uses for that tab.
     */
    private static final ResourceKey<CreativeModeTab> COMBAT =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace("combat"));

    /**
     * Must be given the mod event bus. Registering ITEMS there is what makes NeoForge invoke each
     * supplier during item registration. The creative tab listener goes on the same bus because
     * the tab contents event is posted there.
     */
    public static void init(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        modEventBus.addListener(ModItems::addToCreativeTab);
    }

    /**
     * Runs once for each creative tab being built and does nothing for any tab except combat. The
     * order of the accept calls sets the display order: the twelve ultimates in list order, then
     * the four unique items, then the five legendary stacks.
     */
    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == COMBAT) {
            ULTIMATE_WEAPONS.forEach(w -> event.accept(w.get()));
            event.accept(RUYI_JINGU_BANG.get());
            event.accept(URAKU_KATANA.get());
            event.accept(DEAD_MANS_HAND.get());
            event.accept(WILD_CARD.get());

            // Enchantments are data-driven, so holders are looked up through the event's registry
            // access. lookupOrThrow fails if the enchantment registry is absent, and getOrThrow
            // below fails if a Tensura key is not present, which aborts building the tab.
            HolderLookup.RegistryLookup<Enchantment> ench = event.getParameters().holders()
                    .lookupOrThrow(Registries.ENCHANTMENT);

            // Each legendary stack follows the same steps: one item, two level-1 enchantments,
            // slotCore, then accept. Kusanagi ends with Swift 1, Energy Steal 1, Slotting 1 and
            // one wind core in its bundle contents.
            ItemStack kusanagi = new ItemStack(KUSANAGI.get());
            kusanagi.enchant(ench.getOrThrow(TensuraEnchantments.SWIFT), 1);
            kusanagi.enchant(ench.getOrThrow(TensuraEnchantments.ENERGY_STEAL), 1);
            slotCore(ench, kusanagi, TensuraMaterialItems.ELEMENT_CORE_WIND.get());
            event.accept(kusanagi);

            ItemStack dyrnwyn = new ItemStack(DYRNWYN.get());
            dyrnwyn.enchant(ench.getOrThrow(TensuraEnchantments.INTANGIBILITY), 1);
            dyrnwyn.enchant(ench.getOrThrow(TensuraEnchantments.HOLY_WEAPON), 1);
            // slotCore must run before accept, because the stack handed to the event should
            // already carry the core and the Slotting enchantment.
            slotCore(ench, dyrnwyn, TensuraMaterialItems.ELEMENT_CORE_FIRE.get());
            event.accept(dyrnwyn);

            ItemStack greenDragon = new ItemStack(GREEN_DRAGON_BLADE.get());
            greenDragon.enchant(ench.getOrThrow(TensuraEnchantments.ELEMENTAL_BOOST), 1);
            greenDragon.enchant(ench.getOrThrow(TensuraEnchantments.BARRIER_PIERCING), 1);
            slotCore(ench, greenDragon, TensuraMaterialItems.ELEMENT_CORE_WATER.get());
            event.accept(greenDragon);

            ItemStack gandiva = new ItemStack(GANDIVA.get());
            gandiva.enchant(ench.getOrThrow(TensuraEnchantments.SEVERANCE), 1);
            gandiva.enchant(ench.getOrThrow(TensuraEnchantments.SWIFT), 1);
            // Gandiva reuses Swift, the same enchantment Kusanagi gets, paired here with Severance
            // and a space core.
            slotCore(ench, gandiva, TensuraMaterialItems.ELEMENT_CORE_SPACE.get());
            event.accept(gandiva);

            ItemStack geb = new ItemStack(GEB.get());
            geb.enchant(ench.getOrThrow(TensuraEnchantments.CRUSHING), 1);
            geb.enchant(ench.getOrThrow(TensuraEnchantments.STURDY), 1);
            // Geb is the last stack accepted, so it appears at the end of the combat tab entries
            // this method adds.
            slotCore(ench, geb, TensuraMaterialItems.ELEMENT_CORE_EARTH.get());
            event.accept(geb);
        }
    }

    /**
     * Adds Slotting at level 1, then sets the stack's bundle contents to a list holding one core
     * with a count of 1. set replaces any bundle contents the stack already had rather than
     * merging with them.
     */
    private static void slotCore(HolderLookup.RegistryLookup<Enchantment> ench,
                                 ItemStack stack, Item core) {
        stack.enchant(ench.getOrThrow(TensuraEnchantments.SLOTTING), 1);
        stack.set(DataComponents.BUNDLE_CONTENTS,
                new BundleContents(
                        List.of(new ItemStack(core))));
    }
}
