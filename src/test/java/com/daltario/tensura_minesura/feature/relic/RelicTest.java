/*
 * Checks the relic items worn in Curios slots and how their rolled effects change combat,
 * attributes, healing and flight. `spawn` reads the new mob's id from the spawn command's output,
 * and `hit` measures the damage a fixed hit does to such a fresh mob. This gives a baseline taken
 * before equipping, to compare with the damage after equipping. Relics are given with fixed
 * effects and tiers through the admin command, then equipped and unequipped directly through
 * `CuriosApi`. Each test ends by unequipping, which the tests show removes every modifier again.
 */
package com.daltario.tensura_minesura.feature.relic;

import static com.daltario.tensura_minesura.feature.FeatureUi.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.registry.effect.ModEffects;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;

class RelicTest {

    /** The relic the last /relic give put in that player's inventory. */
    private static ItemStack lastRelic(ServerPlayer p) {
        // Keeps overwriting `found` so the match furthest along the inventory wins. Returns
        // `ItemStack.EMPTY` when no relic is held.
        ItemStack found = ItemStack.EMPTY;
        for (ItemStack s : p.getInventory().items) if (s.getItem() instanceof UtilityRelicItem) found = s;
        return found;
    }

    private static LivingEntity spawn() {
        String out = Game.run("spawn minecraft:axolotl");
        // The `(?s)` flag lets `.*` span line breaks, so the id is pulled out of multi-line
        // command output. Output without a "spawned #" number makes `parseInt` throw.
        int id = Integer.parseInt(out.replaceAll("(?s).*spawned #(\\d+).*", "$1"));
        return (LivingEntity) Game.MAIN.player.serverLevel().getEntity(id);
    }

    /** Damage the current player's plain hit of that amount does to a fresh mob. */
    private static float hit(float amount) {
        // A new mob per call gives full health and no effects left over from earlier hits, so two
        // calls are comparable.
        LivingEntity mob = spawn();
        float before = mob.getHealth();
        Game.run("hurt " + amount + " " + mob.getId());
        return before - mob.getHealth();
    }

    /**
     * Holding use for 60 ticks identifies the relic: 58 ticks are not enough, the next 2 finish
     * it. The relic then rolls 1 to 3 effects, each from a different category, stored as {pool
     * index, tier} with the tier between 0 and 2.
     */
    @Test
    void holdingUseIdentifiesARelic() {
        Game.run("login RelAda", "give utility_relic");
        ItemStack relic = Game.MAIN.player.getMainHandItem();
        assertFalse(UtilityRelicItem.isIdentified(relic));
        Game.run("use", "tick 58");
        assertFalse(UtilityRelicItem.isIdentified(relic), "not before 60 ticks");
        String out = Game.run("tick 2");
        assertTrue(out.contains("§6[Relic] §7The dormant power within stirs and reveals itself..."), out);
        assertTrue(UtilityRelicItem.isIdentified(relic));
        List<int[]> rolled = ((UtilityRelicItem) relic.getItem()).rolledEffects(relic);
        assertTrue(rolled.size() >= 1 && rolled.size() <= 3, "1-3 effects");
        Set<UtilityRelicEffect.Category> categories = new HashSet<>();
        for (int[] e : rolled) {
            assertTrue(categories.add(UtilityRelicPool.POOL.get(e[0]).category), "one effect per category");
            assertTrue(e[1] >= 0 && e[1] <= 2);
        }
        // Once identified, using the relic is passed on instead of starting another
        // identification.
        assertEquals("PASS", Game.run("use").trim().replace("use: ", ""), "an identified relic is not used again");
    }

