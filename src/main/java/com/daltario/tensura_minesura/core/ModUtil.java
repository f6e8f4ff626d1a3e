/*
 * Static helpers around the skill storage returned by SkillAPI.getSkillsFrom, plus enchantment and
 * game-rule lookups. hasSkill, getInstance and countMasteredSkills reach the storage's getSkill
 * and getLearnedSkills by reflection and turn any failure into false, empty or 0, so callers never
 * see an exception from them. grantExtraSkill goes through the normal learnSkill path.
 * grantLearnedDirect builds a TensuraSkillInstance itself, may write a value into its tag, stores
 * it with updateSkill, checks that it was stored and then syncs the player.
 */
package com.daltario.tensura_minesura.core;

import com.daltario.tensura_minesura.ModContent;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.manascore.storage.api.StorageHolder;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class ModUtil {

    private ModUtil() {}

    public static boolean hasSkill(LivingEntity entity, ResourceLocation skillId) {
        try {
            // The method lookup runs on every call. A missing method, an access failure or any
            // exception thrown inside getSkill all land in the catch and report false.
            Method getter = SkillAPI.class.getMethod("getSkillsFrom", LivingEntity.class);
            Object storage = getter.invoke(null, entity);
            if (storage == null) {
                return false;
            }
            // getMethod on the runtime class finds only public methods, including inherited ones.
            Method getSkill = storage.getClass().getMethod("getSkill", ResourceLocation.class);
            Optional<?> result = (Optional<?>) getSkill.invoke(storage, skillId);
            return result != null && result.isPresent();
        } catch (Exception e) {
            return false;
        }
    }

    public static Optional<ManasSkillInstance> getInstance(LivingEntity entity, ResourceLocation skillId) {
        try {
            Method getter = SkillAPI.class.getMethod("getSkillsFrom", LivingEntity.class);
            Object storage = getter.invoke(null, entity);
            if (storage == null) {
                return Optional.empty();
            }
            Method getSkill = storage.getClass().getMethod("getSkill", ResourceLocation.class);
            // The cast is unchecked, so an Optional holding something other than a
            // ManasSkillInstance only fails later, where a caller uses its contents.
            @SuppressWarnings("unchecked")
            Optional<ManasSkillInstance> result = (Optional<ManasSkillInstance>) getSkill.invoke(storage, skillId);
            return result == null ? Optional.empty() : result;
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    public static int countMasteredSkills(LivingEntity entity) {
        try {
            Method getter = SkillAPI.class.getMethod("getSkillsFrom", LivingEntity.class);
            Object storage = getter.invoke(null, entity);
            if (storage == null) {
                return 0;
            }
            Method getLearned = storage.getClass().getMethod("getLearnedSkills");
            Object learned = getLearned.invoke(storage);
            // Anything other than a Collection, including null, counts as no skills.
            if (!(learned instanceof Collection<?> collection)) {
                return 0;
            }
            int count = 0;
            for (Object o : collection) {
                // Only ManasSkillInstance elements that report mastery for this entity are
                // counted; all other elements are skipped.
                if (o instanceof ManasSkillInstance instance && instance.isMastered(entity)) {
                    count++;
                }
            }
            return count;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Level of an enchantment (by path, e.g. "sharpness") on a stack, 0 if absent. */
    public static int getEnchantLevel(ItemStack stack, String enchantPath) {
        // A stack without the enchantments component returns 0.
        ItemEnchantments enchants = stack.get(DataComponents.ENCHANTMENTS);
        if (enchants == null) {
            return 0;
        }
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchants.entrySet()) {
            // Holders without a registry key map to null and are skipped. Only the path is
            // compared, so for "sharpness" an enchantment with that path in any namespace matches,
            // and the first one in iteration order wins.
            ResourceLocation rl = entry.getKey().unwrapKey().map(k -> k.location()).orElse(null);
            if (rl != null && rl.getPath().equals(enchantPath)) {
                return entry.getIntValue();
            }
        }
        return 0;
    }

    /** Whether the "players can't naturally gain skills" game rule is enabled. */
    public static boolean skillGainRestricted(Player player) {
        return player.level().getGameRules().getBoolean(ModContent.DISABLE_NATURAL_SKILL_GAIN);
    }

    /**
     * Teaches the player a fresh default instance of the skill; returns whether learning succeeded.
     */
    public static boolean grantExtraSkill(Player player, ManasSkill skill) {
        // The null second argument is passed straight to learnSkill.
        return SkillAPI.getSkillsFrom(player).learnSkill(skill.createDefaultInstance(), null);
    }

    /**
     * Inserts the skill directly into the player's storage, marked as mastered against its first mode.
     */
    public static boolean grantLearnedDirect(ServerPlayer player, ManasSkill skill) {
        return grantLearnedDirect(player, skill, null);
    }

    /**
     * Same as grantLearnedDirect, but marks mastery against the given mode id instead of
     * whatever getModeId(instance, 0) returns. Returns false if the skill was already known
     * or could not be stored.
     */
    public static boolean grantLearnedDirect(ServerPlayer player, ManasSkill skill, String modeId) {
        ResourceLocation id = skill.getRegistryName();
        // A skill with no registry name could not be looked up afterwards, so it is rejected
        // before anything changes.
        if (id == null) {
            return false;
        }
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        // A skill the player already knows is left untouched, so its existing instance is never
        // replaced.
        if (skills.getSkill(id).isPresent()) {
            return false;
        }
        TensuraSkillInstance instance = new TensuraSkillInstance(skill);
        String key = modeId;
        // With no explicit mode id, only a TensuraSkill supplies a key, taken from mode index 0.
        // Any other skill called with a null modeId gets no tag entry.
        if (key == null && skill instanceof TensuraSkill tensuraSkill) {
            key = tensuraSkill.getModeId(instance, 0);
        }
        if (key != null) {
            instance.getOrCreateTag().putDouble(key, 99999.0);
        }
        skills.updateSkill(instance, true);
        // Reading the skill back by id confirms that updateSkill actually stored the instance
        // before success is reported.
        if (skills.getSkill(id).isEmpty()) {
            return false;
        }
        // The sync call runs only for players that implement StorageHolder; other player types get
        // no explicit sync here.
        if (player instanceof StorageHolder holder) {
            holder.manasCore$sync();
        }
        return true;
    }
}
