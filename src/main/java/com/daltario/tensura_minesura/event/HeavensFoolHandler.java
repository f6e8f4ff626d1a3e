/*
 * Keeps Heaven's Fool combat state in each entity's persistent NBT and keeps the skill's attribute
 * modifiers in line with whether the skill is owned, slotted or toggled. Other code feeds the
 * state through addDebt and bumpRenewal and reads it through the getters. onPlayerTick runs on
 * server players each tick and works in a fixed order. It strips foreign staffs first. It then
 * either removes the bonuses when the skill is absent or applies them. After that it turns Optimal
 * Action off on empty energy, decays debt, expires the renewal combo, recounts clones every 10
 * ticks and refreshes the action-bar readout. Each modifier uses a fixed id and is only added when
 * missing, so the per-tick calls never stack.
 */
package com.daltario.tensura_minesura.event;

import com.daltario.tensura_minesura.TextAnim;
import com.daltario.tensura_minesura.item.unique.RuyiJinguBangItem;
import com.daltario.tensura_minesura.registry.unique.UniqueSkills;

import io.github.manasmods.manascore.attribute.api.ManasCoreAttributes;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.entity.human.CloneEntity;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * State and attribute bonuses of the Heaven's Fool skill:
 * <ul>
 *   <li>&quot;Heaven's Debt&quot; - stacks 1..4, decays over time and is shown
 *       on the action bar when it changes.</li>
 *   <li>Consecutive &quot;Awakened Renewal&quot; hits.</li>
 *   <li>The count of the owner's nearby clones.</li>
 *   <li>Critical chance, in-slot battle buffs, Vigour, AP regeneration and
 *       Optimal Action bonuses.</li>
 *   <li>Removal of Ruyi Jingu Bang staffs owned by another player.</li>
 * </ul>
 */
public class HeavensFoolHandler {

    /**
     * These are keys into getPersistentData(). The debt, renewal and clone entries are ints, and
     * the decay and last-hit entries are game-time longs. A missing key reads as 0, which every
     * getter and the tick logic treat as no stacks or no hits.
     */
    private static final String DEBT = "HeavensDebt";
    private static final String DEBT_DECAY = "HeavensDebtDecay";
    /**
     * Holds the debt value last announced on the action bar. The tick compares against it so the
     * message is sent only when the count changes.
     */
    private static final String DEBT_SHOWN = "HeavensDebtShown";
    private static final String RENEWAL = "HeavensRenewal";
    private static final String RENEWAL_LAST = "HeavensRenewalLast";
    private static final String CLONE_COUNT = "HeavensCloneCount";

