/*
 * Checks engravings and armor-set bonuses end to end on a running game: sword engravings that add
 * spiritual damage or strip barrier layers, carapace and scalemail sets whose effects scale with
 * the number of worn pieces, set labels in tooltips, bow engravings, and an off-hand guard against
 * elemental damage. Each test builds zero-EP players through plain, so the damage numbers stay
 * exact. It equips gear through enchanted or wear, drives the game with Game.run commands, and
 * then reads health, effects, attributes or persistent data. The static block has to load the
 * mod's data-pack enchantments first, because enchanted resolves every key in the server registry.
 */
package com.daltario.tensura_minesura.enchantment;

import static com.daltario.tensura_minesura.ability.AbilityFixtures.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.TensuraMinesura;
import com.daltario.tensura_minesura.enchantment.bow.BowEngravings;
import com.daltario.tensura_minesura.enchantment.shield.ShieldEngravings;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.enchantment.TensuraEnchantments;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class EngravingTest {

    static {
        // The mod's data-pack enchantments, as the server's data load would register them.
        try (Stream<Path> namespaces = Files.list(Path.of(TensuraMinesura.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve("data"))) {
            // Gathers every file from each namespace's enchantment folder under the mod's own data
            // directory, found next to the compiled TensuraMinesura class, and hands them to
            // Enchantments.load in one call.
            List<Path> files = new java.util.ArrayList<>();
            for (Path ns : namespaces.toList()) {
                Path dir = ns.resolve("enchantment");
                // Namespaces without an enchantment folder are skipped. The inner stream is closed
                // by its own try-with-resources once its files are copied.
                if (Files.isDirectory(dir)) try (Stream<Path> f = Files.list(dir)) { f.forEach(files::add); }
            }
            Enchantments.load(files);
        } catch (Exception e) {
            // A failure here makes the static initializer throw, so the JVM reports an
            // ExceptionInInitializerError and no test in the class can run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds a one-item stack carrying the given enchantment. The holder is resolved through the
     * live server's enchantment registry, so the key must already be registered by the static
     * block.
     */
    private static ItemStack enchanted(Item item, ResourceKey<Enchantment> key, int level) {
        ItemStack stack = new ItemStack(item);
        stack.enchant(Game.MAIN.server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key), level);
        return stack;
    }

    private static Item tensura(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("tensura", id));
    }

    /**
     * Fills the armor slots in the order head, chest, legs, feet: the first `pieces` slots get the
     * set's piece and the rest are emptied. For example, 2 gives helmet and chestplate only, and 0
     * strips everything.
     */
    private static void wear(ServerPlayer p, String set, int pieces) {
        String[] parts = {"helmet", "chestplate", "leggings", "boots"};
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (int i = 0; i < 4; i++) p.setItemSlot(slots[i], i < pieces ? new ItemStack(tensura(set + "_" + parts[i])) : ItemStack.EMPTY);
    }

    /** A player with no EP (no EP damage reduction). */
    private static ServerPlayer plain(String name, double x) {
        // Maximum magicule and aura are both zeroed after creation, which removes the EP-based
        // damage reduction from every health assertion.
        ServerPlayer p = caster(name, x, 0, 0);
        EnergyHelper.setMaxMagicule(p, 0);
        EnergyHelper.setMaxAura(p, 0);
        return p;
    }

    /** Fires an arrow from the shooter straight at the target's middle at speed 1 (damage ceil(1 × 2) = 2). */
    private static Arrow shootAt(ServerPlayer shooter, LivingEntity target, ItemStack weapon) {
        Arrow arrow = new Arrow(shooter.level(), shooter, new ItemStack(Items.ARROW), weapon);
        // Aims from the arrow's spawn point at half the target's bounding-box height above its
        // feet.
        Vec3 to = target.position().add(0, target.getBbHeight() / 2, 0).subtract(arrow.position());
        // With gravity off and inaccuracy 0, the arrow flies in a straight line and always lands
        // on the aimed point.
        arrow.setNoGravity(true);
        arrow.shoot(to.x, to.y, to.z, 1.0F, 0.0F);
        shooter.level().addFreshEntity(arrow);
        // Six ticks give the arrow time to travel and hit before the caller reads the target's
        // health.
        Game.run("tick 6");
        return arrow;
    }

    @Test
    void soulEaterAddsSpiritualDamageAndBarrierPiercingStacks() {
        ServerPlayer victim = plain("p7engravee", 313000.5);
        // Spiritual health is set to its maximum so the loss from the Soul Eater hit can be
        // measured from a known start.
        double shp = victim.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
        TensuraStorages.getExistenceFrom(victim).setSpiritualHealth(shp);
        Game.run("learn tensura:multilayer_barrier", "press tensura:multilayer_barrier");
        assertTrue(victim.getAttributeValue(TensuraAttributes.MULTILAYER_BARRIER) > 0, "the barrier is raised");
        ServerPlayer p = plain("p7engraver", 313001.5);
        p.setItemInHand(InteractionHand.MAIN_HAND, enchanted(Items.IRON_SWORD, TensuraEnchantments.SOUL_EATER, 1));
        // One tick lets the newly held sword's attack damage show up in the attribute read next.
        Game.run("tick");
        float atk = (float) p.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
        Game.run("attack " + victim.getId());
        // Soul Eater takes half the attack damage from spiritual health. For example, an attack of
        // 6 drops spiritual health by 3.
        assertEquals(shp - atk * 0.5, TensuraStorages.getExistenceFrom(victim).getSpiritualHealth(), 1e-3, "50 % as spiritual");

        ItemStack piercer = enchanted(Items.IRON_SWORD, TensuraEnchantments.BARRIER_PIERCING, 2);
        p.setItemInHand(InteractionHand.MAIN_HAND, piercer);
        // Resetting the invulnerability frames before each swing makes every attack count.
        // Otherwise the second hit would fall inside the first one's immunity window.
        victim.invulnerableTime = 0;
        Game.run("attack " + victim.getId());
        victim.invulnerableTime = 0;
        Game.run("attack " + victim.getId());
        var barrier = victim.getAttribute(TensuraAttributes.MULTILAYER_BARRIER);
        // At level 2 each hit adds −0.1 × 2 = −0.2 to the barrier modifier, so two hits stack to
        // −0.4 under a single modifier id.
        assertEquals(-0.4, barrier.getModifier(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "engraving_barrier_piercing")).amount(), 1e-6,
                "−0.1 × level per hit, stacked");
    }

    @Test
    void antCarapaceBoostsCrossbowShotsAndFullSetStrengthens() {
        ServerPlayer p = plain("p7ant", 313100.5);
        LivingEntity t = target(313100.5, 65, 6.5);
        wear(p, "ant_carapace", 2);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CROSSBOW));
        shootAt(p, t, p.getMainHandItem());
        // With two pieces and a crossbow, the arrow's 2 damage becomes 2 × (1 + 1.5) = 5, leaving
        // 495 of the target's 500.
        assertEquals(500 - 2 * (1 + 2 * 0.75f), t.getHealth(), 1e-3, "× (1 + 0.75 per piece) with a crossbow");

        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
        // The target's health and invulnerability frames are reset so the bow shot is measured on
        // its own.
        t.setHealth(500);
        t.invulnerableTime = 0;
        shootAt(p, t, p.getMainHandItem());
        // A bow gets no carapace bonus: the plain 2 damage leaves 498.
        assertEquals(498, t.getHealth(), 1e-3, "no crossbow, no bonus");

        wear(p, "ant_carapace", 4);
        // Twenty ticks give the full-set check time to apply Strengthen before its amplifier is
        // read.
        Game.run("tick 20");
        assertEquals(4, p.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.STRENGTHEN)).getAmplifier());
        wear(p, "ant_carapace", 0);
    }

    @Test
    void knightSpiderCarapaceBoostsBowShotsAndFullSetRefundsArrows() {
        ServerPlayer p = plain("p7spider", 313200.5);
        // Level pitch keeps the bow shot on the target placed straight ahead.
        p.setXRot(0);
        LivingEntity t = target(313200.5, 66.2, 8.5);
        wear(p, "knight_spider_carapace", 1);
        p.getInventory().setItem(1, new ItemStack(Items.ARROW, 10));
        // Gives a bow, starts drawing it and holds for 20 ticks, so the release on the next line
        // fires a fully drawn shot using an arrow from slot 1.
        Game.run("give minecraft:bow", "use", "tick 20");
        p.releaseUsingItem();
        assertEquals(9, p.getInventory().getItem(1).getCount(), "one arrow used");
        Game.run("tick 10");
        // A full draw gives ceil(3 × 2) = 6 damage, and one piece multiplies it by 1.75 to 10.5.
        // The 0.2 tolerance allows for rounding in the hit.
        assertEquals(500 - Math.ceil(3 * 2) * 1.75, t.getHealth(), 0.2, "× 1.75 with one piece");

        wear(p, "knight_spider_carapace", 4);
        Game.run("use", "tick 20");
        p.releaseUsingItem();
        // The count stays at 9 after the second shot, because the full set puts the spent arrow
        // back.
        assertEquals(9, p.getInventory().getItem(1).getCount(), "full set: the arrow comes back");
        Arrow fired = p.level().getEntitiesOfClass(Arrow.class, p.getBoundingBox().inflate(3)).get(0);
        // The fired arrow is found near the shooter. Its pickup state must not be ALLOWED, or the
        // player could also collect the refunded arrow.
        assertNotEquals(AbstractArrow.Pickup.ALLOWED, fired.pickup, "the refunded arrow cannot be picked up as well");
        wear(p, "knight_spider_carapace", 0);
    }

    @Test
    void serpentScalemailPoisonsOnMeleeAndFullSetBlocksPoison() {
        ServerPlayer p = plain("p7serpentmail", 313300.5);
        LivingEntity t = target(313301.5, 65, 0.5);
        wear(p, "serpent_scalemail", 4);
        Game.run("attack " + t.getId());
        MobEffectInstance poison = t.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.FATAL_POISON));
        // With the full set the melee hit always applies Fatal Poison, at amplifier 3.
        assertEquals(3, poison.getAmplifier(), "full set: always, amplifier 3");
        p.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0));
        // The set blocks poison as it is applied, so hasEffect is false right after addEffect.
        assertFalse(p.hasEffect(MobEffects.POISON), "full set blocks poison");

        // Dropping to three pieces removes the immunity, so the same poison sticks.
        wear(p, "serpent_scalemail", 3);
        p.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0));
        assertTrue(p.hasEffect(MobEffects.POISON));
        wear(p, "serpent_scalemail", 0);
    }

    @Test
    void armorsaurusScalemailCutsDamageAndFullSetStacks() {
        ServerPlayer p = plain("p7armorsaurus", 313400.5);
        wear(p, "armorsaurus_scalemail", 2);
        Game.run("hurt 10");
        // Two pieces at 5 % each cut the 10 damage to 9, leaving 11.
        assertEquals(11, p.getHealth(), 1e-3, "−5 % per piece");

        wear(p, "armorsaurus_scalemail", 4);
        p.setHealth(20);
        p.invulnerableTime = 0;
        Game.run("hurt 10");
        // The full set cuts 20 %, and the first hit also adds one 5 % stack: 20 − 10 × 0.75 =
        // 12.5.
        assertEquals(20 - 10 * (1 - 0.20f - 0.05f), p.getHealth(), 1e-3);
        assertEquals(1, p.getPersistentData().getInt("ArmorsaurusDamageReductionStacks"));
        // Five more hits would make six stacks, but the count is capped at 4.
        for (int i = 0; i < 5; i++) {
            p.invulnerableTime = 0;
            Game.run("hurt 1");
        }
        assertEquals(4, p.getPersistentData().getInt("ArmorsaurusDamageReductionStacks"), "at most 4");
        // 120 ticks is longer than the 100-tick expiry, so every stack is gone afterwards.
        Game.run("tick 120");
        assertEquals(0, p.getPersistentData().getInt("ArmorsaurusDamageReductionStacks"), "expired after 100 t");
        wear(p, "armorsaurus_scalemail", 0);
    }

    @Test
    void armorSetPiecesCarryTheirSetLabel() {
        List<Component> lines = new ItemStack(tensura("armorsaurus_scalemail_boots")).getTooltipLines(null, Game.MAIN.player, null);
        assertEquals("Armorsaurus Scales", lines.get(1).getString());
        assertEquals("Ant's Power", new ItemStack(tensura("ant_carapace_helmet")).getTooltipLines(null, null, null).get(1).getString());
        assertEquals(1, new ItemStack(Items.IRON_SWORD).getTooltipLines(null, null, null).size(), "others: no label");
    }

    @Test
    void bowEngravingsMarkSpeedUpAndRicochet() {
        ServerPlayer p = plain("p7bow", 313500.5);
        p.setXRot(0);
        LivingEntity first = target(313500.5, 66.2, 6.5);
        LivingEntity second = target(313504.5, 66.2, 6.5);
        p.getInventory().setItem(1, new ItemStack(Items.ARROW, 10));

        // Jet Arrow: launched 1.6 × faster.
        p.setItemInHand(InteractionHand.MAIN_HAND, enchanted(Items.BOW, BowEngravings.JET_ARROW, 1));
        Game.run("use", "tick 20");
        p.releaseUsingItem();
        // The newly fired arrow is the only one near the shooter. It is discarded afterwards so
        // later lookups do not find it.
        Arrow jet = p.level().getEntitiesOfClass(Arrow.class, p.getBoundingBox().inflate(3)).get(0);
        // A full draw launches at speed 3, and Jet Arrow multiplies that to 4.8.
        assertEquals(3.0 * 1.6, jet.getDeltaMovement().length(), 0.1);
        jet.discard();

        // Marked Prey: the hit target glows, is slowed and takes double arrow damage.
        p.setItemInHand(InteractionHand.MAIN_HAND, enchanted(Items.BOW, BowEngravings.MARKED_PREY, 1));
        Game.run("use", "tick 20");
        p.releaseUsingItem();
        Game.run("tick 5");
        assertNotNull(first.getEffect(MobEffects.GLOWING));
        assertEquals(2, first.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertTrue(first.getPersistentData().getLong("MinesuraMarkedUntil") > 0);
        float taken = 500 - first.getHealth();
        // The hit that applies the mark is already doubled, so the loss is an even number from 12
        // to 14 (6 or 7 doubled).
        assertTrue(taken >= 12 && taken <= 14 && taken % 2 == 0, "the marking hit already counts double: " + taken);

        // Ricochet: after the first hit the arrow turns to the nearest other target.
        first.setHealth(500);
        first.invulnerableTime = 0;
        first.getPersistentData().remove("MinesuraMarkedUntil");
        p.setItemInHand(InteractionHand.MAIN_HAND, enchanted(Items.BOW, BowEngravings.RICOCHET, 1));
        Game.run("use", "tick 20");
        p.releaseUsingItem();
        Game.run("tick 10");
        assertTrue(first.getHealth() < 500, "first hit");
        // Both targets losing health shows the arrow went on from the first hit to the second
        // target, 4 blocks away.
        assertTrue(second.getHealth() < 500, "bounced to the second");
    }

    @Test
    void auraGuardInTheOffHandCutsElementalDamage() {
        ServerPlayer p = plain("p7guard", 313600.5);
        var fire = TensuraDamageTypes.getDamageSource(p.level(), TensuraDamageTypes.FIRE_ELEMENTAL);
        for (int level = 1; level <= 3; level++) {
            // The off-hand item is a sword carrying the engraving, so the guard only needs the
            // enchantment in the off hand.
            p.setItemInHand(InteractionHand.OFF_HAND, enchanted(Items.IRON_SWORD, ShieldEngravings.AURA_GUARD, level));
            p.setHealth(20);
            p.invulnerableTime = 0;
            p.hurt(fire, 10);
            // The array is indexed by level, and index 0 is unused. For example, level 2 keeps
            // half of the 10 fire damage, leaving 15.
            assertEquals(20 - 10 * (1 - new float[] {0, 0.3f, 0.5f, 0.7f}[level]), p.getHealth(), 1e-3, "level " + level);
        }
        p.setHealth(20);
        p.invulnerableTime = 0;
        // Generic damage is not elemental, so the full 10 lands.
        p.hurt(p.damageSources().generic(), 10);
        assertEquals(10, p.getHealth(), 1e-3, "not elemental: untouched");
        p.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
    }
}
