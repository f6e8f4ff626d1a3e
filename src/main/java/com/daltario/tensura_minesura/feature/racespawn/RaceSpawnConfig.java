/*
 * Builds the NeoForge config spec for race spawns and turns its "spawns" lines into per-race
 * entries on demand. Each line is "raceId;dimension;biomes", split into exactly three fields; the
 * biome field is a comma list where a leading # marks a tag. hasEntry, entryFor and raceIds each
 * re-parse the live list, so they reflect the current value with no cache. Defaults are assembled
 * from shared biome arrays and the forest tag.
 */
package com.daltario.tensura_minesura.feature.racespawn;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Config for the race-flavored first-spawn biome placement.
 * Races without an entry keep the normal spawn behavior.
 */
public final class RaceSpawnConfig {
    private RaceSpawnConfig() {
    }

    private static final String OVERWORLD = "minecraft:overworld";

    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.IntValue BIOME_SEARCH_RADIUS;
    public static final ModConfigSpec.IntValue RANDOM_SPREAD;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> SPAWNS;
    public static final ModConfigSpec SPEC;

    /**
     * Push and pop bracket all four values under the "raceSpawn" section, and pop closes it before
     * build() produces SPEC.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    static {
        BUILDER.comment("Race-flavored first spawns: teleports a player to a fitting biome the moment they confirm a race.")
                .push("raceSpawn");

        ENABLED = BUILDER.comment("Master switch. false = players keep the normal/vanilla (or third-party-mod) spawn instead.")
                .define("enabled", true);

        // Allowed range is 16 to 100000 blocks, default 6400.
        BIOME_SEARCH_RADIUS = BUILDER.comment("How far (in blocks) to search for a fitting biome around the search start point.")
                .defineInRange("biomeSearchRadius", 6400, 16, 100_000);

        // 0 turns the spread off, so every search starts exactly at world spawn.
        RANDOM_SPREAD = BUILDER.comment("Players start their biome search from a random point up to this far from world spawn, so two players of the same race don't land on the exact same spot.")
                .defineInRange("randomSpread", 4000, 0, 100_000);

        // defaultLines is passed as a supplier, the empty-string supplier gives the value for a
        // newly added list element, and isValidLine checks each element.
        SPAWNS = BUILDER.comment(
                "One line per race: \"raceId;dimension;biome1,biome2,...\" (# prefix on a biome = tag, e.g. #minecraft:is_ocean). "
                + "Empty biome list (\"raceId;dimension;\") = anywhere in that dimension. "
                + "Races not listed here keep the normal spawn behavior.")
                .defineListAllowEmpty("spawns", RaceSpawnConfig::defaultLines, () -> "", RaceSpawnConfig::isValidLine);

        BUILDER.pop();
        SPEC = BUILDER.build();
    }

    /**
     * True whenever a line for the id exists, even if its dimension or biome list would not work
     * at placement time.
     */
    public static boolean hasEntry(ResourceLocation raceId) {
        return entryFor(raceId) != null;
    }

    public static Entry entryFor(ResourceLocation raceId) {
        // Keys are the raw first field, so the match is on the id's full namespace:path string; a
        // config id written without its namespace never matches.
        return parseAll().get(raceId.toString());
    }

    public static Set<String> raceIds() {
        return parseAll().keySet();
    }

    /**
     * Lines without exactly three fields are skipped silently. For duplicate race ids the later
     * line's entry wins, while the key keeps its first position in the LinkedHashMap order.
     */
    private static Map<String, Entry> parseAll() {
        Map<String, Entry> map = new LinkedHashMap<>();
        for (String line : SPAWNS.get()) {
            // The -1 limit keeps a trailing empty field, so "tensura:lesser_daemon;tensura:hell;"
            // yields three parts with an empty biome field instead of two parts that would be
            // dropped.
            String[] parts = line.split(";", -1);
            if (parts.length != 3) continue;
            // Biome names are not trimmed, so "a, b" yields " b" with a leading space.
            List<String> biomes = parts[2].isBlank() ? List.of() : List.of(parts[2].split(","));
            map.put(parts[0], new Entry(parts[1], biomes));
        }
        return map;
    }

    /**
     * Applies the same three-field test that parseAll uses, so any line the spec accepts is also
     * parsed; non-string elements fail.
     */
    private static boolean isValidLine(Object obj) {
        if (!(obj instanceof String line)) return false;
        return line.split(";", -1).length == 3;
    }

    /**
     * With no biomes, String.join gives "", producing "id;dim;", which parses to an empty biome
     * list, meaning anywhere in that dimension.
     */
    private static String line(String raceId, String dimension, String... biomes) {
        return raceId + ";" + dimension + ";" + String.join(",", biomes);
    }

