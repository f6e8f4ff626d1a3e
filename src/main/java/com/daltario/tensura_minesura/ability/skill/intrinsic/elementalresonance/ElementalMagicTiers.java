/*
 * Decides which elemental spiritual magics a race should grant. The race's class simple name gives
 * a tier from 0 to 3, and the user's element, read from Mysticism storage, picks three tier lists
 * of magic suppliers. magicsFor joins the lists cumulatively from tier 1 up to the race's tier. A
 * tier of 0, a missing element or an unmapped element yields an empty list.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.elementalresonance;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.Memoires.mysticism.storage.MysticismStorages;
import io.github.Memoires.mysticism.storage.element.IElement;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.registry.magic.SpiritualMagics;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

/** Race-tier → element magics. */
public final class ElementalMagicTiers {
    private ElementalMagicTiers() {}

    /**
     * Tier 1, 2 and 3 supplier lists for one element; lists differ in length, and SPACE has a
     * single tier-3 magic.
     */
    private record ElementSpells(RegistrySupplier<?>[] t1, RegistrySupplier<?>[] t2, RegistrySupplier<?>[] t3) {}

    private static ElementSpells spellsFor(Element element) {
        // Guard needed because a switch on a null enum throws NullPointerException; null here
        // makes magicsFor grant nothing.
        if (element == null) return null;
        return switch (element) {
            case FLAME -> new ElementSpells(
                new RegistrySupplier[]{SpiritualMagics.FIRE},
                new RegistrySupplier[]{SpiritualMagics.FIRE_BOLT, SpiritualMagics.FIRE_BREATH},
                new RegistrySupplier[]{SpiritualMagics.FLARE_CIRCLE, SpiritualMagics.HELLFIRE}
            );
            case WATER -> new ElementSpells(
                new RegistrySupplier[]{SpiritualMagics.WATER},
                new RegistrySupplier[]{SpiritualMagics.WATER_CUTTER, SpiritualMagics.ACID_RAIN},
                new RegistrySupplier[]{SpiritualMagics.BLIZZARD, SpiritualMagics.MEGIDDO}
            );
            case EARTH -> new ElementSpells(
                new RegistrySupplier[]{SpiritualMagics.EARTH},
                new RegistrySupplier[]{SpiritualMagics.EARTH_SPIKES, SpiritualMagics.EARTH_STORM},
                new RegistrySupplier[]{SpiritualMagics.EARTH_JAIL, SpiritualMagics.MAGMA_SURGE}
            );
            case WIND -> new ElementSpells(
                new RegistrySupplier[]{SpiritualMagics.WIND},
                new RegistrySupplier[]{SpiritualMagics.LIGHTNING_LANCE, SpiritualMagics.WIND_BLADE},
                new RegistrySupplier[]{SpiritualMagics.AERIAL_BLADE, SpiritualMagics.ELECTRO_BLAST}
            );
            case SPACE -> new ElementSpells(
                new RegistrySupplier[]{SpiritualMagics.SPACE},
                new RegistrySupplier[]{SpiritualMagics.GATE, SpiritualMagics.TELEPORT},
                new RegistrySupplier[]{SpiritualMagics.SWIPE}
            );
            case LIGHT -> new ElementSpells(
                new RegistrySupplier[]{SpiritualMagics.LIGHT},
                new RegistrySupplier[]{SpiritualMagics.SOLAR_BEAM, SpiritualMagics.SOLAR_WAVE},
                new RegistrySupplier[]{SpiritualMagics.SOLAR_FLARE, SpiritualMagics.SOLAR_RAIN}
            );
            case DARKNESS -> new ElementSpells(
                new RegistrySupplier[]{SpiritualMagics.DARKNESS},
                new RegistrySupplier[]{SpiritualMagics.DARK_CUBE, SpiritualMagics.SHADOW_BIND},
                new RegistrySupplier[]{SpiritualMagics.DARKNESS_CANNON, SpiritualMagics.TRUE_DARKNESS}
            );
            // Elements not listed above have no spells, and magicsFor returns an empty list for
            // them.
            default -> null;
        };
    }

    /**
     * Matches exact class simple names; any name not listed gives tier 0. raceSimpleName must not
     * be null, because a switch on a null String throws.
     */
    private static int tierFor(String raceSimpleName) {
        return switch (raceSimpleName) {
            case "LesserElementalRace", "PixieRace" -> 1;
            case "MediumElementalRace", "ElementalQueenRace", "DryadRace" -> 2;
            case "GreaterElementalRace", "ElementalLordRace", "MajinLordRace",
                 "DivineElementalRace", "DivineMajinElementalRace", "DivineFoliarisRace" -> 3;
            default -> 0;
        };
    }

    /**
     * Null entity or no stored element both give null, which spellsFor passes on as null.
     */
    private static Element elementOf(LivingEntity entity) {
        if (entity == null) return null;
        IElement holder = MysticismStorages.getElementFrom(entity);
        return holder == null ? null : holder.getElement();
    }

    /** Magics to grant for the given race class simple name and user. Empty list if nothing should be granted. */
    public static List<ManasSkill> magicsFor(String raceSimpleName, LivingEntity entity) {
        int tier = tierFor(raceSimpleName);
        List<ManasSkill> out = new ArrayList<>();
        // Returns before the element lookup, so races with no tier never touch storage.
        if (tier == 0) return out;

        ElementSpells spells = spellsFor(elementOf(entity));
        if (spells == null) return out;

        RegistrySupplier<?>[][] byTier = { spells.t1(), spells.t2(), spells.t3() };
        // Grants are cumulative. Example: tier 2 with FLAME yields FIRE, FIRE_BOLT, FIRE_BREATH.
        // The length check keeps i within the three lists.
        for (int i = 0; i < tier && i < byTier.length; i++) {
            for (RegistrySupplier<?> s : byTier[i]) {
                // Resolves each supplier and skips any entry that is not a ManasSkill.
                if (s.get() instanceof ManasSkill skill) out.add(skill);
            }
        }
        return out;
    }
}
