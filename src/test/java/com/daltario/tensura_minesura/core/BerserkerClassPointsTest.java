/*
 * Checks that a Berserker earns one class point for every 500 physical damage dealt. The hits come
 * from the "hurt" command against a second player whose health is raised so it survives them.
 * Damage that does not reach 500 is kept in the BerserkerDamageProgress float and carries over to
 * later hits. Four cases earn nothing: hits made before a class is set, magic damage, and damage
 * the Berserker deals to itself. EP damage reduction is turned off for the whole test and turned
 * back on in the finally block.
 */
package com.daltario.tensura_minesura.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.feature.classsystem.ClassDefinition;
import com.daltario.tensura_minesura.feature.classsystem.ClassPoints;
import com.daltario.tensura_minesura.feature.classsystem.ClassState;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

/** berserker-class-points: 1 class point per 500 physical damage a Berserker deals to players or monsters. */
class BerserkerClassPointsTest {

    @Test
    void physicalDamageByABerserkerEarnsPointsPer500() {
        EpDamageReductionSavedData reduction = EpDamageReductionSavedData.get(Game.MAIN.server.overworld());
        // Without this, EP-based reduction would cut the 300 damage to a fraction, and the running
        // totals would no longer come out as whole numbers.
        reduction.setEnabled(false); // whole numbers of damage
        try {
            Game.run("login p1Dummy", "login p1Berserker");
            ServerPlayer dummy = Game.MAIN.server.getPlayerList().getPlayerByName("p1Dummy");
            // 1024 max health lets the dummy take 300 per hit without dying.
            dummy.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1024.0);
            ServerPlayer berserker = Game.MAIN.player;
            String hit = "hurt 300 " + dummy.getId();

            String out = Game.run(hit);
            assertEquals(0, ClassPoints.get(berserker), "no class chosen: nothing counts");

            ClassState.set(berserker, ClassDefinition.BERSERKER); // no present code sets a class
            dummy.setHealth(1024.0F);
            // Waiting 11 ticks lets the previous hit's hurt cooldown run out, so the next hit
            // lands in full. The first 300 leaves the progress at 300 of 500.
            out = Game.run("tick 11", hit);
            assertFalse(out.contains("[Berserker]"), "300 of 500: " + out);
            // 300 + 300 = 600 reaches 500 once, so one point is awarded and 100 is carried over.
            out = Game.run("tick 11", hit);
            assertTrue(out.contains("[to p1Berserker actionbar] §c[Berserker] §7+1 class point §8(1 total)"), out);
            assertEquals(1, ClassPoints.get(berserker));
            assertEquals(100.0F, berserker.getPersistentData().getFloat("BerserkerDamageProgress"), 1e-3, "the rest carries over");

            dummy.setHealth(1024.0F);
            // 900 indirect-magic damage would be more than enough for another point, yet the count
            // stays at 1.
            dummy.hurt(dummy.damageSources().indirectMagic(berserker, berserker), 900.0F);
            assertEquals(1, ClassPoints.get(berserker), "magic does not count");
            berserker.setHealth(berserker.getMaxHealth());
            // Hitting itself must not add to the carried 100.
            berserker.hurt(berserker.damageSources().playerAttack(berserker), 5.0F);
            assertEquals(100.0F, berserker.getPersistentData().getFloat("BerserkerDamageProgress"), 1e-3, "no self-damage farming");
        } finally {
            reduction.setEnabled(true);
        }
    }
}