    // Default biome picks per race; a race with no biomes spawns anywhere in its dimension.
    private static List<String> defaultLines() {
        // The order of these lines is the order raceIds() returns for the defaults.
        List<String> lines = new ArrayList<>();
        lines.add(line("tensura:human", OVERWORLD, "minecraft:plains", "minecraft:sunflower_plains", FOREST_TAG));
        lines.add(line("tensura:elf", OVERWORLD, FOREST_TAG));
        lines.add(line("tensura:dwarf", OVERWORLD, "#minecraft:is_mountain"));
        lines.add(line("tensura:merfolk", OVERWORLD, "minecraft:beach", "#minecraft:is_ocean"));
        // cat appends the taiga tag to the eleven cold biomes, giving twelve entries.
        lines.add(line("tensura:beastfolk", OVERWORLD, cat(COLD_BIOMES, "#minecraft:is_taiga")));
        lines.add(line("tensura:harpy", OVERWORLD, "#minecraft:is_mountain"));
        lines.add(line("tensura:goblin", OVERWORLD, "#minecraft:is_badlands", FOREST_TAG));
        lines.add(line("tensura:lizardman", OVERWORLD, "minecraft:swamp", "minecraft:mangrove_swamp"));
        lines.add(line("tensura:ogre", OVERWORLD, "minecraft:plains", "#minecraft:is_mountain"));
        lines.add(line("tensura:orc", OVERWORLD, "minecraft:desert", "#minecraft:is_badlands"));
        lines.add(line("tensura:slime", OVERWORLD, FOREST_TAG, "minecraft:swamp"));
        lines.add(line("tensura:wight", OVERWORLD, COLD_BIOMES));
        lines.add(line("tensura:ghoul", OVERWORLD, cat(MEGA_TAIGA_BIOMES, "#minecraft:is_taiga")));
        // Lines with no biomes place the player near that dimension's world spawn, offset by the
        // random spread.
        lines.add(line("tensura:lesser_daemon", "tensura:hell"));
        lines.add(line("tensura:giant", OVERWORLD, "#minecraft:is_mountain"));
        lines.add(line("mysticism:attuned_wyrm", OVERWORLD, COLD_BIOMES));
        lines.add(line("mysticism:direwolf", OVERWORLD, "minecraft:plains", FOREST_TAG));
        lines.add(line("mysticism:forgotten", OVERWORLD, MEGA_TAIGA_BIOMES));
        lines.add(line("mysticism:insect", OVERWORLD, "#minecraft:is_jungle", "#minecraft:is_taiga"));
        lines.add(line("mysticism:lesser_angel", "mysticism:elemental_realm"));
        lines.add(line("mysticism:lesser_elemental", "mysticism:elemental_realm"));
        lines.add(line("mysticism:phantom", "mysticism:elemental_realm"));
        lines.add(line("mysticism:restricted_human", OVERWORLD, "minecraft:plains", FOREST_TAG));
        lines.add(line("stextras:kobold", OVERWORLD, "#minecraft:is_mountain", "#minecraft:is_badlands"));
        lines.add(line("stextras:wispfolk", "mysticism:elemental_realm"));
        lines.add(line("stextras:mystic_fox", OVERWORLD, "minecraft:plains", FOREST_TAG));
        lines.add(line("mortal_cultivation:wastelander_race", OVERWORLD, "minecraft:plains", FOREST_TAG));
        return lines;
    }

    /**
     * Shared by the beastfolk, wight and attuned_wyrm lines.
     */
    private static final String[] COLD_BIOMES = {
            "minecraft:snowy_plains", "minecraft:ice_spikes",
            "minecraft:snowy_taiga", "minecraft:frozen_peaks", "minecraft:jagged_peaks",
            "minecraft:snowy_slopes", "minecraft:grove",
            "minecraft:frozen_river", "minecraft:snowy_beach", "minecraft:frozen_ocean",
            "minecraft:deep_frozen_ocean",
    };

    private static final String[] MEGA_TAIGA_BIOMES = {
            "minecraft:old_growth_pine_taiga", "minecraft:old_growth_spruce_taiga",
    };

    private static final String FOREST_TAG = "#minecraft:is_forest";

    /**
     * Returns a new array with base first, then extra; for example, the 2 mega-taiga ids plus one
     * tag give a 3-element array ending in "#minecraft:is_taiga". Neither input is modified.
     */
    private static String[] cat(String[] base, String... extra) {
        String[] out = new String[base.length + extra.length];
        System.arraycopy(base, 0, out, 0, base.length);
        System.arraycopy(extra, 0, out, base.length, extra.length);
        return out;
    }

    /**
     * dimension is the unparsed id string; an empty biomes list means no biome filter.
     */
    public record Entry(String dimension, List<String> biomes) {
    }
}
