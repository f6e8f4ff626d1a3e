/*
 * Implements the intrinsic chimera skill. Pressing it on the server sends a chimera player their
 * current selection for each slot and their budget in an OpenChimeraGuiPayload. handleApply takes
 * the chosen names back in a ChimeraApplyPayload, resolves each against its slot and reports
 * whether ChimeraBody.apply accepted the form.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.chimera;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

public class ChimeraSkill extends Skill {

    public ChimeraSkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Runs only on the server and only for players; other entities and client-side calls do
        // nothing.
        if (entity.level().isClientSide() || !(entity instanceof Player player)) return;
        if (!ChimeraBody.isChimera(player)) return;
        // The ServerPlayer pattern is needed because sendToPlayer targets a ServerPlayer.
        if (player instanceof ServerPlayer sp) {
            OpenChimeraGuiPayload payload = new OpenChimeraGuiPayload(
                    ChimeraBody.getSelected(player, ChimeraSlot.HEAD).name(),
                    ChimeraBody.getSelected(player, ChimeraSlot.TORSO).name(),
                    ChimeraBody.getSelected(player, ChimeraSlot.ARMS).name(),
                    ChimeraBody.getSelected(player, ChimeraSlot.LEGS).name(),
                    ChimeraBody.budget(player));
            PacketDistributor.sendToPlayer(sp, payload);
            // A mastery point is added only after a payload was sent, so presses by non-chimera
            // players gain none.
            instance.addMasteryPoint(player);
        }
    }

    /** Server-side handler for {@link ChimeraApplyPayload}. */
    public static void handleApply(ServerPlayer sp, ChimeraApplyPayload payload) {
        if (!ChimeraBody.isChimera(sp)) return;
        // Each field is resolved against its own slot, so a wrong-slot or garbled name falls back
        // to that slot's plain mutation rather than failing.
        ChimeraMutation head = ChimeraMutation.byNameOrPlain(payload.head(), ChimeraSlot.HEAD);
        ChimeraMutation body = ChimeraMutation.byNameOrPlain(payload.body(), ChimeraSlot.TORSO);
        ChimeraMutation arms = ChimeraMutation.byNameOrPlain(payload.arms(), ChimeraSlot.ARMS);
        ChimeraMutation legs = ChimeraMutation.byNameOrPlain(payload.legs(), ChimeraSlot.LEGS);
        boolean ok = ChimeraBody.apply(sp, head, body, arms, legs);
        if (ok) {
            sp.sendSystemMessage(Component.literal("§a✦ Your flesh reshapes to your will."));
        } else {
            sp.sendSystemMessage(Component.literal("§cThat form exceeds your body's capacity. §7(over budget)"));
        }
    }
}
