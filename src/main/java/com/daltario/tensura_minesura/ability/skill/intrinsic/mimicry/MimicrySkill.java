/*
 * Handles server-side presses of a two-mode intrinsic skill, keeping the disguise in the player's
 * persistent data. Mode 0 toggles object form: entering records a ground block id, sets the form
 * and primed flags and starts the slot-0 cooldown, while leaving clears the form flag and block;
 * both branches then call MimicryNet.broadcastState and add a mastery point. Mode 1 either calls
 * MimicryEvents.dropFace when a face UUID is stored or, if slot 1 is off cooldown, asks
 * MimicryNet.openPicker to show the picker, which answers with a StealFacePayload.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.mimicry;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Mimicry.
 *
 * Two modes:
 *  - mode 0 "Object Form": become still as a block of the ground under you.
 *    Pressing again unfolds you from it. Entering the form primes an ambush.
 *  - mode 1 "False Face": opens an online-player picker and you take
 *    that player's face. Pressing again while wearing a face drops it.
 */
public class MimicrySkill extends Skill {
    // ---- player data keys ---------------------------------------------
    public static final String PD_OBJECT = "MimicryObjectForm";
    /**
     * These keys, like PD_OBJECT above, are public so other classes read and write the same
     * persistent-data entries; an empty string under PD_FACE_UUID or PD_OBJECT_BLOCK means none is
     * set.
     */
    public static final String PD_OBJECT_BLOCK = "MimicryObjectBlock";
    public static final String PD_PRIMED = "MimicryAmbushPrimed";
    public static final String PD_FACE_UUID = "MimicryFaceUUID";
    public static final String PD_FACE_NAME = "MimicryFaceName";
    public static final String PD_FACE_END = "MimicryFaceEnd";

    /**
     * Cooldown set on slot 0 when entering object form; the refusal message shows the remaining
     * value with an "s" suffix.
     */
    private static final int CD_OBJECT_FORM = 8;
    private static final int CD_FALSE_FACE = 30;

    public MimicrySkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public int getModes(ManasSkillInstance inst) {
        return 2;
    }

    /**
     * Flips between the two modes and ignores the entity and the sneaking flag, so any value other
     * than 0 goes to 0.
     */
    public int nextMode(LivingEntity entity, ManasSkillInstance inst, int current, boolean sneaking) {
        return current == 0 ? 1 : 0;
    }

    @Override
    public String getModeId(ManasSkillInstance inst, int mode) {
        return mode == 0 ? "mimicry.object_form" : "mimicry.false_face";
    }

    public void onPressed(ManasSkillInstance inst, LivingEntity entity, int slot, int mode) {
        // Work runs only on the server and only for players, because the state lives in Player
        // persistent data; client calls and other living entities return at once.
        if (entity.level().isClientSide() || !(entity instanceof Player player)) return;
        CompoundTag pd = player.getPersistentData();

        if (mode == 0) {
            boolean currentlyOn = pd.getBoolean(PD_OBJECT);
            if (!currentlyOn) {
                // The cooldown is checked only on entry, so leaving the form is allowed even while
                // slot 0 is cooling down.
                if (inst.onCoolDown(0)) {
                    player.displayClientMessage(Component.literal(
                            "\u00A77You cannot fold away yet. \u00A78(" + inst.getCoolDown(0) + "s)"), true);
                    return;
                }
                // The face branch is handed to dropFace with false before the block and flags are
                // written, so entering object form always passes through face removal first.
                MimicryEvents.dropFace(player, false);
                pd.putString(PD_OBJECT_BLOCK, blockUnderFeet(player));
                pd.putBoolean(PD_OBJECT, true);
                pd.putBoolean(PD_PRIMED, true);
                // Cooldown starts only on entry, on slot 0 to match the check above.
                inst.setCoolDown(CD_OBJECT_FORM, 0);
                player.sendSystemMessage(Component.literal(
                        "\u00A78You fold into stillness, taking the shape of the ground beneath you..."));
            } else {
                // Leaving clears the form flag and stored block but leaves PD_PRIMED as it was.
                pd.putBoolean(PD_OBJECT, false);
                pd.putString(PD_OBJECT_BLOCK, "");
                player.sendSystemMessage(Component.literal(
                        "\u00A77You unfold from your disguise."));
            }
            // Both the enter and leave branches reach here, so every toggle is broadcast and earns
            // mastery; a refusal on cooldown returned earlier and earns none.
            MimicryNet.broadcastState(player);
            inst.addMasteryPoint(player);
            return;
        }

        // False Face
        if (!pd.getString(PD_FACE_UUID).isEmpty()) {
            MimicryEvents.dropFace(player, true);
            return;
        }
        if (inst.onCoolDown(1)) {
            player.displayClientMessage(Component.literal(
                    "\u00A77You cannot steal another face yet. \u00A78(" + inst.getCoolDown(1) + "s)"), true);
            return;
        }
        // Mastery is added whenever the cooldown check passes, even if no picker is sent.
        if (player instanceof ServerPlayer sp) {
            MimicryNet.openPicker(sp);
        }
        inst.addMasteryPoint(player);
    }

    /** Block id of the ground under the player (or at their feet), stone if both are air. */
    private static String blockUnderFeet(Player player) {
        BlockPos feet = player.blockPosition();
        BlockState bs = player.level().getBlockState(feet.below());
        if (bs.isAir()) bs = player.level().getBlockState(feet);
        if (bs.isAir()) return "minecraft:stone";
        return BuiltInRegistries.BLOCK.getKey(bs.getBlock()).toString();
    }
}
