/*
 * Ties the bank to the intrinsic skill. A key press on the server sends the player's balance to
 * the client, and handleAction applies deposit or withdraw requests from the client and replies
 * with the new balance. The skill's tick keeps the tier modifiers in line with the balance, and
 * forgetting the skill removes those modifiers.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.goblingreed;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Goblin Greed – intrinsic. Pressing the skill key opens the bank screen.
 * Tracks a value-based boost applied as permanent attribute modifiers.
 */
public class GoblinGreedSkill extends Skill {

    public GoblinGreedSkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Only the server side holds the balance, so client calls return early.
        if (entity.level().isClientSide()) return;
        if (!(entity instanceof ServerPlayer sp)) return;
        PacketDistributor.sendToPlayer(sp, new OpenGoblinBankPayload(GoblinGreed.getValue(sp)));
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide()) return;
        if (!(entity instanceof Player player)) return;
        // The boost is reapplied every 10 ticks, so balance changes take effect within half a
        // second at the normal tick rate.
        if (player.tickCount % 10 == 0) {
            // re-applies the tier modifiers so value changes take effect
            GoblinGreed.applyBoost(player);
        }
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onForgetSkill(instance, entity);
        // The modifiers are permanent, so they must be removed here or they would outlast the
        // skill.
        if (entity instanceof Player player) {
            GoblinGreed.clearBoost(player);
        }
    }

    /** Server side of bank actions sent by the client screen. */
    public static void handleAction(ServerPlayer sp, GoblinBankActionPayload payload) {
        // Action codes 1..4 map to bronze, silver, gold and stellar; an unknown code returns
        // before any boost update or reply.
        switch (payload.action()) {
            case 0 -> GoblinGreed.depositAll(sp);
            case 1 -> GoblinGreed.withdraw(sp, GoblinGreed.BRONZE, payload.count());
            case 2 -> GoblinGreed.withdraw(sp, GoblinGreed.SILVER, payload.count());
            case 3 -> GoblinGreed.withdraw(sp, GoblinGreed.GOLD, payload.count());
            case 4 -> GoblinGreed.withdraw(sp, GoblinGreed.STELLAR, payload.count());
            default -> {
                return;
            }
        }
        // Reapplying here means a change shows at once instead of waiting for the next 10-tick
        // pass.
        GoblinGreed.applyBoost(sp);
        PacketDistributor.sendToPlayer(sp, new OpenGoblinBankPayload(GoblinGreed.getValue(sp)));
    }
}
