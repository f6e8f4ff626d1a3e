/*
 * Decides a living entity's Chimera tier from its race registry name and turns it into a cost
 * budget, then manages four per-slot mutation choices stored as names in the player's persistent
 * data. apply validates the tier and budget, writes the names, rebuilds attribute modifiers from
 * the summed mutation stats and swaps granted skills for slots that changed. reapply rebuilds the
 * same state from what is already stored, and clear undoes it. Every modifier uses a fixed id
 * built by id(), so each rebuild replaces the previous modifier instead of stacking on it.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.chimera;

import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.core.ModUtil;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * Core logic: detects which Chimera tier a player has (from their race id),
 * stores their per-slot selection in persistent data, and applies the combined
 * mutation bonuses as attribute modifiers.
 *
 * <p>Selections live in {@code PersistentData} as keys {@code ChimeraHead},
 * {@code ChimeraTorso}, {@code ChimeraArms}, {@code ChimeraLegs}.
 */
public final class ChimeraBody {

    private ChimeraBody() {}

    /** Budget per tier (index 0 = non-chimera). */
    private static final int[] BUDGET = {0, 5, 10, 14, 18};

    /** Chimera race id → tier. */
    private static final Map<ResourceLocation, Integer> RACE_TIER = Map.of(
            id("larva"),   1,
            id("lesser"),  2,
            id("greater"), 3,
            id("apex"),    4
    );

    /** Shorthand for a tensura_minesura "chimera_" ResourceLocation. */
    private static ResourceLocation id(String s) {
        // The same helper names both the race ids and the modifier ids, e.g. id("hp") gives
        // tensura_minesura:chimera_hp.
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", "chimera_" + s);
    }

