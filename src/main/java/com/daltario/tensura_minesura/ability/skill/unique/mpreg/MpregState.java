package com.daltario.tensura_minesura.ability.skill.unique.mpreg;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Per-player pregnancy state, kept in persistent data.
 * {@link #applyPassive} derives the passive attribute buffs from the baby count.
 */
public final class MpregState {
    public static final int MAX_LEVEL = 9;
    /** Maximum baby count; the count and the passive are clamped to it. */
    public static final int BABY_CAP = 100;

    public static final String PD_LEVEL = "MpregLevel";
    public static final String PD_FATHER = "MpregFather";
    public static final String PD_FATHER_NAME = "MpregFatherName";
    public static final String PD_BABIES = "MpregBabies";

    private MpregState() {}

    // Id of the passive attribute modifiers.
    private static final ResourceLocation PASSIVE_ID = ResourceLocation.fromNamespaceAndPath(
            "tensura_minesura", "mpreg_passive");

    public static int getLevel(Player p) { return p.getPersistentData().getInt(PD_LEVEL); }

    public static void setLevel(Player p, int level) {
        // Stored level is always kept in 0..MAX_LEVEL. Callers may pass any int.
        p.getPersistentData().putInt(PD_LEVEL, Math.max(0, Math.min(MAX_LEVEL, level)));
    }

    public static UUID getFather(Player p) {
        CompoundTag pd = p.getPersistentData();
        // Returns null when no father is recorded, which is the normal non-pregnant state.
        return pd.hasUUID(PD_FATHER) ? pd.getUUID(PD_FATHER) : null;
    }

    public static String getFatherName(Player p) { return p.getPersistentData().getString(PD_FATHER_NAME); }

    public static void setFather(Player p, UUID id, String name) {
        CompoundTag pd = p.getPersistentData();
        // A null id clears both keys together, so the name never outlives the UUID.
        if (id == null) { pd.remove(PD_FATHER); pd.remove(PD_FATHER_NAME); }
        else { pd.putUUID(PD_FATHER, id); pd.putString(PD_FATHER_NAME, name == null ? "" : name); }
    }

    public static void clearPregnancy(Player p) { setLevel(p, 0); setFather(p, null, null); }

    /** Broadcasts a player's current level to every connected client. */
    public static void broadcast(ServerPlayer p) {
        PacketDistributor.sendToAllPlayers(new MpregSyncPayload(p.getUUID(), getLevel(p)));
    }

    // ---- baby count and passives ----

    public static int getBabies(Player p) { return p.getPersistentData().getInt(PD_BABIES); }

    /** Sets the baby count (clamped to the cap) and refreshes the passive to match. */
    public static void setBabies(Player p, int n) {
        // Clamped before storing, so repeated addBaby calls cannot push the count past 100 or
        // below 0.
        p.getPersistentData().putInt(PD_BABIES, Math.max(0, Math.min(BABY_CAP, n)));
        applyPassive(p);
    }

    /** Adjusts the baby count by {@code delta} (cap/floor enforced) and refreshes the passive. */
    public static void addBaby(Player p, int delta) { setBabies(p, getBabies(p) + delta); }

    /** Applies (or clears, when the count reaches 0) HP / armor / damage / mastery / learning passives. Idempotent. */
    public static void applyPassive(Player p) {
        // Example: 10 babies give +20 max health, +6 armor, +5 attack damage, +0.5 mastery gain
        // and +1 learning gain. At the cap of 100 the health bonus is +200.
        int b = Math.min(BABY_CAP, getBabies(p));
        put(p, Attributes.MAX_HEALTH, b * 2.0);
        put(p, Attributes.ARMOR, b * 0.6);
        put(p, Attributes.ATTACK_DAMAGE, b * 0.5);
        put(p, TensuraAttributes.ABILITY_MASTERY_GAIN, b * 0.05);
        put(p, TensuraAttributes.ABILITY_LEARNING_GAIN, b * 0.1);
    }

    /** Strips the passives. */
    public static void clearPassive(Player p) {
        remove(p, Attributes.MAX_HEALTH);
        remove(p, Attributes.ARMOR);
        remove(p, Attributes.ATTACK_DAMAGE);
        remove(p, TensuraAttributes.ABILITY_MASTERY_GAIN);
        remove(p, TensuraAttributes.ABILITY_LEARNING_GAIN);
    }

    private static void put(Player p, Holder<Attribute> attr, double value) {
        AttributeInstance inst = p.getAttribute(attr);
        if (inst == null) return;
        // A zero value removes the modifier instead of leaving a zero-valued one attached.
        if (value == 0) { inst.removeModifier(PASSIVE_ID); return; }
        // Every passive shares one id, so replacing it makes repeated calls idempotent instead of
        // stacking.
        inst.addOrReplacePermanentModifier(new AttributeModifier(PASSIVE_ID, value, AttributeModifier.Operation.ADD_VALUE));
    }

    private static void remove(Player p, Holder<Attribute> attr) {
        AttributeInstance inst = p.getAttribute(attr);
        if (inst != null) inst.removeModifier(PASSIVE_ID);
    }
}
