/*
 * Once per second on the server, looks up the player's kingdom title, strips every nobility
 * attribute modifier and reapplies the set for the current title through title(), so bonuses
 * follow a title change within a second and vanish when it is lost. The last title name is kept in
 * the player's persistent data, and only when it differs from the current one are the infinite
 * effects above the new rank's thresholds removed. Attribute writes go through set() and remove(),
 * which skip any attribute the player lacks.
 */
package com.daltario.tensura_minesura.event;

import com.daltario.tensura_minesura.feature.nobility.KingdomSavedData;
import com.daltario.tensura_minesura.feature.nobility.Title;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Title-scaled passives. Attribute bonuses are applied as modifiers under the
 * {@code tensura_minesura} namespace and refreshed each second: flat attack, armor, learning and
 * mastery gain, plus a percentage bonus to health and spiritual health. Higher titles also grant
 * infinite regeneration, resistance and strength effects, which are removed when the title drops.
 */
public class NobilityBuffHandler {

    /** Namespaced IDs for the attribute modifiers we own (won't touch others). */
    private static ResourceLocation rl(String p) { return ResourceLocation.fromNamespaceAndPath("tensura_minesura", p); }

    /**
     * Each ID names one modifier on one attribute, so addOrReplacePermanentModifier overwrites
     * only this handler's earlier value and removeModifier touches nothing else.
     */
    private static final ResourceLocation ATK_ID = rl("nobility_attack");
    private static final ResourceLocation ARMOR_ID = rl("nobility_armor");
    private static final ResourceLocation HP_ID = rl("nobility_health");
    private static final ResourceLocation SHP_ID = rl("nobility_spiritual_health");
    private static final ResourceLocation LEARNING_ID = rl("nobility_learning_gain");
    private static final ResourceLocation MASTERY_ID = rl("nobility_mastery_gain");
    private static final ResourceLocation AURA_ID = rl("nobility_aura_gain");
    private static final ResourceLocation MAG_ID = rl("nobility_magicule_gain");

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Player tickCount is used, so each player refreshes on its own one-second phase rather
        // than all on the same tick.
        if (player.tickCount % 20 != 0) return;

        Title title = KingdomSavedData.get(player.serverLevel()).titleOf(player.getUUID());
        // Clearing before reapplying means a lost or lowered title leaves no stale bonus, while a
        // kept title is removed and re-added in the same call with no net change.
        clear(player);
        String cur = title == null ? "" : title.name();
        // A missing key reads as an empty string, the same marker used for no title, so an
        // untitled player never enters this block; the first tick with any title does.
        if (!cur.equals(player.getPersistentData().getString("minesura_nobility_last"))) {
            player.getPersistentData().putString("minesura_nobility_last", cur);
            int rank = title == null ? 0 : title.rank();
            // Only infinite-duration effects are stripped, so a timed effect of the same kind
            // survives. Example: losing the title gives rank 0, and each effect whose threshold
            // rank is above 0 is removed.
            if (rank < Title.VISCOUNT.rank()) removeInfinite(player, MobEffects.REGENERATION);
            if (rank < Title.DUKE.rank()) removeInfinite(player, MobEffects.DAMAGE_RESISTANCE);
            if (rank < Title.KING.rank()) removeInfinite(player, MobEffects.DAMAGE_BOOST);
        }
        if (title == null) return;