    @Test
    void equippedRelicScalesDamageDealtAndTaken() {
        Game.run("login RelBo", "as Dev", "/relic give RelBo physical_prowess 2 ironclad_stance 1");
        Game.run("as RelBo");
        ServerPlayer bo = Game.MAIN.player;
        // The give command with two effect/tier pairs yields a relic whose rolled list has exactly
        // two entries, which picks it out of the inventory.
        ItemStack relic = bo.getInventory().items.stream()
                .filter(s -> s.getItem() instanceof UtilityRelicItem && ((UtilityRelicItem) s.getItem()).rolledEffects(s).size() == 2)
                .findFirst().orElseThrow();
        float plain = hit(2);
        CuriosApi.equip(bo, "relic", 0, relic);
        assertEquals(2, UtilityRelicState.getTier(bo, "physical_prowess"));
        // Tier 2 of physical_prowess scales physical damage dealt by 1.30: if a plain hit of 2
        // takes 2 health, the equipped hit takes 2.6.
        assertEquals(plain * 1.30f, hit(2), 1e-3, "+30 % physical at epic");
        assertEquals(-0.13, bo.getAttribute(Attributes.MOVEMENT_SPEED)
                .getModifier(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "utility_relic_ironclad_speed")).amount(), 1e-6);
        float health = bo.getHealth();
        Game.run("hurt 4");
        // Tier 1 of ironclad_stance lets only 75 % of a hit through, so a hit of 4 removes 3
        // health.
        assertEquals(4 * 0.75f, health - bo.getHealth(), 0.01, "ironclad: -25 % damage taken at rare");

