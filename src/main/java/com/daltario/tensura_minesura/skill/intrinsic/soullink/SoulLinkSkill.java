package com.daltario.tensura_minesura.skill.intrinsic.soullink;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Intrinsic skill "Soul Link" — binds the caster's soul to a chosen player's body.
 *
 * Modes (cycle with the skill keybind):
 *   0. Link    — send a link offer (chat accept/decline) to a player in front of you.
 *   1. Secure  — toggle the linked soul between free-flying and the host's shared body.
 *   2. Break   — sever the link; the soul loses 33% of its current SHP.
 *
 * A secured soul cannot be damaged (damage is cancelled before it applies) — see SoulLinkEvents.onIncomingDamage.
 * Every successful action grants mastery and starts that mode's cooldown.
 */
public class SoulLinkSkill extends Skill {
    public SoulLinkSkill() {
        super(SkillType.INTRINSIC);
    }

    /** Always possible. */
    public boolean canInteractSkill(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    /** A secured soul can always use the skill, skipping the usual activation checks. */
    @Override
    public boolean canActivateSkill(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // A secured soul bypasses all of the superclass's activation checks.
        if (entity instanceof ServerPlayer sp && SoulLinkManager.isSecured(sp)) {
            return true;
        }
        return super.canActivateSkill(instance, entity, mode);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 3;
    }

    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Reverse adds 2 modulo 3, which steps backwards and wraps: 0 goes to 2, and 2 goes to 1.
        return reverse ? (mode + 2) % 3 : (mode + 1) % 3;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 1 -> "soul_link.secure";
            case 2 -> "soul_link.break";
            // Mode 0 and any mode outside 0 to 2 map to Link.
            default -> "soul_link.link";
        };
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide()) return;
        if (!(entity instanceof ServerPlayer player)) return;

        // Mastery and cooldown are granted only when the manager reports success. A failed action
        // costs nothing.
        switch (mode) {
            case 0 -> {
                ServerPlayer target = getPlayerInFront(player, 5.0);
                if (target == null) {
                    player.displayClientMessage(Component.translatable("tensura_minesura.message.soul_link.no_target")
                            .withStyle(ChatFormatting.RED), false);
                    return;
                }
                if (SoulLinkManager.offerLink(player, target)) {
                    instance.addMasteryPoint(player);
                    // The second argument is the mode index, matching the case, so each mode has
                    // its own cooldown.
                    instance.setCoolDown(5, 0);
                }
            }
            case 1 -> {
                if (SoulLinkManager.toggleSecure(player)) {
                    instance.addMasteryPoint(player);
                    instance.setCoolDown(3, 1);
                }
            }
            case 2 -> {
                if (SoulLinkManager.breakLink(player, true)) {
                    instance.addMasteryPoint(player);
                    instance.setCoolDown(10, 2);
                }
            }
        }
    }

    private ServerPlayer getPlayerInFront(ServerPlayer player, double distance) {
        Vec3 eye = player.getEyePosition(1.0f);
        Vec3 look = player.getLookAngle();
        Vec3 reach = eye.add(look.scale(distance));
        // The box covers the path of the look vector, inflated by one block. It gathers candidates
        // whose bounding boxes the eye ray must then actually cross.
        AABB box = player.getBoundingBox().expandTowards(look.scale(distance)).inflate(1.0);
        // The first match in the order the level returns is used, which is not necessarily the
        // closest player.
        return (ServerPlayer) player.level().getEntitiesOfClass(Player.class, box,
                        t -> t != player && t.getBoundingBox().clip(eye, reach).isPresent())
                .stream()
                .filter(target -> target instanceof ServerPlayer)
                .map(target -> (ServerPlayer) target)
                .findFirst()
                .orElse(null);
    }
}
