/*
 * Exercises the divine forge skill in a running game, driving it through text commands passed to
 * Game.run. The tests check health, magicule, cooldowns, effects and persistent player data. Each
 * test logs in its own player at its own x coordinate and spawns high-health axolotl targets, then
 * discards them and logs out so later tests start in an empty area. The forge tests follow the
 * order the skill needs: open the screen with mode 3, melt crystals into stored magic, place an
 * item, start the rhythm screen, then submit a score that decides the forged effect.
 */
package com.daltario.tensura_minesura.ability.skill.unique.divinforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ability.skill.unique.divinforge.network.DivinForgeSubmitPayload;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DivinForgeTest {
    /** The player closes whatever forge screen a test left open (open screens hide other render layers). */
    @AfterEach
    void closeScreen() {
        net.minecraft.client.Minecraft.getInstance().setScreen(null);
    }

    /**
     * Registry id used to look up the learned skill instance after each login.
     */
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "divine_forge");

    /**
     * Gives each test a fresh player with the skill and 10000 magicule out of a 20000 maximum, so
     * every cost below can be checked as an exact difference. It returns the instance for the
     * cooldown and mastery checks; orElseThrow fails the test at once if learning did not register
     * the skill.
     */
    private static ManasSkillInstance smith(String name, double x) {
        Game.run("login " + name, "learn divine_forge");
        ServerPlayer p = Game.MAIN.player;
        p.moveTo(x, 65, 0.5, 0, 0); // looks along +z
        EnergyHelper.setMaxMagicule(p, 20000);
        TensuraStorages.getExistenceFrom(p).setMagicule(10000);
        return SkillAPI.getSkillsFrom(p).getSkill(ID).orElseThrow();
    }

    /**
     * Spawns an axolotl and recovers its entity id from the command output, which contains
     * "spawned #<id>". The (?s) flag lets the match span multi-line output, and the replacement
     * keeps only the digits.
     */
    private static LivingEntity target(double x, double z) {
        String out = Game.run("spawn minecraft:axolotl " + x + " 65 " + z);
        LivingEntity e = (LivingEntity) Game.MAIN.player.serverLevel().getEntity(Integer.parseInt(out.replaceAll("(?s).*spawned #(\\d+).*", "$1")));
        // A 1000-health pool lets one target take several blows in a row, so each assertion reads
        // damage as 1000 minus the sum of the earlier hits.
        e.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        e.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1);
        e.setHealth(1000);
        return e;
    }

    /** The rhythm screen's end: it sends the score to the server; returns what that printed. */
    private static String submit(int score) {
        // Handling the payload prints to standard output, so the stream is swapped for a buffer
        // while the packet is sent.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            PacketDistributor.sendToServer(new DivinForgeSubmitPayload(score));
        } finally {
            System.setOut(console);
        }
        // One extra tick lets the server act on the payload, and that tick's command output is
        // appended after what the send printed.
        return printed.toString(StandardCharsets.UTF_8) + Game.run("tick");
    }

    /** Puts a target pushed by a blow back in place (the stand-in has no ground to stop it). */
    private static void home(LivingEntity e, double z) {
        // The x of 447000.5 is the first test's column, so this only places that test's targets.
        // Clearing the velocity stops a leftover push from moving the target on the next tick.
        e.moveTo(447000.5, 65, z, 0, 0);
        e.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
    }

    /**
     * Reads whichever player is logged in now, so it follows a relogin.
     */
    private static double magicule() {
        return TensuraStorages.getExistenceFrom(Game.MAIN.player).getMagicule();
    }

    /**
     * Checks modes 0, 1 and 2 against targets 3 blocks ahead, 3 blocks behind and 20 blocks ahead.
     * It also checks that a press the player cannot pay for costs nothing and starts no cooldown.
     */
    @Test
    void shockwaveBlastAndHammerSpendMagiculesAndHitByShape() {
        ManasSkillInstance skill = smith("p4forge_modes", 447000.5);
        LivingEntity front = target(447000.5, 3.5), behind = target(447000.5, -2.5), far = target(447000.5, 20.5);

        // Mode 0 hits all around: both near targets are 3 blocks from the player, so each takes
        // 150 - 100 * 3 / 15 = 130. The target 20 blocks away is past the 15-block reach and is
        // untouched. The cost is 2000, leaving 8000.
        Game.run("press divine_forge 0");
        assertEquals(1000 - 130, front.getHealth(), 0.5, "150 at the centre falling to 50 at 15 blocks");
        assertEquals(1000 - 130, behind.getHealth(), 0.5);
        assertEquals(1000, far.getHealth(), 0.01);
        assertTrue(front.getRemainingFireTicks() > 0);
        assertEquals(8000, magicule(), 0.01);
        assertEquals(12, skill.getCoolDown(0));
        // Twenty ticks later the mode 0 cooldown of 12 is still running, so the second press
        // spends nothing.
        Game.run("tick 20", "press divine_forge 0");
        assertEquals(8000, magicule(), 0.01, "on cooldown");

        // The shockwave pushed the near targets, so they are set back at 3 blocks before the next
        // blow.
        home(front, 3.5);
        home(behind, -2.5);
        // Mode 1 fires only forward: the targets at 3 and 20 blocks ahead each take 200, while the
        // one behind keeps its 870. It fires although mode 0 is cooling down, so cooldowns are
        // kept per mode. It costs 1500.
        Game.run("press divine_forge 1");
        assertEquals(1000 - 130 - 200, front.getHealth(), 0.5);
        assertEquals(1000 - 200, far.getHealth(), 0.5, "the 25-block line");
        assertEquals(1000 - 130, behind.getHealth(), 0.5);
        assertEquals(6500, magicule(), 0.01);

        Game.run("tick 20");
        // With the player back at the start, mode 2 hits only the target inside the forward 60°
        // cone, for 300, and costs 3000 (6500 to 3500).
        Game.MAIN.player.moveTo(447000.5, 65, 0.5, 0, 0);
        home(front, 3.5);
        Game.run("press divine_forge 2");
        assertEquals(1000 - 130 - 200 - 300, front.getHealth(), 1.0, "200 + 100 fire in the 60° cone");
        assertEquals(1000 - 130, behind.getHealth(), 0.5);
        assertEquals(3500, magicule(), 0.01);

        // With 100 magicule, below mode 1's 1500, and its cooldown forced to 1 and then run out,
        // the press must fail. The far target keeps 800 and no new cooldown starts.
        TensuraStorages.getExistenceFrom(Game.MAIN.player).setMagicule(100);
        skill.setCoolDown(0, 1);
        Game.run("tick 20", "press divine_forge 1");
        assertEquals(1000 - 200, far.getHealth(), 0.5, "out of magicules");
        assertFalse(skill.onCoolDown(1));
        // Discarding the targets keeps them out of later tests in the same world.
        for (LivingEntity e : List.of(front, behind, far)) e.discard();
        Game.run("logout");
    }

    /**
     * A hurt of 10 leaves 10 health, above 30 %, so nothing happens. A further 5 leaves 5, below
     * it, and the skill restores health to 20 with Regeneration amplifier 4 and Strengthen
     * amplifier 7. The third drop, to 4, does not trigger it because the ability is still on its
     * cooldown.
     */
    @Test
    void unyieldingForceRestoresALowPlayerOncePerTenMinutes() {
        smith("p4forge_unyielding", 447100.5);
        ServerPlayer p = Game.MAIN.player;
        String out = Game.run("hurt 10");
        assertEquals(10, p.getHealth(), 0.2, "above 30 %");
        assertFalse(out.contains("Unyielding Force"));

        out = Game.run("tick 20", "hurt 5");
        assertTrue(out.contains("§6[Unyielding Force] §fYour will refuses to break!"), out);
        assertEquals(20, p.getHealth(), 0.01);
        assertEquals(4, p.getEffect(MobEffects.REGENERATION).getAmplifier());
        assertEquals(7, p.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.STRENGTHEN)).getAmplifier());

        out = Game.run("tick 20", "hurt 16");
        assertFalse(out.contains("Unyielding Force"), "10-minute cooldown");
        assertEquals(4, p.getHealth(), 0.2);
        Game.run("logout");
    }

    /**
     * Walks the whole forge flow: open the screen, melt crystals into stored magic, place an item,
     * start the rhythm game and submit a score.
     */
    @Test
    void forgeScreenMeltsCrystalsAndForgesAnEffectFromTheRhythmScore() {
        ManasSkillInstance skill = smith("p4forge_screen", 447200.5);
        ServerPlayer p = Game.MAIN.player;
        String out = Game.run("press divine_forge 3");
        assertTrue(out.contains("[screen] DivinForgeScreen opened"), out);
        // Opening the forge alone grants one mastery point.
        assertEquals(1, skill.getMastery());
        DivinForgeMenu menu = (DivinForgeMenu) p.containerMenu;

        // Menu index 30 is hotbar slot 1, so the hotbar starts at menu index 29, and indexes 30 to
        // 32 below reach hotbar slots 1 to 3.
        p.getInventory().setItem(1, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("tensura:high_quality_magic_crystal")), 15));
        p.getInventory().setItem(2, new ItemStack(Items.DIAMOND, 5));
        menu.clicked(30, 0, ClickType.QUICK_MOVE, p);   // shift-click the crystals (hotbar 1)
        menu.clicked(31, 0, ClickType.QUICK_MOVE, p);   // diamonds are neither crystal nor forgeable
        // Fifteen high-quality crystals melt into 1500 stored magic, 100 each. The total is kept
        // in the player's persistent data under DivinForgeMag rather than in the menu.
        assertEquals(1500, p.getPersistentData().getInt("DivinForgeMag"));
        assertTrue(menu.getSlot(0).getItem().isEmpty(), "crystals melted");
        assertTrue(menu.getForgeSlotItem().isEmpty());

        // Clicking button 0 with an empty forge slot shows the stored total against the 100000 cap
        // and a prompt, and does not start the rhythm screen.
        out = Game.run("tick", "screen", "click 0", "screen");
        assertTrue(out.contains("§f1500 §7/ §f100000"), out);
        assertTrue(out.contains("§7Place item"), out);
        assertFalse(out.contains("ForgeRhythmScreen"), "FORGE is inactive without an item");

        // Shift-clicking the sword from hotbar slot 3 fills the forge slot. Starting the forge
        // then moves the item out of the inventory into PendingForgeItem until a score arrives.
        p.getInventory().setItem(3, new ItemStack(Items.IRON_SWORD));
        menu.clicked(32, 0, ClickType.QUICK_MOVE, p);
        out = Game.run("tick", "screen", "click 0");
        assertTrue(out.contains("§a✓ Ready!"), out);
        assertTrue(out.contains("[screen] ForgeRhythmScreen opened"), out);
        assertTrue(p.getPersistentData().contains("PendingForgeItem"));
        assertTrue(p.getInventory().getItem(3).isEmpty(), "the item is in the forge");

        // A score of 85 gives a Legendary weapon effect. The sword returns to the inventory with
        // one effect whose description opens its lore, and 1000 of the 1500 stored magic is spent,
        // leaving 500.
        out = submit(85);
        assertTrue(out.contains("§6Legendary"), out);
        ItemStack sword = p.getInventory().items.stream().filter(s -> s.is(Items.IRON_SWORD)).findFirst().orElseThrow();
        List<ForgeEffect> effects = ForgeEffectApplier.getEffects(sword);
        assertEquals(1, effects.size());
        assertEquals(ForgeEffect.Tier.LEGENDARY, effects.get(0).tier);
        assertEquals(ForgeEffect.ItemType.WEAPON, effects.get(0).itemType);
        assertTrue(sword.get(DataComponents.LORE).lines().get(0).getString().contains(effects.get(0).description));
        assertEquals(500, p.getPersistentData().getInt("DivinForgeMag"));
        assertFalse(p.getPersistentData().contains("PendingForgeItem"));

        // With PendingForgeItem cleared, a second submit has nothing to forge and only reports
        // that.
        out = submit(85);
        assertTrue(out.contains("No item queued for forging!"), out);
        Game.run("logout");
    }

    /**
     * Forged effects work only while the item is held or worn: sword effects from the main hand
     * and mask effects from the head slot. All of them go away once plain items replace them.
     */
    @Test
    void forgedEffectsActFromMainHandAndArmor() {
        smith("p4forge_effects", 447300.5);
        ServerPlayer p = Game.MAIN.player;
        LivingEntity target = target(447300.5, 2.5);
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, sword);
        // One tick lets the plain sword's attack value settle so it can serve as the baseline.
        Game.run("tick");
        double baseAttack = p.getAttributeValue(Attributes.ATTACK_DAMAGE);   // with the plain sword
        // The effects are written onto the same stack object the player already holds.
        ForgeEffectApplier.saveEffects(sword, List.of(ForgeEffect.ATK_2, ForgeEffect.LIFESTEAL_1, ForgeEffect.POISON));
        ItemStack mask = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("tensura_minesura:weavers_mask")));
        ForgeEffectApplier.saveEffects(mask, List.of(ForgeEffect.ARMOR_1, ForgeEffect.REGEN_1, ForgeEffect.HEALTH_1));
        p.setItemSlot(EquipmentSlot.HEAD, mask);

        // After 40 ticks, ATK_2 adds 30 attack and ARMOR_1 adds a 10-point modifier named
        // forge_armor. HEALTH_1 lifts max health from 20 to 45, and REGEN_1 gives Regeneration
        // amplifier 3.
        Game.run("tick 40");
        assertEquals(baseAttack + 30, p.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        assertEquals(10, p.getAttribute(Attributes.ARMOR).getModifier(ResourceLocation.parse("tensura_minesura:forge_armor")).amount(), 1e-6);
        assertEquals(45, p.getMaxHealth(), 1e-6);
        assertEquals(3, p.getEffect(MobEffects.REGENERATION).getAmplifier());

        // Regeneration is removed first so the only healing measured after the attack is
        // lifesteal: at 10 health, a hit that deals d brings the player to 10 + 0.10 * d.
        p.removeEffect(MobEffects.REGENERATION);
        p.setHealth(10);
        float before = target.getHealth();
        Game.run("attack " + target.getId());
        float dealt = before - target.getHealth();
        assertEquals(10 + dealt * 0.10, p.getHealth(), 0.05, "10 % lifesteal");
        // POISON leaves Poison amplifier 3 on the target.
        assertEquals(3, target.getEffect(MobEffects.POISON).getAmplifier());

        // Plain items in both places, after 40 ticks, must remove every bonus, including the named
        // armor modifier.
        p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        p.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        Game.run("tick 40");
        assertEquals(baseAttack, p.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6, "a plain sword again");
        assertNull(p.getAttribute(Attributes.ARMOR).getModifier(ResourceLocation.parse("tensura_minesura:forge_armor")));
        assertEquals(20, p.getMaxHealth(), 1e-6);
        target.discard();
        Game.run("logout");
    }

    /**
     * Logging out with an item still in PendingForgeItem must not lose it. At the next forge start
     * the earlier iron sword is back in the inventory, while the diamond sword goes into the
     * forge.
     */
    @Test
    void anUnfinishedForgesItemComesBackAtTheNextForge() {
        smith("p4forge_requeue", 447600.5);
        ServerPlayer p = Game.MAIN.player;
        // Stored magic is set directly instead of melting crystals, enough for one forge.
        p.getPersistentData().putInt("DivinForgeMag", 1500);
        Game.run("press divine_forge 3");
        p.getInventory().setItem(3, new ItemStack(Items.IRON_SWORD));
        ((DivinForgeMenu) p.containerMenu).clicked(32, 0, ClickType.QUICK_MOVE, p);
        String out = Game.run("tick", "screen", "click 0");
        assertTrue(out.contains("[screen] ForgeRhythmScreen opened"), out);

        // After the relogin the player is read again from Game.MAIN rather than through the
        // reference from the logged-out session.
        Game.run("logout", "login p4forge_requeue", "press divine_forge 3");
        p = Game.MAIN.player;
        p.getInventory().setItem(3, new ItemStack(Items.DIAMOND_SWORD));
        ((DivinForgeMenu) p.containerMenu).clicked(32, 0, ClickType.QUICK_MOVE, p);
        out = Game.run("tick", "screen", "click 0");
        assertTrue(out.contains("[screen] ForgeRhythmScreen opened"), out);
        assertTrue(p.getInventory().items.stream().anyMatch(s -> s.is(Items.IRON_SWORD)), "the first sword is not lost");
        Game.run("logout");
    }

    /**
     * EXPLOSIVE_STRIKE blasts at the target, which loses health, while the wielder 2 blocks away
     * stays at 20.
     */
    @Test
    void theExplosiveStrikeSparesItsWielder() {
        smith("p4forge_blast", 447400.5);
        ServerPlayer p = Game.MAIN.player;
        LivingEntity target = target(447400.5, 2.5);
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        ForgeEffectApplier.saveEffects(sword, List.of(ForgeEffect.EXPLOSIVE_STRIKE));
        p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, sword);
        Game.run("tick 20", "attack " + target.getId());
        assertEquals(20, p.getHealth(), 0.01, "the blast at the target spares the wielder");
        assertTrue(target.getHealth() < 1000);
        target.discard();
        Game.run("logout");
    }
}
