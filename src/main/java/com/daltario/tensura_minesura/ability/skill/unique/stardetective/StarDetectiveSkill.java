/*
 * A unique skill with two key modes, a toggleable hidden state, and passive bonuses that are
 * reapplied on every tick call. Toggling on gives the player the presence concealment effect,
 * drops them from other players' tab lists and sends a fake "left the game" message. Toggling off
 * reverses all three. While toggled, onTick keeps refreshing the short concealment effect, and it
 * also adds fixed-ID permanent modifiers if they are missing. Key mode 0 flips a "pd_active" flag
 * in the skill tag and adds or removes analysis attributes, while mode 1 opens the refining menu.
 * onForgetSkill strips everything the skill added, and static helpers keep per-skill knowledge
 * counters in the player's persistent data.
 */
package com.daltario.tensura_minesura.ability.skill.unique.stardetective;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.subclass.IRefining;
import io.github.manasmods.tensura.ability.subclass.IRepeatCrafting;
import io.github.manasmods.tensura.effect.template.TensuraMobEffect;
import io.github.manasmods.tensura.menu.container.SpatialStorageContainer;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.AttributeHelper;

import java.util.Collections;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;

public class StarDetectiveSkill extends Skill implements IRefining<StarDetectiveSkill>, IRepeatCrafting<StarDetectiveSkill> {

    // === Knowledge Constants ===
    public static final String NBT_KNOWLEDGE_ROOT = "StarDetective_Knowledge";
    /**
     * Upper bound that addKnowledge clamps every stored counter to.
     */
    public static final int MAX_KNOWLEDGE = 100;
    public static final int TEMP_LEARN_THRESHOLD = 50;
    public static final int KNOWLEDGE_PER_USE = 2;

    // === Attribute Modifier IDs ===
    private static final ResourceLocation ID_LEARNING = id("sd_learning");
    /**
     * Fixed IDs let getModifier detect an existing modifier, so repeated ticks do not stack, and
     * let onForgetSkill remove exactly these modifiers.
     */
    private static final ResourceLocation ID_RESIST_BYPASS = id("sd_resist_bypass");
    private static final ResourceLocation ID_PHYS_BYPASS = id("sd_phys_bypass");

