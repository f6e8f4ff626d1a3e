/*
 * Tests the mod's status effects by producing each one the way play would: casting a skill,
 * wearing a relic given through /relic, or adding the effect directly, then reading attributes,
 * health, spiritual health and facing. Players come from the AbilityFixtures caster helper, and
 * plain also zeroes their max EP. Each test uses its own player name and x coordinate so their
 * areas don't overlap, and tests that wear a relic unequip it at the end.
 */
package com.daltario.tensura_minesura.effect;

import static com.daltario.tensura_minesura.ability.AbilityFixtures.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.registry.effect.ModEffects;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;

class EffectTest {

    /** Gives the player a legendary relic of that effect through /relic and wears it. */
    private static void wearRelic(ServerPlayer p, String effect) {
        String name = p.getGameProfile().getName();
        // The give runs as Dev, and the harness then switches back to the player.
        Game.run("as Dev", "/relic give " + name + " " + effect + " 3", "as " + name); // an operator gives it
        // The first curio item found in the inventory is taken out of its slot and equipped into
        // slot 0 of the relic curio slot.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack s = p.getInventory().getItem(i);
            if (s.getItem() instanceof top.theillusivec4.curios.api.type.capability.ICurioItem) {
                p.getInventory().setItem(i, ItemStack.EMPTY);
                CuriosApi.equip(p, "relic", 0, s);
                return;
            }
        }
        throw new AssertionError("no relic given");
    }

    /** A player with next to no EP (so no EP damage reduction) at (x, 65, 0.5). */
    private static ServerPlayer plain(String name, double x) {
        // After the caster helper builds the player, its max magicule and aura are set to 0.
        ServerPlayer p = caster(name, x, 0, 0);
        EnergyHelper.setMaxMagicule(p, 0);
        EnergyHelper.setMaxAura(p, 0);
        return p;
    }

    @Test
    void holyBindFreezesItsTarget() {
        ServerPlayer bound = plain("p7bound", 312000.5);
        // Max health is raised to 100 and filled.
        bound.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
        bound.setHealth(100); // outlives two binds' holy pulses
        ServerPlayer caster = caster("p7binder", 312000.5, 5_000, 0);
        // The caster stands 5 blocks north of the bound one at yaw 0, which in Minecraft faces +z,
        // toward the target.
        caster.moveTo(312000.5, 65, -4.5, 0, 0); // looking at the bound one
        // Yaw 30 is the facing the bind should lock in.
        bound.moveTo(312000.5, 65, 0.5, 30, 0);
        Game.run("learn radiant_chains", "press radiant_chains 0 20");
        assertNotNull(bound.getEffect(ModEffects.HOLY_BIND));
        // The bind zeroes movement, attack and block-break speed, takes jump strength to 0 or
        // below and sets knockback resistance to full.
        assertEquals(0, bound.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertEquals(0, bound.getAttributeValue(Attributes.ATTACK_SPEED), 1e-9);
        assertEquals(0, bound.getAttributeValue(Attributes.BLOCK_BREAK_SPEED), 1e-9);
        assertTrue(bound.getAttributeValue(Attributes.JUMP_STRENGTH) <= 0);
        assertEquals(1, bound.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-9);
        net.minecraft.world.phys.Vec3 at = bound.position();
        Game.run("as p7bound", "walk 20", "as p7binder");
        assertEquals(at, bound.position(), "speed 0: walking goes nowhere");

        // Turning to 120 is undone on the next tick, back to the 30 held since the bind.
        bound.setYRot(120);
        Game.run("tick");
        assertEquals(30, bound.getYRot(), 1e-4, "held to its facing at the bind");

        // After these ticks the effect has expired and the attribute changes are removed with it.
        Game.run("tick 41");
        assertNull(bound.getEffect(ModEffects.HOLY_BIND));
        assertTrue(bound.getAttributeValue(Attributes.MOVEMENT_SPEED) > 0, "free again");
        bound.setYRot(90);
        // Facing 90 before the second cast; turning to 0 afterwards is undone on the next tick, so
        // each bind keeps the facing from its own start.
        Game.run("tick 300", "press radiant_chains 0 20", "tick");
        bound.setYRot(0);
        Game.run("tick");
        assertEquals(90, bound.getYRot(), 1e-4, "a second bind holds the facing it found");
    }

    @Test
    void diamondZephyrArtGivesSpeedKnockbackResistanceAndFlame() {
        ServerPlayer p = caster("p7zephyr", 312100.5, 1_000, 0);
        double speed = p.getAttributeValue(Attributes.MOVEMENT_SPEED);
        double flame = p.getAttributeValue(TensuraAttributes.FLAME_BOOST);
        Game.run("learn diamond_zephyr", "press diamond_zephyr");
        // The cast takes 500 of the 1,000 magicule.
        assertEquals(500, magicule(p), 1e-6);
        assertEquals(400, p.getEffect(ModEffects.DIAMOND_ZEPHYR).getDuration(), 1);
        // Movement speed is scaled by 1.4, knockback resistance becomes 0.4, and flame boost rises
        // by 0.2.
        assertEquals(speed * 1.4, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertEquals(0.4, p.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-9);
        assertEquals(flame + 0.2, p.getAttributeValue(TensuraAttributes.FLAME_BOOST), 1e-9);
        // A cooldown of 30 on mode 0, so a second press spends nothing.
        assertEquals(30, skill(p, "diamond_zephyr").getCoolDown(0));
        Game.run("press diamond_zephyr");
        assertEquals(500, magicule(p), 1e-6, "on cooldown");
    }

    @Test
    void antihealHalvesHealingAndTheRelicRefreshesItOnEveryHit() {
        ServerPlayer p = plain("p7antiheal", 312200.5);
        // Without antiheal, 5 + 4 heals to 9.
        p.setHealth(5);
        p.heal(4);
        assertEquals(9, p.getHealth(), 1e-3, "no antiheal: full heal");

        wearRelic(p, "antiheal");
        // Taking a hit while wearing the relic applies a 200-tick antiheal, and a heal of 4 then
        // gives 2.
        Game.run("hurt 1");
        MobEffectInstance antiheal = p.getEffect(ModEffects.ANTIHEAL);
        assertEquals(200, antiheal.getDuration());
        float before = p.getHealth();
        p.heal(4);
        assertEquals(before + 2, p.getHealth(), 1e-3, "heals × (1 − 0.5)");
        CuriosApi.unequip(p, "relic", 0);
    }

    @Test
    void purpleFlameBurnsTheSoulEverySecond() {
        ServerPlayer victim = plain("p7purplevictim", 312300.5);
        // Spiritual health is filled to the max so the burn can be measured from a known start.
        double maxShp = victim.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
        assertTrue(maxShp > 0);
        TensuraStorages.getExistenceFrom(victim).setSpiritualHealth(maxShp);
        double regen = victim.getAttributeValue(TensuraAttributes.SPIRITUAL_HEALTH_REGENERATION);
        ServerPlayer attacker = plain("p7purple", 312301.5);
        wearRelic(attacker, "purple_flame");
        Game.run("attack " + victim.getId());
        assertNotNull(victim.getEffect(ModEffects.PURPLE_FLAME));
        // The flame lowers spiritual health regeneration by 0.5 while it lasts.
        assertEquals(regen - 0.5, victim.getAttributeValue(TensuraAttributes.SPIRITUAL_HEALTH_REGENERATION), 1e-9);
        // 40 ticks are two 20-tick pulses of 2.5 % each, leaving 95 % of max; the tolerance of 1 %
        // of max allows for regeneration.
        Game.run("tick 40");
        assertEquals(maxShp * (1 - 2 * 0.025), TensuraStorages.getExistenceFrom(victim).getSpiritualHealth(), maxShp * 0.01,
                "2.5 % of max SHP every 20 t");
        CuriosApi.unequip(attacker, "relic", 0);
    }

    @Test
    void aggressiveDefenseStacksAttackSpeedAndCutsDamageTaken() {
        ServerPlayer p = plain("p7aggressive", 312400.5);
        LivingEntity t = target(312401.5, 65, 0.5);
        double speed = p.getAttributeBaseValue(Attributes.ATTACK_SPEED);
        wearRelic(p, "aggressive_defense");
        for (int i = 0; i < 3; i++) {
            // Clearing the target's invulnerability window lets all three attacks land, giving
            // three stacks (amplifier 2).
            t.invulnerableTime = 0;
            Game.run("attack " + t.getId());
        }
        assertEquals(2, p.getEffect(ModEffects.AGGRESSIVE_DEFENSE).getAmplifier(), "three stacks");
        // Three levels at 1 % each multiply attack speed by 1.03.
        assertEquals(speed * 1.03, p.getAttributeValue(Attributes.ATTACK_SPEED), 1e-9, "+1 % per level");
        Game.run("hurt 10");
        // Three stacks cut 6 %, so 10 damage becomes 9.4 and health ends at 20 − 9.4 = 10.6.
        assertEquals(20 - 10 * (1 - 3 * 0.02f), p.getHealth(), 1e-3, "−2 % per stack");
        CuriosApi.unequip(p, "relic", 0);
    }

    @Test
    void markerEffectsStayAndAreSeenByTheClient() {
        ServerPlayer p = plain("p7marker", 312500.5);
        // Both effects last 100 ticks.
        p.addEffect(new MobEffectInstance(ModEffects.DAMAGE_IMMUNITY, 100, 0));
        p.addEffect(new MobEffectInstance(ModEffects.DOMAIN_OF_BLADES, 100, 0));
        Game.run("hurt 5", "tick 50");
        // Health stays at the full 20 after the hit of 5.
        assertEquals(20, p.getHealth(), 1e-3, "damage immunity zeroes damage");
        assertTrue(Minecraft.getInstance().player.hasEffect(ModEffects.DOMAIN_OF_BLADES));
        // 50 + 51 = 101 ticks pass the 100-tick duration, so damage immunity is gone.
        Game.run("tick 51");
        assertFalse(p.hasEffect(ModEffects.DAMAGE_IMMUNITY));
    }
}
