/*
 * Tests the Hollow Mimic's Mimicry skill in its two modes. Mode 0 toggles Object Form. In that
 * form the player is rooted, shows to clients as the block beneath, cannot be targeted, and is
 * primed for an ambush that multiplies one hit by 1.5; backstabs count as ambushes too. Mode 1
 * opens a picker of the other online players. Wearing the chosen face blocks targeting until the
 * player is hurt, and a StealFacePayload naming an absent player is refused.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ability.skill.intrinsic.mimicry.MimicryClientState;
import com.daltario.tensura_minesura.ability.skill.intrinsic.mimicry.StealFacePayload;
import com.daltario.tensura_minesura.race.RaceRig;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Mimicry: Object Form, ambushes, and stealing a face through the picker. */
class MimicryTest {

    /**
     * Returns the newest message the player received. The list must not be empty.
     */
    private static String last(ServerPlayer p) {
        return p.received.get(p.received.size() - 1);
    }

    @Test
    void objectFormHidesRootsAndPrimesAnAmbush() {
        ServerPlayer p = RaceRig.join("p6mimic", 23000.5);
        // The mob stands 2.5 blocks from the player along z.
        Mob mob = (Mob) RaceRig.mob(23000.5, 65, 2.5);
        mob.setYRot(180); // facing the mimic
        Game.run("race hollow_mimic");
        CompoundTag pd = p.getPersistentData();
        RaceRig.withoutEpReduction(() -> {
            Game.run("hurt 10 " + mob.getId());
            // Facing the player while unprimed, a 10-damage hit takes the mob from 500 to 490.
            assertEquals(490, mob.getHealth(), 1e-3, "face to face, unprimed: a plain hit");

            String out = Game.run("press mimicry 0");
            assertTrue(out.contains("You fold into stillness, taking the shape of the ground beneath you..."), out);
            assertTrue(pd.getBoolean("MimicryObjectForm") && pd.getBoolean("MimicryAmbushPrimed"));
            // Client-side state holds the id of the disguise block, taken from the block under the
            // player.
            assertEquals("minecraft:stone", MimicryClientState.get(p.getUUID()).objectBlock(), "clients see the block");
            mob.setTarget(p);
            assertNull(mob.getTarget(), "mobs cannot target an object");
            // The push has both horizontal and vertical parts. After a tick the horizontal part
            // must be zero.
            p.setDeltaMovement(0.3, 0.5, 0.3);
            Game.run("tick");
            assertEquals(Vec3.ZERO, p.getDeltaMovement().multiply(1, 0, 1), "rooted");

            assertTrue(Game.run("press mimicry 0").contains("cannot press mimicry"), "not during its 8 s cooldown");
            // 8 s is 160 ticks, so the same press after 160 ticks goes through and leaves the
            // form.
            assertTrue(Game.run("tick 160", "press mimicry 0").contains("You unfold from your disguise."));

            mob.invulnerableTime = 0;
            Game.run("hurt 10 " + mob.getId());
            // 10 × 1.5 = 15, so 490 becomes 475.
            assertEquals(475, mob.getHealth(), 1e-3, "primed ambush ×1.5");
            assertEquals("§5✦ Ambush! §7×1.5 damage", last(p));
            assertFalse(pd.getBoolean("MimicryAmbushPrimed"), "the ambush reveals");
            mob.invulnerableTime = 0;
            mob.setYRot(0); // turned away
            Game.run("hurt 10 " + mob.getId());
            // The prime is already spent, yet a hit from behind is still ×1.5: 475 − 15 = 460.
            assertEquals(460, mob.getHealth(), 1e-3, "a backstab is an ambush too");
        });
        Game.run("logout");
    }

    @Test
    void facePickerStealsAnOnlinePlayersFace() {
        ServerPlayer p = RaceRig.join("p6mask", 23100.5);
        Game.run("race hollow_mimic");
        String out = Game.run("press mimicry 1", "screen");
        assertTrue(out.contains("[screen] FacePickerScreen opened"), out);
        // A button showing the player's own quoted name would mean the picker offered its own
        // face.
        assertFalse(out.contains("\"p6mask\""), "not your own face");
        // Dev is the other player online in this run, so that account gets button 0.
        assertTrue(out.contains("[0] Button \"Dev\""), "one button per other online player (as many as fit)");
        assertTrue(out.contains("Button \"§7Cancel\""), out);

        out = Game.run("click 0");
        assertNull(Minecraft.getInstance().screen);
        assertTrue(p.received.contains("§5You peel away their face and wear it: §fDev"), out);
        assertEquals("Dev", p.getPersistentData().getString("MimicryFaceName"));
        // Stealing a face puts mode 1 on cooldown.
        assertTrue(RaceRig.skill(p, "mimicry").onCoolDown(1));
        Mob mob = (Mob) RaceRig.mob(23100.5, 65, 3.5);
        mob.setTarget(p);
        assertNull(mob.getTarget(), "a borrowed face is not targeted");

        // One point of damage drops the face and clears its stored UUID.
        Game.run("hurt 1");
        assertEquals("§7The stolen face slips off.", last(p));
        assertEquals("", p.getPersistentData().getString("MimicryFaceUUID"));
        assertTrue(Game.run("press mimicry 1").contains("cannot press mimicry"), "on cooldown");

        // A random UUID matches no online player, so the server refuses the request and says so.
        PacketDistributor.sendToServer(new StealFacePayload(UUID.randomUUID(), "ghost"));
        Game.run("tick");
        assertEquals("§7That face is no longer here to take.", last(p));
        Game.run("logout");
    }
}
