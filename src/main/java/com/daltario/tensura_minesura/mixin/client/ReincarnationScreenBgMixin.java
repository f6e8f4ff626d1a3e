/*
 * Picks the background image of the reincarnation screen from the race currently selected in its
 * menu. A static table, filled once at class load, maps each race registry id to a texture in the
 * tensura_minesura namespace. The redirect routes the screen's background blit through
 * selectBackground. That method reads the menu's selected index and race pool, looks the race up,
 * and falls back to the texture the screen passed in. The lookup runs at render time, so the image
 * follows the selection from frame to frame.
 */
package com.daltario.tensura_minesura.mixin.client;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.tensura.client.screen.ReincarnationScreen;
import io.github.manasmods.tensura.menu.ReincarnationMenu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Swaps the background of TenSura's {@code ReincarnationScreen} for a race-specific image
 * in {@code assets/tensura_minesura/textures/gui/reincarnation/<race>.png}, falling back to
 * the original texture when the selected race has no mapped background. Races refer to
 * TenSura / Manas race identifiers (namespace:path).
 */
@Mixin(value = ReincarnationScreen.class, remap = false)
public abstract class ReincarnationScreenBgMixin {

    /**
     * Keyed by race id, not by texture name: for example mortal_cultivation:wastelander_race
     * resolves to tensura_minesura:textures/gui/reincarnation/wastelander.png. A race with no
     * entry keeps the default background.
     */
    private static final Map<ResourceLocation, ResourceLocation> RACE_BACKGROUNDS = new HashMap<>();

    static {
        // (raceNamespace, racePath) -> background texture name (without extension)
        put("tensura", "human", "human");
        put("tensura", "elf", "elf");
        put("tensura", "dwarf", "dwarf");
        put("tensura", "merfolk", "merfolk");
        put("tensura", "beastfolk", "beastfolk");
        put("tensura", "harpy", "harpy");
        put("tensura", "goblin", "goblin");
        put("tensura", "lizardman", "lizardman");
        put("tensura", "ogre", "ogre");
        put("tensura", "orc", "orc");
        put("tensura", "slime", "slime");
        put("tensura", "wight", "wight");
        put("tensura", "ghoul", "ghoul");
        put("tensura", "lesser_daemon", "lesser_daemon");
        put("tensura", "giant", "giant");
        put("mysticism", "attuned_wyrm", "attuned_wyrm");
        put("mysticism", "direwolf", "direwolf");
        put("mysticism", "dragonoid", "dragonoid");
        put("mysticism", "forgotten", "forgotten");
        put("mysticism", "insect", "insect");
        put("mysticism", "lesser_angel", "lesser_angel");
        put("mysticism", "lesser_elemental", "lesser_elemental");
        put("mysticism", "phantom", "phantom");
        put("mysticism", "restricted_human", "restricted_human");
        put("stextras", "kobold", "kobold");
        put("stextras", "wispfolk", "wispfolk");
        put("stextras", "mystic_fox", "mystic_fox");
        put("mortal_cultivation", "wastelander_race", "wastelander");
        put("tensura_kumodesu", "small_lesser_taratect", "small_lesser_taratect");
        put("ascension", "whisper_djinn", "whisper_djinn");
        put("ascension", "fledgling_bloodfiend", "fledgling_bloodfiend");
        put("ascension", "gazer", "gazer");
        put("ascension", "monkey", "monkey");
        put("ascension", "zombie", "zombie");
    }

    /**
     * Only the static block calls this, so the map is written during class initialisation and only
     * read afterwards. A repeated race id would overwrite the earlier texture.
     */
    private static void put(String raceNamespace, String racePath, String textureName) {
        RACE_BACKGROUNDS.put(
                ResourceLocation.fromNamespaceAndPath(raceNamespace, racePath),
                ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/gui/reincarnation/" + textureName + ".png"));
    }

    @Redirect(
            method = "renderBg",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;blit(Lnet/minecraft/resources/ResourceLocation;IIIIII)V"),
            remap = false)
    private void minesura$swapBackground(GuiGraphics graphics, ResourceLocation texture, int x, int y,
                                         int uOffset, int vOffset, int uWidth, int vHeight) {
        // Each call in renderBg to this blit overload comes here; only the texture is swapped, and
        // the position, UV offset and size are passed through as they were.
        graphics.blit(selectBackground(texture), x, y, uOffset, vOffset, uWidth, vHeight);
    }

    /**
     * Returns defaultBg when there is no menu, when the index is outside the pool (for example
     * index 2 with a pool of two races, or any negative index), when the race or its id is null,
     * when the id has no entry, or when anything throws, so a failed lookup still draws the
     * original background.
     */
    private ResourceLocation selectBackground(ResourceLocation defaultBg) {
        try {
            ReincarnationScreen screen = (ReincarnationScreen) (Object) this;
            ReincarnationMenu menu = (ReincarnationMenu) (Object) screen.getMenu();
            if (menu == null) return defaultBg;
            int index = menu.selectedManasRaceIndex.get();
            List<ManasRace> pool = menu.getRacePool();
            if (pool == null || index < 0 || index >= pool.size()) return defaultBg;
            ManasRace race = pool.get(index);
            if (race == null) return defaultBg;
            ResourceLocation raceId = race.getRegistryName();
            if (raceId == null) return defaultBg;
            return RACE_BACKGROUNDS.getOrDefault(raceId, defaultBg);
        } catch (Throwable ignored) {
            return defaultBg;
        }
    }
}
