/*
 * Runs race mixin handlers through Mixins.call with real Tensura and Mysticism races and players
 * logged into the Game harness. It checks intrinsic skill lists after the return modifiers,
 * Merfolk wetness callbacks, and the race-spawn injection on ReincarnationMenu.clickMenuButton.
 * Each handler is called after the unmixed method, with that method's result or a fresh callback,
 * to reproduce an applied injection. The nested public classes give RandomJoinSpawnDelayMixin and
 * RandomJoinSpawnBridge a class with the fields and methods they reach. The last test changes
 * shared static state and config and restores them in finally.
 */
package com.daltario.tensura_minesura.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.core.RandomJoinSpawnBridge;
import com.daltario.tensura_minesura.feature.racespawn.RaceSpawnConfig;

import io.github.Memoires.mysticism.race.elemental.DivineElementalRace;
import io.github.Memoires.mysticism.race.elemental.ElementalLordRace;
import io.github.Memoires.mysticism.race.elemental.LesserElementalRace;
import io.github.Memoires.mysticism.storage.MysticismStorages;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;
import io.github.manasmods.tensura.menu.ReincarnationMenu;
import io.github.manasmods.tensura.race.dwarf.DwarfRace;
import io.github.manasmods.tensura.race.elf.ElfRace;
import io.github.manasmods.tensura.race.goblin.GoblinRace;
import io.github.manasmods.tensura.race.harpy.HarpyRace;
import io.github.manasmods.tensura.race.human.HumanRace;
import io.github.manasmods.tensura.race.lizardman.LizardmanRace;
import io.github.manasmods.tensura.race.merfolk.MerfolkRace;
import io.github.manasmods.tensura.race.ogre.OgreRace;
import io.github.manasmods.tensura.race.vampire.GhoulRace;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Mixins on races: intrinsic grants, Merfolk water, and the spawn chosen with the reincarnation race. */
class RaceMixinsTest {

    private static ServerPlayer player(String name) {
        // Players are found by the names the "login" commands created.
        return Game.MAIN.server.getPlayerList().getPlayerByName(name);
    }

    private static List<String> ids(List<ManasSkill> skills) {
        // String.valueOf turns a null registry name into "null" instead of throwing.
        return skills.stream().map(s -> String.valueOf(s.getRegistryName())).toList();
    }

    /** What getIntrinsicSkills answers for a Tensura race with DefaultRaceMixin's return modifier. */
    @SuppressWarnings("unchecked")
    private static List<String> tensuraIntrinsics(ManasRace race, LivingEntity entity) {
        // The unmodified list comes first, and the handler gets the race as this with that list as
        // the value to modify.
        List<ManasSkill> original = race.getIntrinsicSkills(race.createDefaultInstance(), entity);
        return ids((List<ManasSkill>) Mixins.call(DefaultRaceMixin.class, ManasRace.class, "onGetIntrinsicSkills", race, original));
    }

    @SuppressWarnings("unchecked")
    private static List<String> elementalIntrinsics(ManasRace race, LivingEntity entity) {
        List<ManasSkill> original = race.getIntrinsicSkills(race.createDefaultInstance(), entity);
        // The elemental handler takes the race, the original list, then the race instance and
        // entity passed to getIntrinsicSkills.
        return ids((List<ManasSkill>) Mixins.call(LesserElementalMixin.class, ManasRace.class, "elemental$addResonance",
                race, original, race.createDefaultInstance(), entity));
    }

    @Test
    void tensuraRacesGetTheirMinesuraIntrinsics() {
        Game.run("login grantgil");
        ServerPlayer p = player("grantgil");
        // Insertion order keeps the checks in a fixed sequence; each assertion names its race
        // class.
        Map<ManasRace, List<String>> expected = new LinkedHashMap<>();
        expected.put(new HumanRace(), List.of("tensura_minesura:human_ambition"));
        expected.put(new GoblinRace(), List.of("tensura_minesura:goblin_greed"));
        expected.put(new ElfRace(), List.of("tensura_minesura:elf_mana_flow"));
        expected.put(new DwarfRace(), List.of("tensura_minesura:dwarf_forgemaster", "tensura_minesura:artisan_echo"));
        expected.put(new MerfolkRace(), List.of("tensura_minesura:merfolk_water_blessing", "tensura:water_attack_resistance"));
        expected.put(new LizardmanRace(), List.of("tensura_minesura:draconic_awakening"));
        expected.put(new GhoulRace(), List.of("tensura_minesura:blood_frenzy"));
        expected.put(new HarpyRace(), List.of("tensura:air_flight"));
        expected.put(new OgreRace(), List.of("tensura:black_flame"));
        expected.put(ModContent.JIANGSHI_RACE.get(), List.of());
        expected.forEach((race, added) -> {
            List<String> original = ids(race.getIntrinsicSkills(race.createDefaultInstance(), p));
            List<String> all = new ArrayList<>(original);
            // The expected list is the original intrinsics followed by each added id not already
            // present, so a race that already has an id is not given it twice, and Jiangshi
            // expects its list unchanged.
            for (String id : added) if (!all.contains(id)) all.add(id);
            assertEquals(all, tensuraIntrinsics(race, p), race.getClass().getSimpleName());
        });
    }

