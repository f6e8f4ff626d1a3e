/*
 * Intrinsic skill with three modes that cycle link, spirit walk and break, each handing off to
 * SoulLinkManager on the server. Mastery and the mode's cooldown are granted only when the manager
 * call reports success. Link mode targets the first player found whose bounding box meets a
 * 5-block ray from the user's eyes.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.soullink;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SoulLinkSkill extends Skill {
    public SoulLinkSkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 3;
    }

    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Adding 2 instead of subtracting 1 keeps the result non-negative: reversing from 0 gives
        // 2, and going forward from 2 wraps to 0.
        return reverse ? (mode + 2) % 3 : (mode + 1) % 3;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Any mode other than 1 or 2 maps to the link id.
        return switch (mode) {
            case 1 -> "soul_link.spirit_walk";
            case 2 -> "soul_link.break";
            default -> "soul_link.link";
        };
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide()) return;
        if (!(entity instanceof ServerPlayer player)) return;

        switch (mode) {
            case 0 -> {
                ServerPlayer target = getPlayerInFront(player, 5d);
                if (target == null) {
                    player.displayClientMessage(Component.translatable(
                            "tensura_minesura.message.soul_link.no_target").withStyle(ChatFormatting.RED), false);
                } else if (SoulLinkManager.offerLink(player, target)) {
                    instance.addMasteryPoint(player);
                    // Each mode sets its own cooldown: link 5, spirit walk 3, break 10.
                    instance.setCoolDown(5, 0);
                }
            }
            case 1 -> {
                if (SoulLinkManager.toggleSpiritWalk(player)) {
                    instance.addMasteryPoint(player);
                    instance.setCoolDown(3, 1);
                }
            }
            case 2 -> {
                // A break by the player always passes withCost true, so it costs SHP and reports
                // "not linked" when there is no link.
                if (SoulLinkManager.breakLink(player, true)) {
                    instance.addMasteryPoint(player);
                    instance.setCoolDown(10, 2);
                }
            }
            default -> {
            }
        }
    }

    private ServerPlayer getPlayerInFront(ServerPlayer player, double distance) {
        Vec3 eye = player.getEyePosition(1f);
        Vec3 look = player.getLookAngle();
        Vec3 reach = eye.add(look.scale(distance));
        // The search box covers the whole reach and is padded by one block. The clip test against
        // each candidate's bounding box then keeps only players the ray actually hits.
        AABB box = player.getBoundingBox().expandTowards(look.scale(distance)).inflate(1.0);

        // findFirst takes whichever match the entity query returns first, which is not necessarily
        // the nearest one.
        return player.level().getEntitiesOfClass(Player.class, box,
                        target -> target != player && target.getBoundingBox().clip(eye, reach).isPresent())
                .stream()
                .filter(target -> target instanceof ServerPlayer)
                .map(target -> (ServerPlayer) target)
                .findFirst()
                .orElse(null);
    }
}