    /**
     * Builds a location in the "tensura_minesura" namespace from the given path.
     */
    private static ResourceLocation id(String s) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", s);
    }

    public StarDetectiveSkill() { super(SkillType.UNIQUE); }

    // =========================
    // IRefining + IRepeatCrafting
    // =========================
    @Override public SpatialStorageContainer getSpatialStorage(ManasSkillInstance instance, HolderLookup.Provider provider) {
        // A fresh container is built on each call and filled from the "SpatialStorage" list in the
        // skill tag, where 10 is the NBT type ID for compound tags.
        SpatialStorageContainer c = new SpatialStorageContainer(20, 64);
        CompoundTag tag = instance.getOrCreateTag();
        c.fromTag(tag.getList("SpatialStorage", 10), provider);
        return c;
    }
    @Override public int getSpatialStorageIdOffset() { return 11; }
    @Override public boolean isAutoRefiningAllowed() { return true; }
    @Override public boolean hasAutoCraftingTab() { return true; }

    @Override public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) { return true; }
    @Override public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return true; }

    // === Modes ===
    @Override public int getModes(ManasSkillInstance instance) { return 2; }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // The reverse flag is ignored, because with two modes stepping forward or back both land
        // on the other mode (0 becomes 1, 1 becomes 0).
        return mode == 0 ? 1 : 0;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Mode 0 is predictive deduction and mode 1 is forgery, matching the modeNumber branches
        // in onPressed.
        return mode == 0 ? "star_detective.predictive_deduction" : "star_detective.forgery";
    }

    // =========================
    // Toggle: Private Investigator
    // =========================
    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        // Packets and chat messages exist only on the server, so client calls and non-player
        // entities do nothing.
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer sp)) return;
        applyConcealment(sp, instance.getSkill());
        // Only viewers who fail canSeeHidden lose the tab entry and get the fake leave message, so
        // the same filter keeps both effects consistent.
        hideFromTabList(sp);
        broadcastFakeLeave(sp);
        sp.level().playSound(null, sp.blockPosition(),
                TensuraSoundEvents.PRESENCE_CONCEALMENT.get(),
                SoundSource.PLAYERS, 1.0F, 1.0F);
        sp.displayClientMessage(Component.literal(
                "§8[Star Detective] §5Private Investigator §aACTIVE§8. You are hidden."), true);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        // Same server-player guard as onToggleOn, so toggle-off is also a no-op on the client or
        // for non-player entities.
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer sp)) return;
        removeConcealment(sp);
        restoreInTabList(sp);
        broadcastFakeJoin(sp);
        sp.displayClientMessage(Component.literal(
                "§8[Star Detective] §5Private Investigator §7INACTIVE§8."), true);
    }

    // =========================
    // onTick
    // =========================
    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // Non-player entities receive none of the passive bonuses.
        if (entity.level().isClientSide() || !(entity instanceof Player player)) return;

        // +7 Ability Learning (permanent attribute modifier)
        AttributeInstance learnAttr = player.getAttribute(TensuraAttributes.ABILITY_LEARNING_GAIN);
        // The modifier is added only when absent, so calling this each tick leaves a single +7
        // modifier in place instead of replacing it every time.
        if (learnAttr != null && learnAttr.getModifier(ID_LEARNING) == null) {
            learnAttr.addOrReplacePermanentModifier(
                    new AttributeModifier(ID_LEARNING, 7.0, AttributeModifier.Operation.ADD_VALUE));
        }

        // 1-point resist bypass (passive — always applies)
        applyResistBypass(player);

        // Private Investigator: maintain concealment effect
        if (instance.isToggled() && player instanceof ServerPlayer sp) {
            // The concealment effect lasts only 200 ticks, so refreshing it while toggled stops it
            // from expiring mid-use.
            applyConcealment(sp, instance.getSkill());
        }

        // Refining / auto-crafting
        this.onRefiningTick(instance, player);
        // Both crafting hooks run on every server tick for players, whatever the toggle or mode
        // state.
        this.onRepeatCraftingTick(instance, player);
    }

    // =========================
    // Key Press
    // =========================
    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int modeNumber) {
        // Both branches change server state, so client presses are ignored.
        if (entity.level().isClientSide()) return;

        // modeNumber == 1 means this is the second mode (forgery) → open refining menu
        if (modeNumber == 1) {
            // Forgery mode opens a menu only and returns before the predictive deduction flag is
            // read or changed.
            this.openRefiningMenu(entity, instance);
            return;
        }

        // modeNumber == 0 → Predictive Deduction toggle
        if (!(entity instanceof ServerPlayer sp)) return;

        // The flag lives in the skill instance tag, so the on or off state outlives a single key
        // press.
        boolean isActive = instance.getOrCreateTag().getBoolean("pd_active");
        if (isActive) {
            instance.getOrCreateTag().putBoolean("pd_active", false);
            // Marking the instance dirty after changing its tag lets the changed flag be saved or
            // synced.
            instance.markDirty();
            // Removal uses the same flags as in onForgetSkill, so both paths clear the same
            // attribute set.
            AttributeHelper.removeAnalysisAttributes(sp, true, true, false);
            sp.displayClientMessage(Component.literal(
                    "§6[Star Detective] §ePredictive Deduction §7INACTIVE§6."), true);
        } else {
            instance.getOrCreateTag().putBoolean("pd_active", true);
            instance.markDirty();
            // A mastered skill gives grade 2 with radius offset 40, and an unmastered one gives
            // grade 1 with offset 25.
            int grade = instance.isMastered(sp) ? 2 : 1;
            int radiusOffset = instance.isMastered(sp) ? 40 : 25;
            AttributeHelper.addAnalysisAttributes(sp, grade, radiusOffset);
            sp.displayClientMessage(Component.literal(
                    "§6[Star Detective] §ePredictive Deduction §aACTIVE§6. Analytical Appraisal engaged."), true);
        }
    }

    // =========================
    // Forget Skill Cleanup
    // =========================
    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // The superclass cleanup runs before the server-only check, so it also runs on the client.
        super.onForgetSkill(instance, entity);
        if (entity.level().isClientSide()) return;

        // Clean up PD attributes
        if (instance.getOrCreateTag().getBoolean("pd_active")) {
            // Analysis attributes are removed only when the flag shows they were added, and the
            // flag is cleared so no stale state remains.
            instance.getOrCreateTag().putBoolean("pd_active", false);
            if (entity instanceof ServerPlayer sp) {
                AttributeHelper.removeAnalysisAttributes(sp, true, true, false);
            }
        }

        // Remove +7 learning modifier
        AttributeInstance learnAttr = entity.getAttribute(TensuraAttributes.ABILITY_LEARNING_GAIN);
        if (learnAttr != null) learnAttr.removeModifier(ID_LEARNING);

        // Remove 1-point resist bypass
        removeResistBypass(entity);

        // Remove concealment effect
        removeConcealment(entity);
        // Vanilla invisibility is also removed, along with the concealment effect.
        entity.removeEffect(MobEffects.INVISIBILITY);

        // Restore visible to other players (undo broadcastFakeLeave)
        if (entity instanceof ServerPlayer sp && instance.isToggled()) {
            // The rejoin message and tab entry are restored only if the skill was toggled, which
            // is the only case where the fake leave was sent.
            restoreInTabList(sp);
            broadcastFakeJoin(sp);
        }
    }

    // =========================
    // Knowledge System
    // =========================
    public static void addKnowledge(Player player, ResourceLocation skillId, int amount) {
        // Reads the stored count for the skill's string ID, where a missing key counts as 0, then
        // adds the amount and caps the total at MAX_KNOWLEDGE. For example, 99 plus 2 stores 100.
        CompoundTag persistent = player.getPersistentData();
        CompoundTag knowledge = persistent.contains(NBT_KNOWLEDGE_ROOT)
                ? persistent.getCompound(NBT_KNOWLEDGE_ROOT) : new CompoundTag();
        String key = skillId.toString();
        knowledge.putInt(key, Math.min(knowledge.getInt(key) + amount, MAX_KNOWLEDGE));
        // Writing the compound back is needed when it was created fresh because the root key was
        // missing.
        persistent.put(NBT_KNOWLEDGE_ROOT, knowledge);
    }

    public static int getKnowledge(Player player, ResourceLocation skillId) {
        CompoundTag persistent = player.getPersistentData();
        // With no root compound, no knowledge has been recorded, so 0 is returned, which is also
        // what getInt gives for a missing key.
        if (!persistent.contains(NBT_KNOWLEDGE_ROOT)) return 0;
        return persistent.getCompound(NBT_KNOWLEDGE_ROOT).getInt(skillId.toString());
    }

    // =========================
    // Concealment Helpers
    // =========================
    private static void applyConcealment(ServerPlayer player, ManasSkill skill) {
        Holder<MobEffect> effect = TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT);
        // The effect lasts 200 ticks at amplifier 2, with the ambient, particle and icon flags all
        // false, and the player and skill are passed as its source.
        TensuraMobEffect.addEffect(player, new MobEffectInstance(effect, 200, 2, false, false, false), player, skill);
    }

    private static void removeConcealment(LivingEntity entity) {
        // The registered effect is wrapped as a holder so removeEffect can match the instance
        // added in applyConcealment.
        Holder<MobEffect> effect = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(TensuraMobEffects.PRESENCE_CONCEALMENT.get());
        entity.removeEffect(effect);
    }

    private static void hideFromTabList(ServerPlayer player) {
        // A single remove packet for the player's UUID is built once and sent to each chosen
        // viewer.
        ClientboundPlayerInfoRemovePacket remove = new ClientboundPlayerInfoRemovePacket(List.of(player.getUUID()));
        for (ServerPlayer other : player.server.getPlayerList().getPlayers()) {
            if (other == player) continue;
            // Viewers who can see hidden players keep the tab entry.
            if (canSeeHidden(other)) continue;
            other.connection.send(remove);
        }
    }

    private static void restoreInTabList(ServerPlayer player) {
        // Restoring uses the player-initializing update packet, so their tab entry is re-created
        // from current data.
        ClientboundPlayerInfoUpdatePacket init = ClientboundPlayerInfoUpdatePacket.createPlayerInitializing(
                Collections.singleton(player));
        for (ServerPlayer other : player.server.getPlayerList().getPlayers()) {
            if (other == player) continue;
            // Unlike the hide path, this sends to every other player without the canSeeHidden
            // filter.
            other.connection.send(init);
        }
    }

    private static void broadcastFakeLeave(ServerPlayer player) {
        // The message uses the vanilla leave translation key and yellow style, so it reads like a
        // real leave message.
        Component msg = Component.translatable("multiplayer.player.left", player.getDisplayName())
                .withStyle(ChatFormatting.YELLOW);
        for (ServerPlayer other : player.server.getPlayerList().getPlayers()) {
            if (other == player) continue;
            if (canSeeHidden(other)) continue;
            other.sendSystemMessage(msg);
        }
    }

    private static void broadcastFakeJoin(ServerPlayer player) {
        // The join message mirrors the fake leave and uses the vanilla join key.
        Component msg = Component.translatable("multiplayer.player.joined", player.getDisplayName())
                .withStyle(ChatFormatting.YELLOW);
        for (ServerPlayer other : player.server.getPlayerList().getPlayers()) {
            if (other == player) continue;
            // Skipping players who can see hidden ones avoids a join message for someone they
            // never saw leave.
            if (canSeeHidden(other)) continue;
            other.sendSystemMessage(msg);
        }
    }

    /**
     * A viewer sees hidden players with permission level 2 or more, or with presence sense at
     * amplifier 2 or higher. Amplifier 0 or 1 returns false.
     */
    private static boolean canSeeHidden(ServerPlayer viewer) {
        if (viewer.hasPermissions(2)) return true;
        Holder<MobEffect> senseHolder = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(TensuraMobEffects.PRESENCE_SENSE.get());
        if (viewer.hasEffect(senseHolder)) {
            MobEffectInstance fx = viewer.getEffect(senseHolder);
            // getEffect is null-checked even after hasEffect returned true.
            return fx != null && fx.getAmplifier() > 1;
        }
        return false;
    }

    // =========================
    // 1-Point Resist Bypass Helpers
    // =========================
    private static void applyResistBypass(Player player) {
        AttributeInstance rdAttr = player.getAttribute(TensuraAttributes.RESISTANCE_DEGRADATION);
        // Uses the same add-if-missing pattern as the learning modifier, adding +1 to resistance
        // degradation.
        if (rdAttr != null && rdAttr.getModifier(ID_RESIST_BYPASS) == null) {
            rdAttr.addOrReplacePermanentModifier(
                    new AttributeModifier(ID_RESIST_BYPASS, 1.0, AttributeModifier.Operation.ADD_VALUE));
        }
        AttributeInstance prAttr = player.getAttribute(TensuraAttributes.PHYSICAL_RESIST_DEGRADATION);
        // A second +1 goes to physical resist degradation under its own ID, so the two modifiers
        // are tracked separately.
        if (prAttr != null && prAttr.getModifier(ID_PHYS_BYPASS) == null) {
            prAttr.addOrReplacePermanentModifier(
                    new AttributeModifier(ID_PHYS_BYPASS, 1.0, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    private static void removeResistBypass(LivingEntity entity) {
        AttributeInstance rdAttr = entity.getAttribute(TensuraAttributes.RESISTANCE_DEGRADATION);
        // Each removal is guarded by a null attribute check, so entities without these attributes
        // are skipped.
        if (rdAttr != null) rdAttr.removeModifier(ID_RESIST_BYPASS);
        AttributeInstance prAttr = entity.getAttribute(TensuraAttributes.PHYSICAL_RESIST_DEGRADATION);
        if (prAttr != null) prAttr.removeModifier(ID_PHYS_BYPASS);
    }
}
