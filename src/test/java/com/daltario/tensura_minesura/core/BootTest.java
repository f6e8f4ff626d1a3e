/*
 * Checks the mod's startup work. It covers the config files and their types, the client hooks
 * (config screen, GUI layers, player render layers), the skill and deferred registries, and the
 * attributes on spawned entities. It also boots a dedicated server in a child JVM on the same
 * class path and reads its log. The nobility test changes a server config value at run time and
 * restores it in a finally block. Entity checks pull the new entity's id out of the "spawned #N"
 * output and discard the entity afterwards.
 */
package com.daltario.tensura_minesura.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.CommonConfig;
import com.daltario.tensura_minesura.Config;
import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.ability.battlewill.MagiculeMartialArt;
import com.daltario.tensura_minesura.ability.battlewill.utility.AirJumpArt;
import com.daltario.tensura_minesura.ability.magic.lord.HeavensWrathMagic;
import com.daltario.tensura_minesura.ability.mysticart.utility.DiamondZephyrArt;
import com.daltario.tensura_minesura.ability.skill.extra.ArcaneHeartSkill;
import com.daltario.tensura_minesura.ability.skill.extra.BlazingHeartSkill;
import com.daltario.tensura_minesura.ability.skill.extra.EndlessAppetiteSkill;
import com.daltario.tensura_minesura.ability.skill.extra.WalpurgisGateSkill;
import com.daltario.tensura_minesura.ability.skill.unique.StormforgedHammerSkill;
import com.daltario.tensura_minesura.feature.nobility.Title;
import com.daltario.tensura_minesura.feature.relic.RelicItems;
import com.daltario.tensura_minesura.registry.block.ModBlocks;
import com.daltario.tensura_minesura.registry.effect.ModEffects;
import com.daltario.tensura_minesura.registry.item.ModItems;
import com.daltario.tensura_minesura.registry.loot.ModLootModifiers;
import com.daltario.tensura_minesura.registry.particle.ModParticles;
import com.daltario.tensura_minesura.registry.sound.ModSounds;

import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.junit.jupiter.api.Test;

/** The start and core jobs: bootstrap, configs, registries, entity attributes and the boot log. */
class BootTest {

    /**
     * Builds an id in the mod's own namespace.
     */
    private static ResourceLocation ours(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", path);
    }

    @Test
    void modBootstrapRegistersConfigsAndClientHooks() {
        // Maps each config file name to its type. toMap throws if two configs share a file name.
        Map<String, ModConfig.Type> configs = Game.MAIN.container.getConfigs().stream()
                .collect(Collectors.toMap(ModConfig::getFileName, ModConfig::getType));
        assertEquals(ModConfig.Type.SERVER, configs.get("tensura_minesura-server.toml"));
        assertEquals(ModConfig.Type.COMMON, configs.get("tensura_minesura-common.toml"));
        for (String file : List.of("flightexhaustion", "racespawn", "cursed_races", "raid_boss", "weapon_existence", "relic_rarity"))
            assertEquals(ModConfig.Type.SERVER, configs.get("tensura_minesura/" + file + ".toml"), file);
        // Counts every registered config file, so a config added or removed elsewhere changes this
        // number.
        assertEquals(23, configs.size());
        assertTrue(Config.SPEC.isLoaded() && CommonConfig.SPEC.isLoaded());

        assertNotNull(Game.MAIN.container.getExtensionPoint(IConfigScreenFactory.class), "config screen");
        assertTrue(Minecraft.getInstance().getGuiLayers().keySet().containsAll(List.of(ours("unshed_fury"), ours("aura_bulwark_points"))));
        // Every player renderer must carry at least 5 render layers.
        Game.MAIN.playerRenderers.values().forEach(r -> assertTrue(
                ((net.minecraft.client.renderer.entity.LivingEntityRenderer<?, ?>) r).getLayers().size() >= 5, "halo, crown, automail, rings layers"));
    }