    @Test
    void mysticismElementalsGetResonanceAndTheirElementsMagicsByTier() {
        Game.run("login elemeli");
        ServerPlayer p = player("elemeli");
        // With no element set, only resonance is added.
        assertEquals(List.of("tensura_minesura:elemental_resonance"), elementalIntrinsics(new LesserElementalRace(), p),
                "no element yet: resonance only");
        MysticismStorages.getElementFrom(p).setElement(Element.FLAME);
        assertEquals(List.of("tensura_minesura:elemental_resonance", "tensura:fire"), elementalIntrinsics(new LesserElementalRace(), p));
        // ElementalLordRace with flame: resonance, the base magic and four more, six entries in
        // all.
        assertEquals(List.of("tensura_minesura:elemental_resonance", "tensura:fire", "tensura:fire_bolt", "tensura:fire_breath",
                "tensura:flare_circle", "tensura:hellfire"), elementalIntrinsics(new ElementalLordRace(), p), "tier 3: every flame magic");
        MysticismStorages.getElementFrom(p).setElement(Element.WATER);
        // At the divine tier with water the list also has six entries, megiddo among them.
        assertEquals(6, elementalIntrinsics(new DivineElementalRace(), p).size());
        assertTrue(elementalIntrinsics(new DivineElementalRace(), p).contains("tensura:megiddo"));
    }

    private static boolean wet(Entity entity, String handler, boolean original) {
        // The callback is cancellable; the result is the handler's return value if it cancelled,
        // else the original result.
        CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("isInWaterOrRain", true);
        Mixins.call(MerfolkWaterMixin.class, Entity.class, handler, entity, cir);
        return cir.isCancelled() ? cir.getReturnValue() : original;
    }

    @Test
    void evolvedMerfolkBlessingCountsAsAlwaysWet() {
        Game.run("login merrmo", "learn merfolk_water_blessing");
        ServerPlayer p = player("merrmo");
        assertFalse(wet(p, "minesura$evolvedWaterOrRain", p.isInWaterOrRain()), "dry: the blessing alone is not evolved");
        TensuraStorages.getSpiritFrom(p).setSpiritLevel(Element.WATER, SpiritualMagic.SpiritLevel.GREATER);
        assertTrue(wet(p, "minesura$evolvedWaterOrRain", p.isInWaterOrRain()));
        assertTrue(wet(p, "minesura$evolvedWaterRainOrBubble", p.isInWaterRainOrBubble()));
        Game.run("login merrna");
        TensuraStorages.getSpiritFrom(player("merrna")).setSpiritLevel(Element.WATER, SpiritualMagic.SpiritLevel.GREATER);
        // false is passed as the original so only the handler could make this true.
        assertFalse(wet(player("merrna"), "minesura$evolvedWaterOrRain", false), "a greater water spirit without the blessing");
    }

    /** ReincarnationMenu.clickMenuButton with the race-spawn injection at its return. */
    private static boolean click(ReincarnationMenu menu, ServerPlayer p, int button) {
        // The real method runs first, and its result is handed to the handler as the callback's
        // return value, as an injection at the method's return would see it.
        boolean accepted = menu.clickMenuButton(p, button);
        Mixins.call(ReincarnationRaceSelectSpawnMixin.class, ReincarnationMenu.class, "minesura$onRaceSelected",
                menu, p, button, new CallbackInfoReturnable<>("clickMenuButton", true, accepted));
        return accepted;
    }

    private static int indexOf(ReincarnationMenu menu, String raceId) {
        List<ManasRace> pool = menu.getRacePool();
        // Throws if the menu's race pool has no race with that id.
        for (int i = 0; i < pool.size(); i++) if (String.valueOf(pool.get(i).getRegistryName()).equals(raceId)) return i;
        throw new IllegalStateException("no race " + raceId);
    }

    @SuppressWarnings("unchecked")
    private static Set<UUID> awaitingOverworld() throws Exception {
        // Reads the bridge's private static set of players waiting to arrive in the overworld.
        Field f = RandomJoinSpawnBridge.class.getDeclaredField("pendingOverworldArrival");
        f.setAccessible(true);
        return (Set<UUID>) f.get(null);
    }

