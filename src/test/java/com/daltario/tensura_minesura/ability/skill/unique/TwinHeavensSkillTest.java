/*
 * Checks twin_heavens: the crescent cut and the Void Step dash, the damage multipliers it applies
 * from ability slot 0, the katana bonus, and the Empty Mind stance. Expected damage comes from p's
 * own attack attribute, so the figures follow whatever weapon damage p has. The katana step adds
 * the diamond sword to the katana tag and removes it in a finally block, so the change does not
 * reach other tests.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.data.TensuraItemTags;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TwinHeavensSkillTest {

    /**
     * Key of the movement-speed modifier that Empty Mind adds; the test checks for its presence
     * and absence to tell whether the stance is on.
     */
    private static final ResourceLocation STANCE_SPEED = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "twin_heavens_stance_speed");

    @AfterEach
    void logout() {
        UniqueSkillRig.logoutAll();
    }

    @Test
    void crescentCutAndVoidStep() {
        ServerPlayer p = UniqueSkillRig.player("p3twin", 1000);
        Game.run("learn twin_heavens");
        LivingEntity foe = UniqueSkillRig.sturdyTarget(4);
        // Five ticks let the crescent reach the foe 4 blocks ahead; it deals 1.5 times p's attack
        // damage and costs 300 aura (1000 to 700).
        Game.run("press twin_heavens 0", "tick 5");
        double weapon = p.getAttributeValue(Attributes.ATTACK_DAMAGE);
        assertEquals(500 - weapon * 1.5, foe.getHealth(), 0.01, "a crescent of 1.5x the weapon damage");
        assertEquals(700, UniqueSkillRig.aura(p));

        double z = p.getZ();
        // Jumping puts p off the ground, where Void Step must do nothing, so Z and aura stay
        // unchanged.
        p.jumpFromGround();
        Game.run("press twin_heavens 1");
        assertEquals(z, p.getZ(), 1e-9, "no void step off the ground");
        assertEquals(700, UniqueSkillRig.aura(p));

        // Twenty ticks give p time to land before the second try.
        Game.run("tick 20");
        assertTrue(p.onGround(), "landed");
        foe.invulnerableTime = 0;
        Game.run("press twin_heavens 1");
        // p must move more than 14 blocks along +Z. The foe on the path is cut once for weapon
        // damage times the critical multiplier plus 30, on top of the crescent. The step costs 100
        // aura and sets a cooldown of 8.
        assertTrue(p.getZ() > z + 14, "stepped 15 blocks ahead: " + (p.getZ() - z));
        double strike = weapon * p.getAttributeValue(io.github.manasmods.manascore.attribute.api.ManasCoreAttributes.CRITICAL_DAMAGE_MULTIPLIER) + 30;
        assertEquals(500 - weapon * 1.5 - strike, foe.getHealth(), 0.01, "the foe on the way is cut once (critical weapon damage + 30)");
        assertEquals(600, UniqueSkillRig.aura(p));
        assertEquals(8, UniqueSkillRig.skill(p, "twin_heavens").getCoolDown(1));
    }

    @Test
    void katanasCutDeeperAndEmptyMind() {
        ServerPlayer p = UniqueSkillRig.player("p3twin2", 1000);
        Game.run("learn twin_heavens");
        UniqueSkillRig.slot(p, "twin_heavens", 0);
        LivingEntity foe = UniqueSkillRig.sturdyTarget(2);

        // Without a katana, p's outgoing damage is multiplied by 0.7 and magic by 0.8, so 10
        // becomes 5.6. Incoming magic is multiplied by 1.25, so 4 becomes 5 before p's EP
        // reduction.
        foe.hurt(p.damageSources().source(TensuraDamageTypes.MAGIC_GENERIC, p), 10);
        assertEquals(500 - 10 * 0.7 * 0.8, foe.getHealth(), 0.01, "no katana x0.7, magic x0.8");
        p.hurt(p.damageSources().source(TensuraDamageTypes.MAGIC_GENERIC, foe), 4);
        assertEquals(20 - UniqueSkillRig.afterEpReduction(p, 5), p.getHealth(), 0.01, "magic taken x1.25");

        ResourceLocation sword = BuiltInRegistries.ITEM.getKey(Items.DIAMOND_SWORD);
        // The tag change lasts only for this block, and the finally block undoes it even if an
        // assert fails.
        TensuraItemTags.KATANAS.add(List.of(sword));
        try {
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_SWORD));
            foe.setHealth(500);
            foe.invulnerableTime = 0;
            Game.run("hurt 10 " + foe.getId());
            float taken = 500 - foe.getHealth();
            // A katana doubles 10 to 20, and a second strike sometimes lands, which gives 40.
            assertTrue(Math.abs(taken - 20) < 0.01 || Math.abs(taken - 40) < 0.01, "katana x2 (sometimes struck twice): " + taken);
        } finally {
            TensuraItemTags.KATANAS.members().remove(sword);
        }

        // Toggling with the skill slotted turns Empty Mind on and adds the speed modifier;
        // emptying the slot must remove it again.
        String out = Game.run("toggle twin_heavens", "tick");
        assertTrue(out.contains("tensura_minesura.skill.twin_heavens.empty_mind_on"), out);
        assertNotNull(p.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(STANCE_SPEED));
        UniqueSkillRig.slot(p, null, 0);
        Game.run("tick");
        assertNull(p.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(STANCE_SPEED), "unslotted: no stance");
    }
}