        CuriosApi.unequip(bo, "relic", 0);
        assertEquals(-1, UtilityRelicState.getTier(bo, "physical_prowess"));
        assertEquals(1.0f, RelicEffects.getElementMultiplier(bo, RelicEffects.Element.PHYSICAL));
        assertEquals(1.0f, RelicEffects.getDamageTakenMultiplier(bo));
        assertNull(bo.getAttribute(Attributes.MOVEMENT_SPEED)
                .getModifier(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "utility_relic_ironclad_speed")));
    }

    /**
     * At tier 0, runeforged_grip cuts hits by 10 % when the weapon is anything but the one kind it
     * favours, so a bare-handed hit of 2 does 0.9 of the plain damage.
     */
    @Test
    void runeforgedGripWeakensHitsWithOtherWeapons() {
        Game.run("login RelGus", "as Dev", "/relic give RelGus runeforged_grip 0", "as RelGus");
        ServerPlayer gus = Game.MAIN.player;
        float plain = hit(2);
        CuriosApi.equip(gus, "relic", 0, lastRelic(gus));
        assertEquals(plain * 0.90f, hit(2), 1e-3, "-10 % with anything but a Simply Swords weapon at common");
        CuriosApi.unequip(gus, "relic", 0);
    }

    /**
     * All three effects on one relic are at tier 3. The echo repeats the hit for the same damage
     * with a lightning bolt, purple flame lasts 200 ticks, and aggressive defense gains a stack
     * (amplifier 0, then 1) per hit dealt.
     */
    @Test
    void legendaryCombatEffects() {
        Game.run("login RelCy", "as Dev", "/relic give RelCy thunderstrike_echo 3 purple_flame 3 aggressive_defense 3", "as RelCy");
        ServerPlayer cy = Game.MAIN.player;
        float plain = hit(1);
        CuriosApi.equip(cy, "relic", 0, lastRelic(cy));
        LivingEntity mob = spawn();
        float before = mob.getHealth();
        Game.run("hurt 1 " + mob.getId());
        assertEquals(2 * plain, before - mob.getHealth(), 1e-3, "the echo strikes again for as much");
        assertFalse(mob.level().getEntitiesOfClass(LightningBolt.class, new AABB(mob.blockPosition()).inflate(1)).isEmpty());
        assertTrue(mob.hasEffect(ModEffects.PURPLE_FLAME));
        assertEquals(200, mob.getEffect(ModEffects.PURPLE_FLAME).getDuration());
        assertEquals(0, cy.getEffect(ModEffects.AGGRESSIVE_DEFENSE).getAmplifier());
        Game.run("hurt 1 " + spawn().getId());
        assertEquals(1, cy.getEffect(ModEffects.AGGRESSIVE_DEFENSE).getAmplifier(), "a second stack");
        float health = cy.getHealth();
        Game.run("hurt 5");
        // With two stacks, 4 % of incoming damage is absorbed, so a hit of 5 removes 4.8 health.
        assertEquals(5 * 0.96f, health - cy.getHealth(), 0.01, "2 stacks: 4 % less damage taken");
        CuriosApi.unequip(cy, "relic", 0);
    }

    @Test
    void legendaryStatAndHealingEffects() {
        // Two relics are given in one run. The first one in the inventory holds the
        // healing/vessel/goblin set and `lastRelic` returns the second, so they are equipped into
        // Curios slots 0 and 1.
        Game.run("login RelDi", "as Dev", "/relic give RelDi healing_factor 3 vessel_of_souls 3 goblin_dagger_guillotine 3",
                "/relic give RelDi soul_mastery 3 focused_mind 3 antiheal 3", "as RelDi");
        ServerPlayer di = Game.MAIN.player;
        ItemStack first = di.getInventory().items.stream().filter(s -> s.getItem() instanceof UtilityRelicItem).findFirst().orElseThrow();
        CuriosApi.equip(di, "relic", 0, first);
        assertEquals(0.30, di.getAttribute(TensuraAttributes.MAX_SPIRITUAL_HEALTH)
                .getModifier(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "legendary_vessel_shp")).amount(), 1e-9);
        // The goblin dagger penalty shows up only after a tick, unlike the vessel modifier, which
        // is present as soon as the relic is equipped.
        Game.run("tick");
        assertEquals(-0.5, di.getAttribute(Attributes.ATTACK_DAMAGE)
                .getModifier(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "legendary_goblin_dagger_damage")).amount(), 1e-9);
        di.setHealth(10);
        di.heal(5);
        // Healing 5 from 10 health gives 5 × 1.2 = 6 with the healing factor, ending at 16.
        assertEquals(16, di.getHealth(), 1e-3, "healing factor: +20 % healing");

        CuriosApi.equip(di, "relic", 1, lastRelic(di));
        assertNotNull(di.getAttribute(TensuraAttributes.CHANT_SPEED)
                .getModifier(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "legendary_focused_mind")));
        Game.run("hurt 2");
        assertTrue(di.hasEffect(ModEffects.ANTIHEAL), "a hit taken brings Antiheal");
        float h = di.getHealth();
        di.heal(2);
        // 2 x 1.2 (healing factor), then antiheal's reduction cut by 30 % resistance
        double reduction = com.daltario.tensura_minesura.event.AntihealConfig.REDUCTION_PCT.get() * 0.7;
        assertEquals(2 * 1.2 * (1 - reduction), di.getHealth() - h, 1e-3);

        di.setHealth(di.getMaxHealth());
        IExistence ex = TensuraStorages.getExistenceFrom(di);
        ex.setSpiritualHealth(10);
        // At full health the heal has nowhere to go as plain health, so soul mastery turns it into
        // spiritual health above the 10 set just before.
        di.heal(4);
        assertEquals(di.getMaxHealth(), di.getHealth());
        assertTrue(ex.getSpiritualHealth() > 10, "soul mastery: full-HP healing goes to spiritual health");
        CuriosApi.unequip(di, "relic", 0);
        CuriosApi.unequip(di, "relic", 1);
        assertNull(di.getAttribute(TensuraAttributes.MAX_SPIRITUAL_HEALTH)
                .getModifier(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "legendary_vessel_shp")));
    }

    /**
     * `FlightExhaustion` in the player's persistent data rises over 20 ticks of flight. While the
     * creative feather is worn as a charm it stays at 0, and it rises again once the feather comes
     * off.
     */
    @Test
    void creativeFeatherKeepsFlightFromTiring() {
        Game.run("login RelEd");
        ServerPlayer ed = Game.MAIN.player;
        ed.getAbilities().mayfly = true;
        ed.getAbilities().flying = true;
        Game.run("tick 20");
        assertTrue(ed.getPersistentData().getFloat("FlightExhaustion") > 0, "flying tires without the feather");
        CuriosApi.equip(ed, "charm", 0, new ItemStack(BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("tensura_minesura", "creative_feather"))));
        Game.run("tick 20");
        assertEquals(0, ed.getPersistentData().getFloat("FlightExhaustion"));
        CuriosApi.unequip(ed, "charm", 0);
        Game.run("tick 20");
        assertTrue(ed.getPersistentData().getFloat("FlightExhaustion") > 0, "the flag goes with the feather");
        // Stops flight so later tests using this player do not start airborne.
        ed.getAbilities().flying = false;
    }
}