    /**
     * Permanent modifiers are saved with the entity under these ids, and every check, add and
     * removal looks them up by id. Each id must therefore stay unique and unchanged.
     */
    private static final ResourceLocation CRIT_MOD =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "heavens_fool_crit");
    private static final ResourceLocation AP_REGEN_MOD =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "heavens_fool_ap_regen");

    // ---- in-slot battle buffs ----
    private static final ResourceLocation ATK_SPEED_MOD =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "heavens_fool_atk_speed");
    private static final ResourceLocation DODGE_M_MOD =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "heavens_fool_dodge_melee");
    private static final ResourceLocation DODGE_P_MOD =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "heavens_fool_dodge_proj");

    // ---- Optimal Action toggle bonuses ----
    private static final ResourceLocation OPT_DODGE_NEG =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "heavens_fool_dodge_negate");
    private static final ResourceLocation OPT_LEARN =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "heavens_fool_learning");
    private static final ResourceLocation OPT_RES_DEG =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "heavens_fool_res_degrade");

    // ---- Vigour (+50% max HP / spiritual HP while the skill is owned) ----
    private static final ResourceLocation HP_MOD =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "heavens_fool_health");
    private static final ResourceLocation SHP_MOD =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "heavens_fool_spiritual_health");

    private static final int DEBT_DECAY_TICKS = 300; // 15s per stack
    private static final int RENEWAL_WINDOW = 40;    // 2s to chain renewals

    public static int getDebt(LivingEntity entity) {
        return entity.getPersistentData().getInt(DEBT);
    }

    /**
     * Raises debt by one, capped at 4. The decay clock starts only on the step up from 0, so later
     * stacks don't delay the next decay. For example, debt 2 stamped at t=100 and raised at t=350
     * gives 3, and the tick at t=400 still drops it to 2.
     */
    public static void addDebt(LivingEntity entity) {
        CompoundTag tag = entity.getPersistentData();
        int next = Math.min(4, tag.getInt(DEBT) + 1);
        // This reads the old count, so it must run before the put below.
        if (tag.getInt(DEBT) == 0) tag.putLong(DEBT_DECAY, entity.level().getGameTime());
        tag.putInt(DEBT, next);
    }

    public static int getRenewal(LivingEntity entity) {
        return entity.getPersistentData().getInt(RENEWAL);
    }

    /** Registers a consecutive Awakened Renewal hit; returns the new count. */
    public static int bumpRenewal(LivingEntity entity) {
        CompoundTag tag = entity.getPersistentData();
        long now = entity.level().getGameTime();
        // A hit within RENEWAL_WINDOW ticks of the previous one continues the chain; otherwise the
        // count restarts. For example, a last hit at t=1000 continues at t=1040 (difference 40)
        // and restarts at t=1041. With no stored hit the last time reads as 0.
        int count = now - tag.getLong(RENEWAL_LAST) <= RENEWAL_WINDOW ? tag.getInt(RENEWAL) : 0;
        // The count saturates at 5, so further hits inside the window keep returning 5.
        count = Math.min(5, count + 1);
        tag.putInt(RENEWAL, count);
        tag.putLong(RENEWAL_LAST, now);
        return count;
    }

    /**
     * Zeroes only the count and keeps the last-hit time. The next bumpRenewal still returns 1
     * because it reads the zeroed count.
     */
    public static void clearRenewal(LivingEntity entity) {
        entity.getPersistentData().putInt(RENEWAL, 0);
    }

    /** Resets the Awakened Renewal combo. */
    public static void resetRenewal(LivingEntity entity) {
        entity.getPersistentData().putInt(RENEWAL, 0);
    }

    /**
     * The tick handler only refreshes this every 10 ticks, so it can be up to 9 ticks old.
     */
    public static int getCloneCount(LivingEntity entity) {
        return entity.getPersistentData().getInt(CLONE_COUNT);
    }

    /**
     * While the skill is owned, the next refresh at a multiple of 10 ticks overwrites this zero.
     */
    public static void clearClones(LivingEntity entity) {
        entity.getPersistentData().putInt(CLONE_COUNT, 0);
    }

    /** Removes the stored state, the crit bonus and the combat buffs. */
    public static void clearAll(LivingEntity entity) {
        CompoundTag tag = entity.getPersistentData();
        // DEBT_SHOWN is removed together with DEBT, so both read 0 and no action-bar message
        // follows.
        for (String k : new String[]{DEBT, DEBT_DECAY, DEBT_SHOWN, RENEWAL, RENEWAL_LAST, CLONE_COUNT}) {
            tag.remove(k);
        }
        // Vigour and AP regeneration are left alone here. onPlayerTick applies them while the
        // skill is owned and removes them once it is gone.
        setCrit(entity, false);
        clearBuffs(entity);
    }

    /** Drops the in-slot buffs and the Optimal Action bonuses. */
    private static void clearBuffs(LivingEntity entity) {
        setInSlotBuffs(entity, false);
        setOptimalAction(entity, false);
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only server-side players are handled, so NBT and modifiers change once, on the server.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();

        // 1) Staffs owned by someone else vanish from the inventory.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            // Any staff whose ownerOf string differs from the player's UUID string is replaced
            // with an empty stack, with particles at chest height for each removal. This runs
            // before the skill check, so it applies to players without Heaven's Fool too.
            if (RuyiJinguBangItem.isStaff(stack)
                    && !RuyiJinguBangItem.ownerOf(stack).equals(player.getStringUUID())) {
                player.getInventory().setItem(i, ItemStack.EMPTY);
                level.sendParticles(ParticleTypes.END_ROD, player.getX(),
                        player.getY() + 1.0, player.getZ(), 8, 0.2, 0.3, 0.2, 0.05);
            }
        }

        ManasSkillInstance inst = SkillAPI.getSkillsFrom(player)
                .getSkill(UniqueSkills.HEAVENS_FOOL.get().getRegistryName()).orElse(null);
        // Without the skill every bonus is stripped each tick, which also covers losing the skill.
        // The stored debt, renewal and clone values stay as they are.
        if (inst == null) {
            setCrit(player, false);
            setApRegen(player, false);
            setVigour(player, false);
            clearBuffs(player);
            return;
        }
        CompoundTag tag = player.getPersistentData();
        // Slotting decides the crit and in-slot buffs. Vigour and AP regeneration only need
        // ownership, and the Optimal Action bonuses follow the toggle.
        boolean inSlot = ((TensuraSkill) inst.getSkill()).isInSlot(player);

        // 2) Permanent passives + in-slot battle buffs + Optimal Action.
        setCrit(player, inSlot);
        setInSlotBuffs(player, inSlot);
        setVigour(player, true);
        setOptimalAction(player, inst.isToggled());

        // 2b) Permanent AP regeneration bonus.
        setApRegen(player, true);

        // 2c) Optimal Action switches off when out of energy.
        if (inst.isToggled() && EnergyHelper.isOutOfEnergy(player, 2, 0)) {
            // The bonuses above were already set from the old toggle state. On the tick energy
            // runs out, the Optimal Action modifiers therefore stay until the following tick
            // removes them.
            inst.getSkill().onToggleOff(inst, player);
            inst.setToggled(false);
            inst.markDirty();
        }

        // 3) Heaven's Debt decay.
        int debt = tag.getInt(DEBT);
        // Debt drops by at most one stack per tick and moves the stamp to now. Four stacks stamped
        // at t=0 reach 0 at t=1200 (4 × 300).
        if (debt > 0 && now - tag.getLong(DEBT_DECAY) >= DEBT_DECAY_TICKS) {
            debt -= 1;
            tag.putInt(DEBT, debt);
            tag.putLong(DEBT_DECAY, now);
        }

        // 4) Renewal combo expiry.
        if (tag.getInt(RENEWAL) > 0 && now - tag.getLong(RENEWAL_LAST) > RENEWAL_WINDOW) {
            tag.putInt(RENEWAL, 0);
        }

        // 5) Clone count refresh (~0.5s).
        if (now % 10 == 0) {
            // Counts living clones within 64 blocks of the player's box that carry both the
            // HeavensFoolClone tag and the player's UUID as a tag.
            int clones = level.getEntitiesOfClass(CloneEntity.class, player.getBoundingBox().inflate(64),
                    c -> c.isAlive() && c.getTags().contains("HeavensFoolClone")
                            && c.getTags().contains(player.getStringUUID())).size();
            tag.putInt(CLONE_COUNT, clones);
        }

        // 6) Debt HUD on change.
        if (tag.getInt(DEBT_SHOWN) != debt) {
            tag.putInt(DEBT_SHOWN, debt);
            if (debt > 0) {
                player.displayClientMessage(TextAnim.wrap("wave",
                        "\u2601 Heaven's Debt " + debt + "/4",
                        debt >= 4 ? ChatFormatting.RED : ChatFormatting.GOLD), true);
            }
        }
    }

    private static void setCrit(LivingEntity entity, boolean on) {
        AttributeInstance attr = entity.getAttribute(ManasCoreAttributes.CRITICAL_ATTACK_CHANCE);
        if (attr == null) return;
        if (on) {
            // Adding only when absent keeps the per-tick call from re-applying the flat +100 each
            // tick.
            if (attr.getModifier(CRIT_MOD) == null) {
                attr.addOrReplacePermanentModifier(new AttributeModifier(CRIT_MOD, 100.0,
                        AttributeModifier.Operation.ADD_VALUE));
            }
        } else {
            attr.removeModifier(CRIT_MOD);
        }
    }

    /** Faster attacks + auto-dodge while the skill is in a slot. */
    private static void setInSlotBuffs(LivingEntity entity, boolean on) {
        // All three are flat additions through applyMod. Passing false removes them by id whether
        // or not they were present.
        applyMod(entity, Attributes.ATTACK_SPEED, ATK_SPEED_MOD, 0.6, on);
        applyMod(entity, TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, DODGE_M_MOD, 20.0, on);
        applyMod(entity, TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE, DODGE_P_MOD, 20.0, on);
    }

    /** Vigour: +50% max HP / spiritual HP. */
    private static void setVigour(LivingEntity entity, boolean on) {
        // ADD_MULTIPLIED_TOTAL with 0.5 multiplies the final value by 1.5, so a max health of 20
        // becomes 30.
        applyModPct(entity, Attributes.MAX_HEALTH, HP_MOD, 0.5, on);
        applyModPct(entity, TensuraAttributes.MAX_SPIRITUAL_HEALTH, SHP_MOD, 0.5, on);
    }

    /** Additive multiplied-total modifier (for "+x%" bonuses). */
    private static void applyModPct(LivingEntity entity, Holder<Attribute> attr,
                                    ResourceLocation id, double amount, boolean on) {
        AttributeInstance inst = entity.getAttribute(attr);
        if (inst == null) return;
        if (on) {
            // A modifier already present under this id is left as is, so its amount is never
            // changed by later calls.
            if (inst.getModifier(id) == null) {
                inst.addOrReplacePermanentModifier(new AttributeModifier(id, amount,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        } else {
            inst.removeModifier(id);
        }
    }

    /** The Optimal Action toggle bonuses: dodge negation, ability learning gain and resistance degradation. */
    private static void setOptimalAction(LivingEntity entity, boolean on) {
        // These are flat additions and are present only while the skill is toggled on.
        applyMod(entity, TensuraAttributes.DODGE_NEGATE_CHANCE, OPT_DODGE_NEG, 100.0, on);
        applyMod(entity, TensuraAttributes.ABILITY_LEARNING_GAIN, OPT_LEARN, 4.0, on);
        applyMod(entity, TensuraAttributes.RESISTANCE_DEGRADATION, OPT_RES_DEG, 2.0, on);
    }

    /**
     * This is the ADD_VALUE counterpart of applyModPct, with the same add-if-absent and
     * remove-by-id behaviour. It does nothing for an entity lacking the attribute.
     */
    private static void applyMod(LivingEntity entity, Holder<Attribute> attr,
                                 ResourceLocation id, double amount, boolean on) {
        AttributeInstance inst = entity.getAttribute(attr);
        if (inst == null) return;
        if (on) {
            if (inst.getModifier(id) == null) {
                inst.addOrReplacePermanentModifier(new AttributeModifier(id, amount,
                        AttributeModifier.Operation.ADD_VALUE));
            }
        } else {
            inst.removeModifier(id);
        }
    }

    /** +100% AP regeneration multiplier. */
    private static void setApRegen(LivingEntity entity, boolean on) {
        AttributeInstance inst = entity.getAttribute(TensuraAttributes.AURA_REGENERATION_MULTIPLIER);
        if (inst == null) return;
        if (on) {
            if (inst.getModifier(AP_REGEN_MOD) == null) {
                // Under ADD_MULTIPLIED_TOTAL, 1.0 doubles the final value: a multiplier of 1.0
                // becomes 2.0.
                inst.addOrReplacePermanentModifier(new AttributeModifier(AP_REGEN_MOD, 1.0,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        } else {
            inst.removeModifier(AP_REGEN_MOD);
        }
    }
}
