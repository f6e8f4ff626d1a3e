package com.daltario.tensura_minesura.race;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.TensuraMinesura;
import com.daltario.tensura_minesura.core.EpDamageReductionSavedData;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.race.template.DefaultRace;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;

/** Shared steps of the race tests: own players and mobs far from the others, race and skill lookups. */
public final class RaceRig {
    /**
     * Holds only static helpers.
     */
    private RaceRig() {
    }

    /** A new player standing on stone at (x, 65, 0.5), looking along +Z. */
    public static ServerPlayer join(String name, double x) {
        Game.run("login " + name);
        ServerPlayer p = Game.MAIN.player;
        p.moveTo(x, 65, 0.5, 0, 0);
        // Stone under the feet gives the player solid ground. Flag 3 updates neighbours and sends
        // the change to clients.
        p.level().setBlock(BlockPos.containing(x, 64, 0.5), Blocks.STONE.defaultBlockState(), 3);
        return p;
    }

    /** A 500-HP axolotl without EP, spawned through the console. */
    public static LivingEntity mob(double x, double y, double z) {
        String out = Game.run("spawn minecraft:axolotl " + x + " " + y + " " + z);
        // Reads the entity id from the "spawned #N" console output.
        LivingEntity e = (LivingEntity) Game.MAIN.player.serverLevel().getEntity(Integer.parseInt(out.replaceAll("(?s).*spawned #(\\d+).*", "$1")));
        // The max health is raised first because setHealth clamps to the current maximum. In the
        // other order the mob would stay at its default health.
        e.getAttribute(Attributes.MAX_HEALTH).setBaseValue(500);
        e.setHealth(500);
        EnergyHelper.setMaxAura(e, 0);
        EnergyHelper.setMaxMagicule(e, 0);
        return e;
    }

    public static String race(LivingEntity e) {
        return RaceAPI.getRaceFrom(e).getRace().map(r -> String.valueOf(r.getRaceId())).orElse("none");
    }

    public static boolean has(LivingEntity e, String skillId) {
        return SkillAPI.getSkillsFrom(e).getSkill(id(skillId)).isPresent();
    }

    public static ManasSkillInstance skill(LivingEntity e, String skillId) {
        return SkillAPI.getSkillsFrom(e).getSkill(id(skillId)).orElseThrow();
    }

    public static ResourceLocation id(String text) {
        // Ids without a namespace belong to this mod: "dwarf" becomes "tensura_minesura:dwarf",
        // while "tensura:dwarf" is kept as written.
        return text.contains(":") ? ResourceLocation.parse(text) : ResourceLocation.fromNamespaceAndPath(TensuraMinesura.MODID, text);
    }

    /** Eats a race item (40 ticks) and accepts its offer; returns what was printed. */
    public static String eatAndAccept(String item) {
        // The accept comes right after eating, so it answers the offer this item just made.
        return Game.run("give " + item, "use", "tick 40", "/raceoffer accept");
    }

    /** Evolves the player's race as Tensura does at the end of an evolution: into its default evolution. */
    public static void evolve(ServerPlayer p) {
        // Throws if the player has no race.
        ManasRaceInstance current = RaceAPI.getRaceFrom(p).getRace().orElseThrow();
        // Works only for races that extend DefaultRace; any other race fails the cast.
        RaceAPI.getRaceFrom(p).setRace(((DefaultRace) current.getRace()).getDefaultEvolution(current, p), true);
    }

    /** Runs the steps with the EP damage reduction off, so damage numbers are the mod's own. */
    public static void withoutEpReduction(Runnable steps) {
        EpDamageReductionSavedData data = EpDamageReductionSavedData.get(Game.MAIN.server.overworld());
        // The previous setting is restored afterwards, so later tests see the world as they found
        // it.
        boolean was = data.isEnabled();
        data.setEnabled(false);
        try {
            steps.run();
        } finally {
            data.setEnabled(was);
        }
    }

    /** Runs the steps at noon under a clear sky in the overworld. */
    public static void atClearNoon(Runnable steps) {
        ServerLevel level = Game.MAIN.server.overworld();
        // Time and weather are saved here and put back in the finally block. Day time 6000 is
        // noon.
        long time = level.getDayTime();
        boolean raining = level.isRaining();
        boolean thundering = level.isThundering();
        level.setDayTime(6000);
        level.setWeather(false, false);
        try {
            steps.run();
        } finally {
            level.setDayTime(time);
            level.setWeather(raining, thundering);
        }
    }
}
