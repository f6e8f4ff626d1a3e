/*
 * Checks the Construct intrinsic that comes with the living_construct race. Normal healing is
 * blocked, and health is restored only by using an ore item. Each item heals its own share of
 * maximum health, and the item is refused at full health. Damage taken is halved. A flesh player
 * first shows that iron is not eaten without the race.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.race.RaceRig;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;

import org.junit.jupiter.api.Test;

class ConstructIntrinsicTest {

    /** Uses the held item as the game does (RightClickItem, then the item). */
    private static InteractionResult use(ServerPlayer p) {
        // Calls the server-side useItem path for the main hand, then ticks so messages land before
        // the result is returned.
        InteractionResult result = p.gameMode.useItem(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
        Game.run("tick");
        return result;
    }

    @Test
    void constructsHealOnlyByEatingOreAndTakeHalfDamage() {
        ServerPlayer p = RaceRig.join("p6golem", 20000.5);
        Game.run("give minecraft:iron_ingot 3");
        p.setHealth(10);
        assertEquals(InteractionResult.PASS, use(p), "flesh does not eat ore");
        assertEquals(10, p.getHealth(), 1e-3);

        Game.run("race living_construct");
        assertEquals(200, p.getMaxHealth(), 1e-3);
        p.setHealth(100);
        p.heal(50);
        assertEquals(100, p.getHealth(), 1e-3, "healing is blocked");

        Game.run("give minecraft:iron_ingot 3");
        assertEquals(InteractionResult.SUCCESS, use(p));
        // Iron heals 12.5 % of 200 = 25, lifting 100 to 125, and uses one of the three ingots.
        assertEquals(125, p.getHealth(), 1e-3, "iron ingot: 12.5 % of max health");
        assertEquals(2, p.getMainHandItem().getCount());
        assertEquals("§6[Construct] §7Consumed ore — restored §a25 §7HP.", p.received.get(p.received.size() - 1));
        Game.run("give minecraft:netherite_ingot");
        use(p);
        // Netherite's 50 % is 100, but health stops at the 200 maximum.
        assertEquals(200, p.getHealth(), 1e-3, "netherite ingot: 50 %, up to max");
        Game.run("give minecraft:coal 2");
        use(p);
        assertEquals("§7Your frame is already at full integrity.", p.received.get(p.received.size() - 1));
        assertEquals(2, p.getMainHandItem().getCount(), "nothing eaten at full integrity");
        Game.run("give minecraft:diamond_sword");
        assertEquals(InteractionResult.PASS, use(p), "not an ore");

        RaceRig.withoutEpReduction(() -> Game.run("hurt 10"));
        // 10 damage halved to 5 takes 200 to 195.
        assertEquals(195, p.getHealth(), 1e-3, "damage taken ×0.5");
        assertTrue(RaceRig.has(p, "construct_intrinsic"));
        Game.run("logout");
    }
}