        switch (title) {
            // Arguments are flat attack, flat armor, health fraction, learning gain and mastery
            // gain; for KING, 0.21 turns a 20-point max health with no other modifiers into 24.2.
            case KNIGHT -> title(player, title, 4, 3, 0.03, 0, 0);
            case LORD -> title(player, title, 5, 4, 0.06, 1, 0);
            case BARON -> title(player, title, 7, 6, 0.08, 1, 0);
            case VISCOUNT -> title(player, title, 8, 7, 0.10, 2, 1);
            case COUNT -> title(player, title, 9, 8, 0.12, 3, 2);
            case MARQUIS -> title(player, title, 12, 11, 0.14, 3, 2);
            case DUKE -> title(player, title, 15, 14, 0.17, 4, 3);
            case KING -> title(player, title, 17, 16, 0.21, 5, 4);
        }
    }

    /**
     * Zero arguments are skipped, so KNIGHT gets no learning or mastery modifier; the health
     * fraction drives both max health and max spiritual health.
     */
    private static void title(ServerPlayer p, Title t, double atk, double armor, double hpPct,
                              double learning, double mastery) {
        if (atk > 0) flat(p, Attributes.ATTACK_DAMAGE, ATK_ID, atk);
        if (armor > 0) flat(p, Attributes.ARMOR, ARMOR_ID, armor);
        if (hpPct > 0) {
            hp(p, hpPct);
            shp(p, hpPct);
        }
        if (learning > 0) flat(p, TensuraAttributes.ABILITY_LEARNING_GAIN, LEARNING_ID, learning);
        if (mastery > 0) flat(p, TensuraAttributes.ABILITY_MASTERY_GAIN, MASTERY_ID, mastery);
        // Effects are re-added every second at amplifier 0 with infinite duration, hidden
        // particles and a visible icon.
        if (t.rank() >= Title.VISCOUNT.rank()) effect(p, MobEffects.REGENERATION, 0);
        if (t.rank() >= Title.DUKE.rank()) effect(p, MobEffects.DAMAGE_RESISTANCE, 0);
        if (t.rank() >= Title.KING.rank()) effect(p, MobEffects.DAMAGE_BOOST, 0);
    }

    private static void flat(ServerPlayer p, Holder<net.minecraft.world.entity.ai.attributes.Attribute> attr, ResourceLocation id, double value) {
        set(p, attr, id, value, AttributeModifier.Operation.ADD_VALUE);
    }

    private static void hp(ServerPlayer p, double pct) {
        set(p, Attributes.MAX_HEALTH, HP_ID, pct, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    private static void shp(ServerPlayer p, double pct) {
        set(p, TensuraAttributes.MAX_SPIRITUAL_HEALTH, SHP_ID, pct, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    private static void set(ServerPlayer p, Holder<net.minecraft.world.entity.ai.attributes.Attribute> attr, ResourceLocation id, double value, AttributeModifier.Operation op) {
        AttributeInstance in = p.getAttribute(attr);
        // Permanent modifiers are saved with the player, but clear() removes them on the next
        // refresh, so a stale value lasts at most one second.
        if (in != null) in.addOrReplacePermanentModifier(new AttributeModifier(id, value, op));
    }

    /**
     * Duration -1 makes the effect infinite, which is what removeInfinite() tests for.
     */
    private static void effect(ServerPlayer p, Holder<MobEffect> e, int amp) {
        p.addEffect(new MobEffectInstance(e, -1, amp, false, false, true));
    }

    private static void removeInfinite(ServerPlayer p, Holder<MobEffect> e) {
        MobEffectInstance mi = p.getEffect(e);
        if (mi != null && mi.isInfiniteDuration()) p.removeEffect(e);
    }

    /**
     * Removes all eight modifier IDs declared above, including aura and magicule gain.
     */
    private static void clear(ServerPlayer p) {
        remove(p, Attributes.ATTACK_DAMAGE, ATK_ID);
        remove(p, Attributes.ARMOR, ARMOR_ID);
        remove(p, Attributes.MAX_HEALTH, HP_ID);
        remove(p, TensuraAttributes.MAX_SPIRITUAL_HEALTH, SHP_ID);
        remove(p, TensuraAttributes.ABILITY_LEARNING_GAIN, LEARNING_ID);
        remove(p, TensuraAttributes.ABILITY_MASTERY_GAIN, MASTERY_ID);
        remove(p, TensuraAttributes.AURA_GAIN, AURA_ID);
        remove(p, TensuraAttributes.MAGICULE_GAIN, MAG_ID);
    }

    private static void remove(ServerPlayer p, Holder<net.minecraft.world.entity.ai.attributes.Attribute> attr, ResourceLocation id) {
        AttributeInstance in = p.getAttribute(attr);
        if (in != null) in.removeModifier(id);
    }

}