    /** Boots the start in its own process and reads its log. */
    @Test
    void theStartLogsCommonConfigAndServerStart() throws Exception {
        // The child JVM needs the same classes as this one. When tests are loaded by a
        // URLClassLoader, that loader's URLs are added to the system class path.
        StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
        if (Main.class.getClassLoader() instanceof URLClassLoader loader) // a launcher that loads tests itself
            for (URL url : loader.getURLs()) cp.append(File.pathSeparator).append(new File(url.toURI()).getPath());
        Process start = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", cp.toString(), "net.minecraft.server.Main")
                .redirectErrorStream(true).start();
        // Closes the child's standard input so its server console gets end of input straight away.
        start.getOutputStream().close(); // no console lines
        // Reads all output before waiting. This keeps the pipe from filling up and blocking the
        // child, and it returns once the child closes its output.
        String log = new String(start.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The child must actually exit within 120 s. A hung server fails the test.
        assertTrue(start.waitFor(120, TimeUnit.SECONDS));
        assertTrue(log.contains("Tensura Minesura loaded!"), log);
        assertTrue(log.contains("HELLO FROM COMMON SETUP"), log);
        assertTrue(log.contains("DIRT BLOCK >> minecraft:dirt"), log);
        assertTrue(log.contains("The magic number is... 42"), log);
        assertTrue(log.contains("Server started: Tensura skills loaded."), log);
        // Common setup has to log before the server reports that it has started.
        assertTrue(log.indexOf("DIRT BLOCK") < log.indexOf("Server started"), "common setup before the server starts");
    }

    @Test
    void serverConfigNobilityCapsAreWhatGrantReads() {
        assertEquals(5, Config.MAX_REROLLS.get());
        // The title caps in the server config, in the same order as the titles array: 4 knights
        // and lords, down to 1 duke and king.
        int[] caps = {4, 4, 3, 3, 2, 2, 1, 1};
        Title[] titles = {Title.KNIGHT, Title.LORD, Title.BARON, Title.VISCOUNT, Title.COUNT, Title.MARQUIS, Title.DUKE, Title.KING};
        for (int i = 0; i < titles.length; i++) assertEquals(caps[i], Config.maxFor(titles[i]), titles[i].name());

        // With the duke cap raised to 2, the first two grants succeed and the third gets the cap
        // message. The duke title is shown as "Jarl" in these messages.
        Config.MAX_DUKES.set(2);
        try {
            String out = Game.run("login p1Liege", "login p1DukeA", "login p1DukeB", "login p1DukeC", "as p1Liege",
                    "/minesura nobility found Cfgland", "/minesura nobility grant p1DukeA DUKE",
                    "/minesura nobility grant p1DukeB DUKE", "/minesura nobility grant p1DukeC DUKE");
            assertTrue(out.contains("You granted the title of Jarl to p1DukeB."), "a second duke with maxDukes 2: " + out);
            assertTrue(out.contains("Your kingdom already has the maximum number of Jarl (2)."), out);
        } finally {
            // Puts the cap back to 1 and disbands the test kingdom, even if an assertion fails.
            Config.MAX_DUKES.set(1);
            Game.run("as p1Liege", "/minesura nobility disband");
        }
    }

    @Test
    void staticSkillRegistriesHoldTheModsSkills() {
        Game.run("tick"); // booted
        Map<String, Class<?>> expected = Map.of(
                "fire_slash", MagiculeMartialArt.class, "air_jump", AirJumpArt.class, "diamond_zephyr", DiamondZephyrArt.class,
                "heavens_wrath", HeavensWrathMagic.class, "arcane_heart", ArcaneHeartSkill.class,
                "blazing_heart", BlazingHeartSkill.class, "endless_appetite", EndlessAppetiteSkill.class,
                "walpurgis", WalpurgisGateSkill.class, "stormforged_hammer", StormforgedHammerSkill.class);
        // Each id must resolve in the static skill registry to an instance of the expected class.
        expected.forEach((id, type) -> assertInstanceOf(type, SkillRegistry.SKILLS.get(ours(id)), id));
        assertEquals(Skill.SkillType.UNIQUE, ((Skill) SkillRegistry.SKILLS.get(ours("stormforged_hammer"))).getType());
        assertEquals(Skill.SkillType.EXTRA, ((Skill) SkillRegistry.SKILLS.get(ours("arcane_heart"))).getType());
    }

    @Test
    void deferredRegistriesFillTheirRegistries() {
        Game.run("tick"); // booted
        // The exact numbers of registered skills and races.
        assertEquals(44, ModContent.SKILLS.getEntries().size());
        assertEquals(37, ModContent.RACES.getEntries().size());
        List<DeferredRegister<?>> registers = List.of(ModContent.BLOCKS, ModContent.ITEMS, ModContent.BLOCK_ENTITIES,
                ModContent.SHADOW_ITEMS, RelicItems.ITEMS, ModContent.CREATIVE_MODE_TABS, ModContent.SKILLS,
                ModContent.ARMOR_MATERIALS, ModContent.RACES, ModContent.MENU_TYPES, ModContent.ENTITY_TYPES,
                ModContent.LOOT_MODIFIER_SERIALIZERS, ModBlocks.BLOCKS, ModItems.ITEMS, ModLootModifiers.LOOT_MODIFIERS,
                ModParticles.PARTICLES, ModSounds.SOUNDS);
        // Every register must be non-empty, and every holder in it must be bound and live in the
        // mod's namespace.
        for (DeferredRegister<?> register : registers) {
            assertTrue(register.getEntries().size() > 0);
            for (DeferredHolder<?, ?> holder : register.getEntries()) {
                assertTrue(holder.isBound(), holder.getId().toString());
                assertEquals("tensura_minesura", holder.getId().getNamespace());
            }
        }
        assertTrue(ModEffects.UNSHED_FURY.isBound() && ModEffects.DAMAGE_IMMUNITY.isBound());
        assertTrue(net.minecraft.core.registries.BuiltInRegistries.ITEM.containsKey(ours("trade_stall")), "blocks come with their item");
    }

    @Test
    void spawnedEntitiesCarryTheirAttributes() {
        Game.run("as Dev");
        Map<String, Double> followRange = Map.of("living_weapon", 40.0, "mpreg_baby", 24.0, "raid_greater_daemon", 32.0);
        followRange.forEach((type, range) -> {
            String out = Game.run("spawn " + type + " 4000 65 4000");
            // The (?s) flag lets the pattern match across newlines, so the whole output is
            // replaced by just the id after "spawned #".
            LivingEntity e = (LivingEntity) Game.MAIN.server.overworld().getEntity(Integer.parseInt(out.replaceAll("(?s).*spawned #(\\d+).*", "$1")));
            try {
                assertEquals(range, e.getAttributeValue(Attributes.FOLLOW_RANGE), type);
                assertTrue(e.getAttribute(Attributes.MAX_HEALTH) != null && e.getHealth() > 0, type);
            } finally {
                // Discards each entity even if an assertion fails, so no mob is left standing at
                // 4000 65 4000.
                e.discard();
            }
        });
        String out = Game.run("spawn raid_greater_daemon 4000 65 4000");
        LivingEntity boss = (LivingEntity) Game.MAIN.server.overworld().getEntity(Integer.parseInt(out.replaceAll("(?s).*spawned #(\\d+).*", "$1")));
        // The raid boss must also carry armor toughness, scale and Tensura's max magicule
        // attribute.
        assertNotNull(boss.getAttribute(Attributes.ARMOR_TOUGHNESS), "added for the raid boss");
        assertNotNull(boss.getAttribute(Attributes.SCALE));
        assertNotNull(boss.getAttribute(TensuraAttributes.MAX_MAGICULE), "from Tensura's daemon attributes");
        boss.discard();
    }
}