    /** Tier 0–4 based on race. */
    public static int getTier(LivingEntity entity) {
        // Any exception from the race lookup, and any race not in RACE_TIER, yields tier 0, so
        // callers treat the entity as non-Chimera.
        try {
            return RaceAPI.getRaceFrom(entity).getRace()
                    .map(inst -> RACE_TIER.getOrDefault(inst.getRace().getRegistryName(), 0))
                    .orElse(0);
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isChimera(LivingEntity entity) {
        return getTier(entity) > 0;
    }

    public static int budget(LivingEntity entity) {
        // RACE_TIER only produces 1 to 4, so BUDGET[t] stays in range; e.g. tier 3 gives a budget
        // of 14.
        int t = getTier(entity);
        return t > 0 ? BUDGET[t] : 0;
    }

    public static boolean hasChimeraSkill(Player player) {
        // A failing skill lookup counts as not having the skill rather than propagating.
        try {
            return SkillAPI.getSkillsFrom(player).getSkill(ModContent.CHIMERIC_FORM.get()).isPresent();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasSpecial(Player player, String tag) {
        // Re-reads all four stored selections from persistent data on every call, so it always
        // reflects the latest apply.
        for (ChimeraSlot slot : ChimeraSlot.values())
            if (getSelected(player, slot).specials.contains(tag)) return true;
        return false;
    }

    // region Selection storage
    static String pdKey(ChimeraSlot slot) {
        // Keeps the first letter and lowercases the rest, e.g. HEAD becomes "ChimeraHead" and
        // TORSO becomes "ChimeraTorso"; these keys must match what ChimeraEvents copies on clone.
        return "Chimera" + slot.name().charAt(0) + slot.name().substring(1).toLowerCase();
    }

    public static ChimeraMutation getSelected(Player player, ChimeraSlot slot) {
        String name = player.getPersistentData().getString(pdKey(slot));
        // Turning the stored name into a mutation, including when nothing was stored, is left to
        // byNameOrPlain for this slot.
        return ChimeraMutation.byNameOrPlain(name, slot);
    }

    public static int totalCost(ChimeraMutation head, ChimeraMutation body,
                                ChimeraMutation arms, ChimeraMutation legs) {
        // Plain sum with no bounds; apply rejects only when it is strictly greater than the
        // budget, so costs of 3, 4, 5 and 2 exactly fill a tier 3 budget of 14.
        return head.cost + body.cost + arms.cost + legs.cost;
    }

    /**
     * Stores 4 selections, re-applies attribute bonuses and swaps the granted
     * skills of changed slots.
     * @return true on success; false for non-Chimera / over budget.
     */
    public static boolean apply(Player player, ChimeraMutation head, ChimeraMutation body,
                                ChimeraMutation arms, ChimeraMutation legs) {
        int tier = getTier(player);
        // Both checks run before anything is written, so a rejected call leaves the stored
        // selections, modifiers and skills unchanged.
        if (tier <= 0) return false;
        if (totalCost(head, body, arms, legs) > BUDGET[tier]) return false;

        // Capture old mutations before overwriting so we can update grantedSkills.
        ChimeraMutation oldHead  = getSelected(player, ChimeraSlot.HEAD);
        // The old selections must be read before the putString calls, because getSelected reads
        // the same keys that are about to be overwritten.
        ChimeraMutation oldTorso = getSelected(player, ChimeraSlot.TORSO);
        ChimeraMutation oldArms  = getSelected(player, ChimeraSlot.ARMS);
        ChimeraMutation oldLegs  = getSelected(player, ChimeraSlot.LEGS);

        CompoundTag pd = player.getPersistentData();
        pd.putString(pdKey(ChimeraSlot.HEAD),  head.name());
        // The parameter named body is stored under the TORSO key.
        pd.putString(pdKey(ChimeraSlot.TORSO), body.name());
        pd.putString(pdKey(ChimeraSlot.ARMS),  arms.name());
        pd.putString(pdKey(ChimeraSlot.LEGS),  legs.name());
        // Modifiers are rebuilt from the new values even for slots whose mutation did not change.
        applyAttributes(player, head, body, arms, legs);

        updateGrantedSkill(player, oldHead,  head);
        updateGrantedSkill(player, oldTorso, body);
        updateGrantedSkill(player, oldArms,  arms);
        updateGrantedSkill(player, oldLegs,  legs);
        return true;
    }

    /**
     * Re-applies attribute modifiers and grants any missing mutation skills.
     * Clears everything when the player is no longer a Chimera.
     */
    public static void reapply(Player player) {
        // Losing the tier strips modifiers and skills, but the stored names stay, so regaining a
        // tier restores the same form.
        if (getTier(player) <= 0) { clear(player); return; }
        ChimeraMutation head  = getSelected(player, ChimeraSlot.HEAD);
        ChimeraMutation torso = getSelected(player, ChimeraSlot.TORSO);
        ChimeraMutation arms  = getSelected(player, ChimeraSlot.ARMS);
        ChimeraMutation legs  = getSelected(player, ChimeraSlot.LEGS);
        applyAttributes(player, head, torso, arms, legs);
        // This only adds skills; skills of mutations that are no longer selected are removed
        // solely by updateGrantedSkill during apply.
        for (ChimeraMutation m : new ChimeraMutation[]{head, torso, arms, legs})
            grantIfMissing(player, m);
    }

    /**
     * Swaps the granted skill when a slot's mutation changes: forgets the old one,
     * then grants the new one if missing. No-op when the mutation hasn't changed.
     */
    private static void updateGrantedSkill(Player player,
                                            ChimeraMutation oldMutation,
                                            ChimeraMutation newMutation) {
        // Uses reference comparison, so a slot keeps its skill only when the very same mutation
        // object is chosen again.
        if (oldMutation == newMutation) return; // same mutation — attrs updated, skill unchanged
        if (oldMutation.grantedSkill != null) {
            // The registry name is resolved from the supplied skill and used as the key to forget.
            ManasSkill skill = oldMutation.grantedSkill.get();
            ResourceLocation id = skill.getRegistryName();
            if (id != null) SkillAPI.getSkillsFrom(player).forgetSkill(id, null);
        }
        grantIfMissing(player, newMutation);
    }

    private static void grantIfMissing(Player player, ChimeraMutation mutation) {
        if (mutation.grantedSkill == null) return;
        ManasSkill skill = mutation.grantedSkill.get();
        ResourceLocation id = skill.getRegistryName();
        if (id == null) return;
        // Skips players who already hold the skill so an existing instance is not replaced.
        if (SkillAPI.getSkillsFrom(player).getSkill(id).isPresent()) return;
        ModUtil.grantExtraSkill(player, skill);
    }
    // endregion

    // region Attribute modifiers
    private static void applyAttributes(Player player, ChimeraMutation... parts) {
        // Each stat is summed across the four parts, so two parts giving 0.1 hpPct each yield a
        // 0.2 modifier.
        double hpPct = 0, atkPct = 0, atkSpeed = 0, speed = 0, jump = 0, armorPct = 0;
        double scale = 0, reach = 0, kbRes = 0, step = 0, safeFall = 0;
        for (ChimeraMutation m : parts) {
            hpPct += m.hpPct; atkPct += m.atkPct; atkSpeed += m.atkSpeedPct;
            speed += m.speedPct; jump += m.jumpPct; armorPct += m.armorPct;
            scale += m.size; reach += m.reach; kbRes += m.kbRes;
            step += m.step; safeFall += m.safeFall;
        }
        // ADD_MULTIPLIED_TOTAL scales the final value by one plus the amount, so 0.2 hpPct turns
        // 20 max health into 24; ADD_MULTIPLIED_BASE adds base times amount; ADD_VALUE adds the
        // raw number.
        var MUL_TOTAL = AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL;
        var MUL_BASE  = AttributeModifier.Operation.ADD_MULTIPLIED_BASE;
        var ADD       = AttributeModifier.Operation.ADD_VALUE;

        // Each attribute gets one modifier under its own fixed id, which setMod replaces on every
        // rebuild.
        setMod(player, Attributes.MAX_HEALTH,            id("hp"),       hpPct,    MUL_TOTAL);
        setMod(player, Attributes.ATTACK_DAMAGE,          id("atk"),      atkPct,   MUL_TOTAL);
        setMod(player, Attributes.ATTACK_SPEED,           id("atkspeed"), atkSpeed, MUL_BASE);
        setMod(player, Attributes.MOVEMENT_SPEED,         id("speed"),    speed,    MUL_BASE);
        setMod(player, Attributes.JUMP_STRENGTH,          id("jump"),     jump,     MUL_BASE);
        setMod(player, Attributes.ARMOR,                  id("armorpct"), armorPct, MUL_TOTAL);
        setMod(player, Attributes.SCALE,                  id("scale"),    scale,    ADD);
        setMod(player, Attributes.ENTITY_INTERACTION_RANGE, id("reach"),  reach,    ADD);
        setMod(player, Attributes.KNOCKBACK_RESISTANCE,   id("kbres"),   kbRes,    ADD);
        setMod(player, Attributes.STEP_HEIGHT,            id("step"),     step,     ADD);
        setMod(player, Attributes.SAFE_FALL_DISTANCE,     id("safefall"), safeFall, ADD);

        // clamp health to new max so dropping max HP doesn't leave stale excess
        if (player.getHealth() > player.getMaxHealth())
            player.setHealth(player.getMaxHealth());
    }

    public static void clear(Player player) {
        // These eleven suffixes must match the ids used in applyAttributes, or a modifier would
        // survive clear.
        for (String s : new String[]{"hp","atk","atkspeed","speed","jump","armorpct","scale","reach","kbres","step","safefall"})
            removeFromAll(player, id(s));
        // Forgets the skills of the currently stored selections but leaves the stored names in
        // persistent data.
        for (ChimeraSlot slot : ChimeraSlot.values()) {
            ChimeraMutation m = getSelected(player, slot);
            if (m.grantedSkill != null) {
                ResourceLocation skillId = m.grantedSkill.get().getRegistryName();
                if (skillId != null)
                    SkillAPI.getSkillsFrom(player).forgetSkill(skillId, null);
            }
        }
    }

    private static void setMod(Player player, Holder<Attribute> attr,
                                ResourceLocation id, double amount,
                                AttributeModifier.Operation op) {
        var inst = player.getAttribute(attr);
        // Entities without this attribute are skipped.
        if (inst == null) return;
        // Removing before adding keeps repeated rebuilds from stacking, and a zero amount leaves
        // no modifier at all.
        inst.removeModifier(id);
        if (amount != 0) inst.addPermanentModifier(new AttributeModifier(id, amount, op));
    }

    private static void removeFromAll(Player player, ResourceLocation id) {
        // Tries the id on every attribute in ALL_ATTRS rather than only the one it was applied to.
        for (Holder<Attribute> attr : ALL_ATTRS) {
            var inst = player.getAttribute(attr);
            if (inst != null) inst.removeModifier(id);
        }
    }

    /**
     * Static initializers run in textual order, so this array is built after BUDGET and RACE_TIER.
     */
    private static final Holder<Attribute>[] ALL_ATTRS = collectAttrs();
    @SuppressWarnings("unchecked")
    private static Holder<Attribute>[] collectAttrs() {
        // Attributes are stable constants — collect them once at class load.
        return new Holder[]{
                Attributes.MAX_HEALTH, Attributes.ATTACK_DAMAGE, Attributes.ATTACK_SPEED,
                Attributes.MOVEMENT_SPEED, Attributes.JUMP_STRENGTH, Attributes.SCALE,
                Attributes.ENTITY_INTERACTION_RANGE, Attributes.KNOCKBACK_RESISTANCE,
                Attributes.ARMOR, Attributes.STEP_HEIGHT, Attributes.SAFE_FALL_DISTANCE
        };
    }

    /** Current 4 selections as a single map. */
    public static Map<ChimeraSlot, ChimeraMutation> currentConfig(Player player) {
        // The EnumMap keeps entries in ChimeraSlot declaration order.
        Map<ChimeraSlot, ChimeraMutation> map = new EnumMap<>(ChimeraSlot.class);
        for (ChimeraSlot slot : ChimeraSlot.values())
            map.put(slot, getSelected(player, slot));
        return map;
    }
    // endregion
}