    /** The optional randomjoinspawnspacingplayer mod, as far as the bridge and the mixin reach into it. */
    public static final class RandomJoinMod {
        /**
         * Public fields, which the bridge and mixin reach by name on this class.
         */
        public final SearchManager searchManager = new SearchManager();
        public final Storage storage = new Storage();
    }

    public static final class SearchManager {
        public final Map<UUID, Job> jobs = new HashMap<>();

        public Job getOrCreate(UUID id) {
            // Creates a job on first use, so later lookups by the same id return the same job.
            return jobs.computeIfAbsent(id, k -> new Job());
        }

        public void remove(UUID id) {
            jobs.remove(id);
        }
    }

    public static final class Job {
        public int nextTryTick;
    }

    public static final class Storage {
        public boolean hasSpawn(UUID id) {
            // No player ever has a stored spawn here.
            return false;
        }
    }

    @Test
    void reincarnationRaceChoiceQueuesTheRaceSpawnOrTheRandomJoinSearch() throws Exception {
        Game.run("login spawnsia");
        ServerPlayer p = player("spawnsia");
        RandomJoinMod mod = new RandomJoinMod();
        // The spread is saved so finally can restore it after it is set to 0 below.
        int spread = RaceSpawnConfig.RANDOM_SPREAD.get();
        BlockPos ground = new BlockPos(3, 60, 3);
        try {
            // The optional mod starts and the player first joins: its search is held back 100 ticks.
            Mixins.call(RandomJoinSpawnDelayMixin.class, RandomJoinMod.class, "minesura$captureInstance", mod, Game.MAIN.modBus,
                    Game.MAIN.container, new CallbackInfo("<init>", false));
            assertSame(mod, RandomJoinSpawnBridge.modInstance);
            Mixins.call(RandomJoinSpawnDelayMixin.class, RandomJoinMod.class, "minesura$delaySpawnSearch", mod,
                    new PlayerEvent.PlayerLoggedInEvent(p), new CallbackInfo("onFirstJoin", false));
            int joinedAt = Game.MAIN.server.getTickCount();
            assertEquals(joinedAt + 100, mod.searchManager.jobs.get(p.getUUID()).nextTryTick);

            ReincarnationMenu menu = new ReincarnationMenu(1, p.getInventory());
            menu.selectedManasRaceIndex.set(indexOf(menu, "tensura_minesura:jiangshi"));
            // Button 3 is not accepted, and nothing is queued.
            assertFalse(click(menu, p, 3), "not a race button");
            assertFalse(awaitingOverworld().contains(p.getUUID()));
            assertTrue(click(menu, p, -1));
            assertTrue(awaitingOverworld().contains(p.getUUID()), "a race without a spawn entry: search in the overworld");
            // One tick handles the pending arrival and moves the job's next try to the current
            // tick.
            Game.run("tick");
            assertFalse(awaitingOverworld().contains(p.getUUID()));
            assertEquals(Game.MAIN.server.getTickCount(), mod.searchManager.jobs.get(p.getUUID()).nextTryTick, "search run now");

            // Spread 0 plus a stone block at (3, 60, 3); human has a spawn entry, so choosing it
            // cancels the random-join job.
            RaceSpawnConfig.RANDOM_SPREAD.set(0);
            p.serverLevel().setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
            menu.selectedManasRaceIndex.set(indexOf(menu, "tensura:human"));
            assertTrue(RaceSpawnConfig.hasEntry(ResourceLocation.parse("tensura:human")));
            assertTrue(click(menu, p, -1));
            assertFalse(mod.searchManager.jobs.containsKey(p.getUUID()), "the random-join search is cancelled");
            // After three ticks the spawn dimension is stored in persisted data, slow falling is
            // applied and the race is set.
            Game.run("tick 3");
            assertEquals("minecraft:overworld", p.getPersistentData().getCompound(Player.PERSISTED_NBT_TAG).getString("minesura_race_spawn_dim"));
            assertTrue(p.hasEffect(MobEffects.SLOW_FALLING), "dropped from the sky over the race spawn");
            assertEquals("tensura:human", String.valueOf(RaceAPI.getRaceFrom(p).getRace().orElseThrow().getRaceId()));
        } finally {
            // Restores the static bridge instance, the config value and the block so later tests
            // start from the same state.
            RandomJoinSpawnBridge.modInstance = null;
            RaceSpawnConfig.RANDOM_SPREAD.set(spread);
            p.serverLevel().removeBlock(ground, false);
        }
    }
}
