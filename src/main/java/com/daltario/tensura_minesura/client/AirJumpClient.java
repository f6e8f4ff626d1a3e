package com.daltario.tensura_minesura.client;

import com.daltario.tensura_minesura.network.AirJumpPayload;
import com.daltario.tensura_minesura.registry.martial.MartialArts;
import com.daltario.tensura_minesura.registry.ultimate.UltimateSkills;
import com.daltario.tensura_minesura.registry.unique.UniqueSkills;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Jump to LEAP: leaving the ground by jumping arms Air Jump, and each fresh jump
 * press while airborne then asks the server for a leap, as long as the player has
 * Air Jump, Ace in the Hole or Ultimate Ace.
 */
public class AirJumpClient {
    private static boolean wasJumpDown = false;
    private static boolean wasOnGround = true;
    /** Air Jump is armed: another airborne jump will leap. */
    private static boolean primed = false;

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // With no player, reset to standing with jump released, so a new world never starts armed.
        if (player == null) {
            wasJumpDown = false;
            wasOnGround = true;
            primed = false;
            return;
        }

        boolean onGround = player.onGround();
        boolean isJumpDown = mc.options.keyJump.isDown();
        // Only the tick the key goes from up to down counts, so holding jump never sends a second
        // leap.
        boolean justPressedJump = isJumpDown && !wasJumpDown;

        // On leaving the ground, arm only if jump was held (a ground jump, not a walk-off).
        if (wasOnGround && !onGround) {
            // The last tick counts too, since the press that lifted the player may already be
            // released.
            primed = isJumpDown || wasJumpDown;
        }
        // Landing disarms.
        if (!wasOnGround && onGround) {
            primed = false;
        }

        // Stored before the early returns below, so press and ground edges are tracked every tick.
        wasJumpDown = isJumpDown;
        wasOnGround = onGround;

        // No leap on the ground, on ladders or vines, or in water.
        if (!justPressedJump || onGround || player.onClimbable() || player.isInWater()) {
            return;
        }

        // Not armed: the tap does nothing.
        if (!primed) {
            return;
        }

        // Any one of the three skills is enough.
        boolean hasAirJump = SkillAPI.getSkillsFrom(player).getSkill(MartialArts.AIR_JUMP.get().getRegistryName()).isPresent()
                || SkillAPI.getSkillsFrom(player).getSkill(UniqueSkills.ACE_IN_THE_HOLE.get().getRegistryName()).isPresent()
                || SkillAPI.getSkillsFrom(player).getSkill(UltimateSkills.ULTIMATE_ACE.get().getRegistryName()).isPresent();
        if (!hasAirJump) {
            return;
        }

        // primed is not cleared here, so each further fresh press before landing sends another
        // request.
        PacketDistributor.sendToServer(AirJumpPayload.INSTANCE);
    }
}
