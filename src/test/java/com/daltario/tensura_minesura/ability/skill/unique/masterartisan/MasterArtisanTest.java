/*
 * Drives the Master Artisan skill and its evolved form, the_boundless_armory, through console
 * commands sent with Game.run on a running server, then checks the resulting state directly. Each
 * test logs in its own player at a separate far-off x coordinate and logs out at the end. The
 * tests cover the skill's press modes (refining menu, reforge for EP, summoning the held weapon),
 * the living blade's combat, breakage and recall, grade multipliers on weapons, armor, arrows and
 * digging, evolution into the armory, its domain, and a blade left behind in another dimension.
 */
package com.daltario.tensura_minesura.ability.skill.unique.masterartisan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.registry.effect.ModEffects;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.subclass.IRefining;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class MasterArtisanTest {
    /**
     * Skill ids used to look up instances on the player; ARMORY is the skill that master_artisan
     * turns into once mastered.
     */
    private static final ResourceLocation ARTISAN = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "master_artisan");
    private static final ResourceLocation ARMORY = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "the_boundless_armory");

    /**
     * Game.MAIN.player is read after the login command, so the returned player is the one just
     * logged in. Each test uses an x at least 100 blocks from the others, so radius searches such
     * as blades only find that test's own entities.
     */
    private static ServerPlayer artisan(String name, double x, String skill) {
        Game.run("login " + name, "learn " + skill);
        ServerPlayer p = Game.MAIN.player;
        p.moveTo(x, 65, 0.5, 0, 0);
        return p;
    }

    private static ManasSkillInstance skill(ServerPlayer p, ResourceLocation id) {
        // orElseThrow fails the test at once if the player does not hold the skill.
        return SkillAPI.getSkillsFrom(p).getSkill(id).orElseThrow();
    }

    /**
     * Spawns an axolotl with 1000 health and full knockback resistance, so it survives hits and
     * stays in place, and damage can be read as 1000 minus its health.
     */
    private static LivingEntity target(double x, double z) {
        String out = Game.run("spawn minecraft:axolotl " + x + " 65 " + z);
        // The regex keeps only the digits after "spawned #" in the command output (for example
        // "...spawned #42..." becomes 42), and that id is looked up in the current player's level.
        LivingEntity e = (LivingEntity) Game.MAIN.player.serverLevel().getEntity(Integer.parseInt(out.replaceAll("(?s).*spawned #(\\d+).*", "$1")));
        e.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        e.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1);
        e.setHealth(1000);
        return e;
    }

    private static List<LivingWeaponEntity> blades(ServerPlayer p, double radius) {
        // The box is inflated by 200 vertically, so only the horizontal radius limits the search.
        return p.serverLevel().getEntitiesOfClass(LivingWeaponEntity.class, p.getBoundingBox().inflate(radius, 200, radius));
    }

    @Test
    void masterArtisanRefinesReforgesForEpAndSummonsTheHeldWeapon() {
        ServerPlayer p = artisan("p4artisan_modes", 452000.5, "master_artisan");
        ManasSkillInstance skill = skill(p, ARTISAN);
        IExistence ex = TensuraStorages.getExistenceFrom(p);

        // Mode 0 opens the refining menu, which is registered in IRefining.OPEN_MENUS under the
        // player.
        Game.run("press master_artisan 0");
        assertSame(skill, IRefining.OPEN_MENUS.get(p));

        // Mode 1 with an empty hand is refused before any EP check.
        String out = Game.run("press master_artisan 1");
        assertTrue(out.contains("Hold the item you want to reforge."), out);
        out = Game.run("give minecraft:iron_sword", "press master_artisan 1");
        // With the starting EP the 10000 EP reforge is refused, and the sword is left uninfused.
        assertTrue(out.contains("Reforging needs §c10000 EP§7 (you have §f2000§7)."), out);
        assertFalse(ArtisanInfusion.isInfused(p.getMainHandItem()));

        // Raising max magicule here leaves enough EP to pay: the check below finds 20000 after
        // 10000 is spent, so 30000 was available.
        EnergyHelper.setMaxMagicule(p, 29000);
        out = Game.run("press master_artisan 1");
        ItemStack sword = p.getMainHandItem();
        // The test does not fix which grade comes out, so the later checks compare against
        // whatever gradeOf returns; a negative grade means the item is not infused.
        int grade = ArtisanInfusion.gradeOf(sword);
        assertTrue(grade >= 0, "infused");
        assertTrue(out.contains("Your reforge comes out " + ArtisanInfusion.gradeName(grade)), out);
        assertTrue(sword.get(DataComponents.LORE).lines().get(0).getString().startsWith("Infused · " + ArtisanInfusion.gradeName(grade)));
        assertEquals(20000, ex.getEP(), 0.01, "10000 EP spent");

        // Mode 2 takes the held weapon out of the hand and turns it into a LivingWeaponEntity that
        // keeps the weapon's grade, copies the owner's max health and names the owner as its
        // summoner.
        out = Game.run("press master_artisan 2");
        assertTrue(out.contains("Your blade draws breath and rises to your side."), out);
        assertTrue(p.getMainHandItem().isEmpty());
        List<LivingWeaponEntity> summoned = LivingWeaponEntity.getActiveWeapons(p);
        assertEquals(1, summoned.size());
        LivingWeaponEntity blade = summoned.get(0);
        assertTrue(blade.isOwnedBy(p));
        assertEquals(grade, ArtisanInfusion.gradeOf(blade.getWeapon()));
        assertEquals(p.getMaxHealth(), blade.getMaxHealth(), 1e-6, "mirrors the owner");
        assertEquals(p.getUUID(), TensuraStorages.getExistenceFrom(blade).getSummoner());

        // A second summon, this time with a diamond sword, is refused because the limit of one
        // active blade is reached.
        out = Game.run("give minecraft:diamond_sword", "press master_artisan 2");
        assertTrue(out.contains("At capacity (1)."), out);
        // Sneaking while pressing mode 2 recalls the blade instead of summoning one. The shift
        // state is cleared straight away so that later presses are not read as sneaking.
        p.setShiftKeyDown(true);
        out = Game.run("press master_artisan 2");
        p.setShiftKeyDown(false);
        assertTrue(out.contains("The blade returns to your hand."), out);
        assertTrue(blade.isRemoved());
        // The recalled blade comes back as the same iron sword with its grade kept.
        assertTrue(p.getInventory().items.stream().anyMatch(s -> s.is(Items.IRON_SWORD) && ArtisanInfusion.gradeOf(s) == grade));
        Game.run("logout");
    }

    @Test
    void aLivingWeaponFightsTheOwnersFightsAndReturnsBrokenOrOnLogout() {
        ServerPlayer p = artisan("p4artisan_blade", 452100.5, "master_artisan");
        LivingEntity prey = target(452102.5, 0.5), attacker = target(452098.5, 0.5);
        Game.run("give minecraft:iron_sword", "press master_artisan 2");
        LivingWeaponEntity blade = LivingWeaponEntity.getActiveWeapons(p).get(0);

        // Whatever the owner attacks becomes the blade's target.
        Game.run("attack " + prey.getId());
        assertSame(prey, blade.getTarget(), "what the owner hits");
        float hit = prey.getHealth();
        // Forty ticks give the blade time to close in and land a hit on the prey.
        Game.run("tick 40");
        assertTrue(prey.getHealth() < hit, "the blade goes at it and cuts it: " + prey.getHealth());
        // Damage done to the owner by a mob switches the blade's target to that mob.
        p.hurt(attacker.damageSources().mobAttack(attacker), 1);
        assertSame(attacker, blade.getTarget(), "what hits the owner");

        // A lethal hit on the blade sends the sword back to the owner at one point of durability
        // (damage value equal to max damage minus 1) and clears the active list.
        String out = Game.run("hurt 1000 " + blade.getId());
        assertTrue(out.contains("Your blade was destroyed"), out);
        ItemStack back = p.getInventory().items.stream().filter(s -> s.is(Items.IRON_SWORD)).findFirst().orElseThrow();
        assertEquals(back.getMaxDamage() - 1, back.getDamageValue(), "barely holding together");
        assertTrue(LivingWeaponEntity.getActiveWeapons(p).isEmpty());

        // Even the nearly broken sword can be summoned again, and logging out recalls that blade
        // into the inventory.
        p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, back);
        Game.run("press master_artisan 2");
        LivingWeaponEntity second = LivingWeaponEntity.getActiveWeapons(p).get(0);
        Game.run("logout");
        assertTrue(second.isRemoved(), "recalled at logout");
        assertTrue(p.getInventory().items.stream().anyMatch(s -> s.is(Items.IRON_SWORD)));
        prey.discard();
        attacker.discard();
    }

    @Test
    void artisanGradesScaleWeaponsArmorArrowsAndDigging() {
        // The player learns windcaller rather than master_artisan, so the first checks measure
        // what an infused item gives on its own; master_artisan is learned further down to add its
        // extra bonus.
        ServerPlayer p = artisan("p4artisan_grades", 452200.5, "windcaller");
        LivingEntity foe = target(452200.5, 3.5);
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, sword);
        // The ticks let the held item's attribute modifiers apply before the value is read.
        Game.run("tick 20");
        double attack = p.getAttributeValue(Attributes.ATTACK_DAMAGE);
        ArtisanInfusion.infuse(sword, 2);                              // Magic: x1.4
        Game.run("tick 20");
        double swordBase = ArtisanInfusion.baseValueOf(sword, Attributes.ATTACK_DAMAGE);
        assertTrue(swordBase > 0);
        // Grade 2 adds 0.4 times the sword's base attack damage on top of the plain attack value,
        // which is the x1.4 noted above.
        assertEquals(attack + swordBase * 0.4, p.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);

        ItemStack mask = new ItemStack(ModContent.WEAVERS_MASK.get());
        ArtisanInfusion.infuse(mask, 4);                               // Legend
        p.setItemSlot(EquipmentSlot.HEAD, mask);
        p.setHealth(20);
        Game.run("hurt 10");
        // With a Legend-grade mask, a 10-point hit does 9.5 damage, which leaves 10.5 health.
        assertEquals(20 - 10 * 0.95, p.getHealth(), 0.05, "5 % less per infused piece");
        Game.run("learn master_artisan", "tick 20");
        p.setHealth(20);
        Game.run("hurt 10");
        // Holding the skill cuts a further 18 %: 10 × 0.95 × 0.82 = 7.79 damage, which leaves
        // about 12.21 health.
        assertEquals(20 - 10 * 0.95 * (1 - 0.18), p.getHealth(), 0.05, "and 18 architect points with the skill");

        ItemStack bow = new ItemStack(Items.BOW);
        ArtisanInfusion.infuse(bow, 3);                                // Unique: arrows x3
        p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, bow);
        // The arrow is built and added to the world so that the damage source links back to the
        // infused bow.
        AbstractArrow arrow = ((ArrowItem) Items.ARROW).createArrow(p.level(), new ItemStack(Items.ARROW), p, bow);
        p.level().addFreshEntity(arrow);
        foe.hurt(p.damageSources().arrow(arrow, p), 4);
        // A 4-damage arrow from a grade 3 bow is tripled to 12.
        assertEquals(1000 - 12, foe.getHealth(), 0.05);

        AxeItem axeItem = new AxeItem(Tiers.IRON, new Item.Properties());
        ItemStack axe = new ItemStack(axeItem);
        p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, axe);
        BlockPos log = new BlockPos(452200, 64, 5);
        // The uninfused iron axe digs stone at its plain tier speed, which is the baseline for the
        // two checks below.
        assertEquals(Tiers.IRON.getSpeed(), p.getDigSpeed(Blocks.STONE.defaultBlockState(), log), 1e-6);
        ArtisanInfusion.infuse(axe, 5);
        assertEquals(Tiers.IRON.getSpeed() * 3.0, p.getDigSpeed(Blocks.STONE.defaultBlockState(), log), 1e-4, "Divine digs x3");
        // Infusing again replaces the grade: grade 0 drops dig speed to 0.75 of the tier speed.
        ArtisanInfusion.infuse(axe, 0);
        assertEquals(Tiers.IRON.getSpeed() * 0.75, p.getDigSpeed(Blocks.STONE.defaultBlockState(), log), 1e-4, "Crude digs slower");
        foe.discard();
        Game.run("logout");
    }

    @Test
    void aMasteredArtisanEvolvesIntoTheBoundlessArmoryWhoseOrbitersStrike() {
        ServerPlayer p = artisan("p4artisan_armory", 452300.5, "master_artisan");
        IExistence ex = TensuraStorages.getExistenceFrom(p);
        // With 1000 magicule and full mastery, no evolution happens because 2000 is needed.
        EnergyHelper.setMaxMagicule(p, 10000);
        ex.setMagicule(1000);
        ManasSkillInstance artisan = skill(p, ARTISAN);
        artisan.setMastery(artisan.getMaxMastery());
        Game.run("tick 20");
        assertFalse(SkillAPI.getSkillsFrom(p).getSkill(ARMORY).isPresent(), "2000 magicule needed");

        // At 5000 magicule the next check evolves the skill, removes master_artisan and spends
        // 2000, which leaves 3000.
        ex.setMagicule(5000);
        String out = Game.run("tick 20");
        assertTrue(out.contains("tensura_minesura.artisan.evolved"), out);
        assertFalse(SkillAPI.getSkillsFrom(p).getSkill(ARTISAN).isPresent());
        ManasSkillInstance armory = skill(p, ARMORY);
        assertEquals(3000, ex.getMagicule(), 0.01);

        LivingEntity foe = target(452300.5, 2.0);
        double base = p.getAttributeValue(Attributes.ATTACK_DAMAGE);
        // The armory only grants its +40 % physical damage while it sits in an ability slot; slot
        // 0 is cleared again at the end of the test.
        TensuraStorages.getAbilityFrom(p).setSlot(0, armory.getSkill(), 0);
        Game.run("attack " + foe.getId());
        assertEquals(base * 1.4, 1000 - foe.getHealth(), 0.05, "Unlimited Atelier: +40 % physical while slotted");

        foe.setHealth(1000);
        // Toggling the armory while holding a sword creates five orbiters, which are tracked as a
        // list in the player's persistent data.
        Game.run("give minecraft:iron_sword", "toggle the_boundless_armory");
        assertEquals(5, p.getPersistentData().getList(LivingWeaponEntity.PD_ORBITER_LIST, 8).size());
        Game.run("tick 40");
        assertTrue(foe.getHealth() < 1000, "orbiting copies strike what comes near");
        // The orbiters strike the nearby foe and drain magicule as they run.
        assertTrue(ex.getMagicule() < 3000, "25 magicule a second");

        // With no magicule, the next check turns the armory off and removes all of its blades.
        ex.setMagicule(0);
        Game.run("tick 20");
        assertFalse(armory.isToggled(), "out of magicule the armory sleeps");
        assertTrue(blades(p, 10).isEmpty());
        TensuraStorages.getAbilityFrom(p).setSlot(0, null, 0);
        foe.discard();
        Game.run("logout");
    }

    @Test
    void theCemeteryOfBladesBlocksSkillsInsideAndFencesOutsiders() {
        // The player learns the armory directly, so no evolution step is needed.
        ServerPlayer p = artisan("p4artisan_domain", 452500.5, "the_boundless_armory");
        ManasSkillInstance armory = skill(p, ARMORY);
        EnergyHelper.setMaxMagicule(p, 10000);
        TensuraStorages.getExistenceFrom(p).setMagicule(5000);
        // One target stands 10 blocks from the player and the other 34 blocks away, outside the
        // domain's edge.
        LivingEntity inside = target(452510.5, 0.5), outside = target(452534.5, 0.5);

        String out = Game.run("give minecraft:iron_sword", "press the_boundless_armory 2");
        assertTrue(out.contains("§4§lThe Cemetery of Blades opens."), out);
        // Opening the domain costs 3000 magicule (5000 down to 2000), sets a 600 cooldown on mode
        // 2 and plants 90 blades within 40 blocks.
        assertEquals(2000, TensuraStorages.getExistenceFrom(p).getMagicule(), 0.01);
        assertEquals(600, armory.getCoolDown(2));
        assertEquals(90, blades(p, 40).stream().filter(LivingWeaponEntity::isPlanted).count());

        // One tick applies the domain effect to the owner and to the entity inside it, and pulls
        // the outside entity in to 29.5 blocks from the owner's position.
        Game.run("tick");
        assertNotNull(inside.getEffect(ModEffects.DOMAIN_OF_BLADES));
        assertNotNull(p.getEffect(ModEffects.DOMAIN_OF_BLADES));
        assertEquals(29.5, outside.position().subtract(452500.5, 65, 0.5).length(), 0.01, "pulled onto the boundary");

        // The menu entry is removed first, so the null check proves that the press inside the
        // domain did not open a menu.
        IRefining.OPEN_MENUS.remove(p);
        Game.run("press the_boundless_armory 0", "toggle the_boundless_armory");
        assertNull(IRefining.OPEN_MENUS.get(p), "no skill use inside");
        assertFalse(armory.isToggled());

        // After 2400 ticks the domain has ended: the planted blades are gone, skill use is no
        // longer blocked, and the refining menu opens again.
        Game.run("tick 2400");
        assertEquals(0, blades(p, 40).stream().filter(LivingWeaponEntity::isPlanted).count());
        assertFalse(DomainOfBladesManager.isBlocked(p));
        Game.run("press the_boundless_armory 0");
        assertSame(armory, IRefining.OPEN_MENUS.get(p));
        inside.discard();
        outside.discard();
        Game.run("logout");
    }

    @Test
    void aBladeLeftInAnotherDimensionStillCountsAndReturnsWhenDestroyed() {
        ServerPlayer p = artisan("p4artisan_away", 452700.5, "master_artisan");
        Game.run("give minecraft:iron_sword", "press master_artisan 2");
        LivingWeaponEntity blade = LivingWeaponEntity.getActiveWeapons(p).get(0);
        net.minecraft.server.level.ServerLevel overworld = p.serverLevel();
        // The player moves to another dimension while the blade stays in the overworld, and the
        // blade still counts toward the limit of one.
        p.teleportTo(Game.MAIN.server.getLevel(com.daltario.tensura_minesura.registry.dimension.ModDimensions.CODE_HOME), 0.5, 1, 0.5, 0, 0);
        String out = Game.run("give minecraft:diamond_sword", "press master_artisan 2");
        assertTrue(out.contains("At capacity (1)."), out);
        // Destroying the blade from afar frees its slot, which the successful summon after
        // returning to the overworld shows.
        out = Game.run("hurt 1000 " + blade.getId());
        p.teleportTo(overworld, 452700.5, 65, 0.5, 0, 0);
        out = Game.run("press master_artisan 2");
        assertTrue(out.contains("Your blade draws breath"), out);
        Game.run("logout");
    }
}
