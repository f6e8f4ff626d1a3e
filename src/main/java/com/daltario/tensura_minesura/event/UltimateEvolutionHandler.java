/*
 * On every 20th tick of an awakened server player, goes through a fixed table that pairs a unique
 * skill with an ultimate, and evolves each pair whose ultimate is not yet owned, whose unique is
 * mastered, and whose MP cost the player can meet. The table is built on first use, so the
 * registry entries are resolved during play rather than when the class loads. Pairs are
 * independent of each other, so several evolutions can happen in the same tick when several
 * uniques qualify. Each evolution forgets the unique, clears it from the overworld's unique
 * storage, grants the ultimate, and plays a sound and an announcement.
 */
package com.daltario.tensura_minesura.event;

import com.daltario.tensura_minesura.ability.skill.ultimate.BaseUltimateSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateAceSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateAnathemaSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateBaldurSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateCrimsonSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateEquivalenceSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateFafnirSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateFenrirSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateFreyaSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateGreatSageSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateHeimdallSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateJormungandrSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateLokiSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateOdinSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateSolsticeSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateSurtrSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateThorSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateTyrSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateVoidEdgeSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateWindcallerSkill;
import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateYmirSkill;
import com.daltario.tensura_minesura.feature.reroll.RerollManager;
import com.daltario.tensura_minesura.registry.ultimate.UltimateSkills;
import com.daltario.tensura_minesura.registry.unique.UniqueSkills;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Evolves a mastered unique skill into its ultimate once the player is awakened and has the MP
 * for it. The unique is forgotten and removed from the world's unique storage, and the ultimate
 * is granted through {@link RerollManager#grantBypassing}.
 */
public class UltimateEvolutionHandler {

    /**
     * The unique is held by registry id, the ultimate by its skill instance, and mpCost is the MP
     * the player must be able to cover.
     */
    private record Evolution(ResourceLocation uniqueId, ManasSkill ultimate, double mpCost) {
    }

    /**
     * Null until the first call to evolutions(), then reused for every later tick.
     */
    private static List<Evolution> evolutions;

    /**
     * Builds the table of 20 pairs once; List.of keeps the order and cannot be changed, and the
     * loop follows that order.
     */
    private static List<Evolution> evolutions() {
        if (evolutions == null) {
            evolutions = List.of(
                    new Evolution(UniqueSkills.STORMFORGED_HAMMER.get().getRegistryName(),
                            UltimateSkills.ULTIMATE_THOR.get(), UltimateThorSkill.EVOLVE_MP),
                    new Evolution(UniqueSkills.UNCHAINED_FURY.get().getRegistryName(),
                            UltimateSkills.ULTIMATE_FENRIR.get(), UltimateFenrirSkill.EVOLVE_MP),
                    new Evolution(UniqueSkills.GLEAMING_AURA.get().getRegistryName(),
                            UltimateSkills.ULTIMATE_BALDUR.get(), UltimateBaldurSkill.EVOLVE_MP),
                    new Evolution(UniqueSkills.COURAGE_OATH.get().getRegistryName(),
                            UltimateSkills.ULTIMATE_TYR.get(), UltimateTyrSkill.EVOLVE_MP),
                    new Evolution(UniqueSkills.WORLD_SERPENT_COIL.get().getRegistryName(),
                            UltimateSkills.ULTIMATE_JORMUNGANDR.get(), UltimateJormungandrSkill.EVOLVE_MP),
                    new Evolution(UniqueSkills.GJALLARHORN_CALL.get().getRegistryName(),
                            UltimateSkills.ULTIMATE_HEIMDALL.get(), UltimateHeimdallSkill.EVOLVE_MP),
                    new Evolution(UniqueSkills.TRICKSTER_GAMBIT.get().getRegistryName(),
                            UltimateSkills.ULTIMATE_LOKI.get(), UltimateLokiSkill.EVOLVE_MP),
                    new Evolution(UniqueSkills.ONE_EYED_WISDOM.get().getRegistryName(),
                            UltimateSkills.ULTIMATE_ODIN.get(), UltimateOdinSkill.EVOLVE_MP),
                    new Evolution(UniqueSkills.DRAGON_HOARD.get().getRegistryName(),
                            UltimateSkills.ULTIMATE_FAFNIR.get(), UltimateFafnirSkill.EVOLVE_MP),
                    new Evolution(UniqueSkills.VANIR_BLESSING.get().getRegistryName(),
                            UltimateSkills.ULTIMATE_FREYA.get(), UltimateFreyaSkill.EVOLVE_MP),
                    new Evolution(UniqueSkills.JOTUNN_BODY.get().getRegistryName(),
                            UltimateSkills.ULTIMATE_YMIR.get(), UltimateYmirSkill.EVOLVE_MP),
                    new Evolution(UniqueSkills.RAGNAROKS_HERALD.get().getRegistryName(),
                            UltimateSkills.ULTIMATE_SURTR.get(), UltimateSurtrSkill.EVOLVE_MP),
                    new Evolution(UniqueSkills.ACE_IN_THE_HOLE.get().getRegistryName(),
                            UltimateSkills.ULTIMATE_ACE.get(), UltimateAceSkill.EVOLVE_MP),
                    new Evolution(UniqueSkills.ANATHEMA.get().getRegistryName(),
                            UltimateSkills.ULTIMATE_ANATHEMA.get(), UltimateAnathemaSkill.EVOLVE_MP),
                    new Evolution(UniqueSkills.EQUIVALENCE.get().getRegistryName(),
                            UltimateSkills.ULTIMATE_EQUIVALENCE.get(), UltimateEquivalenceSkill.EVOLVE_MP),
                    new Evolution(UniqueSkills.HEAVENS_FOOL.get().getRegistryName(),
                            UltimateSkills.ULTIMATE_GREAT_SAGE.get(), UltimateGreatSageSkill.EVOLVE_MP),
                    new Evolution(UniqueSkills.RIVERS_DEBT.get().getRegistryName(),
                            UltimateSkills.ULTIMATE_CRIMSON.get(), UltimateCrimsonSkill.EVOLVE_MP),
                    new Evolution(UniqueSkills.THE_LIGHT_BEARER.get().getRegistryName(),
                            UltimateSkills.ULTIMATE_SOLSTICE.get(), UltimateSolsticeSkill.EVOLVE_MP),
                    new Evolution(UniqueSkills.TWIN_HEAVENS.get().getRegistryName(),
                            UltimateSkills.ULTIMATE_VOID_EDGE.get(), UltimateVoidEdgeSkill.EVOLVE_MP),
                    new Evolution(UniqueSkills.WINDCALLER.get().getRegistryName(),
                            UltimateSkills.ULTIMATE_WINDCALLER.get(), UltimateWindcallerSkill.EVOLVE_MP));
        }
        return evolutions;
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        // Limits the work to every 20 ticks, because each pass queries skill storage for every
        // pair.
        if (player.tickCount % 20 != 0) return;
        // Nothing evolves before the player is awakened.
        if (!BaseUltimateSkill.isAwakened(player)) return;

        SkillStorage skills = SkillAPI.getSkillsFrom(player);

        for (Evolution evo : evolutions()) {
            // Skip when the ultimate is already owned.
            if (evo.ultimate.getRegistryName() == null
                    || skills.getSkill(evo.ultimate.getRegistryName()).isPresent()) continue;
            // A missing unique becomes null, so players without it skip this pair.
            ManasSkillInstance unique = skills.getSkill(evo.uniqueId).orElse(null);
            if (unique == null || !unique.isMastered(player)) continue;
            // This is only a check; nothing in this loop takes the MP.
            if (EnergyHelper.isOutOfEnergy(player, 0.0, evo.mpCost)) continue;

            // Forget the unique and free it in the world's unique storage, then grant the ultimate.
            skills.forgetSkill(evo.uniqueId, null);
            // The storage is always read from the overworld, whatever dimension the player is in,
            // so the record applies to the whole server.
            TensuraStorages.getUniqueStorageFrom(level.getServer().overworld())
                    .removeSkill(evo.uniqueId);
            RerollManager.grantBypassing(player, evo.ultimate);

            // The sound and announcement come once for each evolution, so two evolutions in one
            // tick give two of each.
            player.playNotifySound(TensuraSoundEvents.BUFF_ACTIVATE.get(), SoundSource.PLAYERS, 1.0f, 0.6f);
            BaseUltimateSkill.announceEvolution(player, evo.ultimate.getName());
        }
    }
}
