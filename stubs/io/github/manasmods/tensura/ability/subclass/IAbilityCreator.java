// Stand-in for Tensura Reincarnated's IAbilityCreator: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.subclass;

import com.google.common.collect.MapMaker;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * A skill that lets its owner create (learn) one skill picked from a list. The menu is headless:
 * openSkillCreationMenu keeps the offer, and {@link #choose} picks from it.
 */
public interface IAbilityCreator {
    Map<ServerPlayer, Offer> OFFERS = new MapMaker().weakKeys().makeMap();
    /** Created skills that only last a while (getCreatedSkillTimer > 0): instance -> game time it is forgotten at. */
    Map<ManasSkillInstance, Long> EXPIRES = new MapMaker().weakKeys().makeMap();
    /** Key, in the creating skill instance's tag, of the id of the skill it created last. */
    String CREATED_SKILL = "CreatedSkill";

    /** An open creation menu: the creating skill's instance, the mode it was opened from and the choices. */
    record Offer(IAbilityCreator creator, ManasSkillInstance instance, int mode, List<ResourceLocation> choices) {
    }

    int getCreationCooldown(ManasSkillInstance instance, Player player);

    int getCreatedSkillTimer(ManasSkillInstance instance, Player player);

    void onGainingCreatingMastery(ManasSkillInstance instance, Player player);

    boolean allowToCreateDuplicateAbility(ManasSkillInstance instance, Player player, ManasSkill skill);

    void onCreateAbility(ManasSkillInstance instance, Player player, ManasSkillInstance chosen);

    default void openSkillCreationMenu(ManasSkillInstance instance, ServerPlayer player, int mode, List<ResourceLocation> choices) {
        OFFERS.put(player, new Offer(this, instance, mode, List.copyOf(choices)));
    }

    /**
     * The player picks choice index of their open offer: the skill is learned (unless already
     * known and duplicates are not allowed), the creating skill records its id under CreatedSkill, goes on cooldown in that mode,
     * gains mastery, and onCreateAbility runs. Returns whether a skill was created.
     */
    static boolean choose(ServerPlayer player, int index) {
        Offer offer = OFFERS.remove(player);
        if (offer == null || index < 0 || index >= offer.choices().size()) return false;
        ManasSkill skill = SkillAPI.getSkillRegistry().get(offer.choices().get(index));
        if (skill == null) return false;
        IAbilityCreator creator = offer.creator();
        boolean known = SkillAPI.getSkillsFrom(player).getSkill(skill).isPresent();
        if (known && !creator.allowToCreateDuplicateAbility(offer.instance(), player, skill)) return false;
        ManasSkillInstance chosen = skill.createDefaultInstance();
        if (!known && !SkillAPI.getSkillsFrom(player).learnSkill(chosen, null)) return false;
        if (known) chosen = SkillAPI.getSkillsFrom(player).getSkill(skill).get();
        int timer = creator.getCreatedSkillTimer(offer.instance(), player);
        if (!known && timer > 0) EXPIRES.put(chosen, player.level().getGameTime() + timer * 20L); // seconds, as cooldowns
        // The creating skill remembers what it created last (Tensura's "CreatedSkill" tag entry).
        offer.instance().getOrCreateTag().putString(CREATED_SKILL, String.valueOf(skill.getRegistryName()));
        offer.instance().setCoolDown(creator.getCreationCooldown(offer.instance(), player), offer.mode());
        creator.onGainingCreatingMastery(offer.instance(), player);
        creator.onCreateAbility(offer.instance(), player, chosen);
        offer.instance().markDirty();
        return true;
    }

    /** Forgets the player's created skills whose timer ran out (Tensura checks it every player tick). */
    static void forgetExpired(Player player) {
        for (ManasSkillInstance learned : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
            Long at = EXPIRES.get(learned);
            if (at == null || player.level().getGameTime() < at) continue;
            EXPIRES.remove(learned);
            SkillAPI.getSkillsFrom(player).forgetSkill(learned);
        }
    }
}
