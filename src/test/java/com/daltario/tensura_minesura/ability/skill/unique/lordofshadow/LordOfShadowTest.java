/*
 * Tests the Lord of Shadow skill by driving commands through Game. Players start with 20000 max
 * magicule and 10000 magicule. Mode 0 gives one owner-tagged blade that can't be tossed and coats
 * it for extra damage. Mode 1 raises a 25-block field that holds, blinds and drains targets and
 * heals the holder. The toggle adds presence sense, clears blindness and grants EP-scaled
 * strength. The passive resistances the skill grants go when it is forgotten, except where the
 * race already had one.
 */
package com.daltario.tensura_minesura.ability.skill.unique.lordofshadow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ModContent;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.AttributeHelper;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class LordOfShadowTest {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "lord_of_shadow");

    /**
     * Logs in a player at x with the skill, 20000 max magicule and 10000 magicule, and returns the
     * skill instance.
     */
    private static ManasSkillInstance lord(String name, double x) {
        Game.run("login " + name, "learn lord_of_shadow");
        ServerPlayer p = Game.MAIN.player;
        p.moveTo(x, 65, 0.5, 0, 0);
        EnergyHelper.setMaxMagicule(p, 20000);
        TensuraStorages.getExistenceFrom(p).setMagicule(10000);
        return SkillAPI.getSkillsFrom(p).getSkill(ID).orElseThrow();
    }

    /**
     * Unlike the Cryofulgur targets these stand on the ground, with a health set per test.
     */
    private static LivingEntity target(double x, double z, int health) {
        String out = Game.run("spawn minecraft:axolotl " + x + " 65 " + z);
        LivingEntity e = (LivingEntity) Game.MAIN.player.serverLevel().getEntity(Integer.parseInt(out.replaceAll("(?s).*spawned #(\\d+).*", "$1")));
        e.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        e.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1);
        e.setHealth(health);
        return e;
    }

    /**
     * Scans only the main inventory list and returns the first slot holding the blade, or -1 when
     * none does.
     */
    private static int bladeSlot(ServerPlayer p) {
        for (int i = 0; i < p.getInventory().items.size(); i++)
            if (p.getInventory().items.get(i).is(ModContent.SOUL_SERPENT_BLADE.get())) return i;
        return -1;
    }

    @Test
    void soulSerpentGivesOneUndroppableBladeThatHitsHarderWhileCoated() {
        ManasSkillInstance skill = lord("p4shadow_blade", 451000.5);
        ServerPlayer p = Game.MAIN.player;
        IExistence ex = TensuraStorages.getExistenceFrom(p);
        LivingEntity foe = target(451000.5, 2.5, 1000);

        // Each press costs 1000 (10000 to 8000), but the second press adds no second blade.
        Game.run("press lord_of_shadow 0", "press lord_of_shadow 0");
        int slot = bladeSlot(p);
        ItemStack blade = p.getInventory().getItem(slot);
        assertEquals(p.getUUID().toString(), blade.get(DataComponents.CUSTOM_DATA).copyTag().getString("SoulSerpentOwner"));
        assertEquals(1, p.getInventory().items.stream().filter(s -> s.is(ModContent.SOUL_SERPENT_BLADE.get())).count());
        assertNotNull(p.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.SEVERANCE_BLADE)));
        assertEquals(8000, ex.getMagicule(), 0.01);

        // The slot is emptied first so the drop acts like a toss; the drop is refused, the blade
        // returns to the inventory and no item entity is left within 5 blocks.
        p.getInventory().setItem(slot, ItemStack.EMPTY);
        assertNull(p.drop(blade, true), "tossing is refused");
        assertTrue(bladeSlot(p) >= 0, "the blade comes back");
        assertTrue(p.serverLevel().getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(5)).isEmpty());

        p.getInventory().selected = bladeSlot(p);
        Game.run("attack " + foe.getId());
        float coated = 1000 - foe.getHealth();
        foe.getPersistentData().putBoolean("DarknessResistance", true);
        foe.setHealth(1000);
        Game.run("tick 20", "attack " + foe.getId());
        // A target flagged DarknessResistance in persistent data takes 1.6 times the coated hit.
        assertEquals(coated * 1.6, 1000 - foe.getHealth(), 0.5, "darkness resistance takes x1.6");
        foe.getPersistentData().remove("DarknessResistance");

        // After 1200 ticks, or 60 s, the coat has worn off, and the hit deals 50 less than the
        // coated one.
        Game.run("tick 1200");
        foe.setHealth(1000);
        Game.run("attack " + foe.getId());
        assertEquals(coated - 50, 1000 - foe.getHealth(), 0.2, "+50 while coated");

        // 500 magicule is below the 1000 price, so nothing is taken and the blade gets no new
        // coat.
        ex.setMagicule(500);
        Game.run("press lord_of_shadow 0");
        assertEquals(500, ex.getMagicule(), 0.01, "1000 MP needed");
        assertNull(p.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.SEVERANCE_BLADE)), "no new coat");
        foe.discard();
        Game.run("logout");
    }

    @Test
    void treacherousShadowBlindsAndSapsEveryoneAroundForTenSeconds() {
        ManasSkillInstance skill = lord("p4shadow_field", 451100.5);
        ServerPlayer p = Game.MAIN.player;
        IExistence ex = TensuraStorages.getExistenceFrom(p);
        // near is 10 blocks away and far is 40, past the field's 25-block reach; the holder's low
        // health lets the healing show.
        LivingEntity near = target(451110.5, 0.5, 200), far = target(451140.5, 0.5, 200);
        p.setHealth(10);

        // The field costs 3000 (10000 to 7000), starts a 60 cooldown, gives Slowness at amplifier
        // 4 with no jumping, and spawns one hand entity tagged ShadowRealmHand.
        Game.run("press lord_of_shadow 1");
        assertEquals(4, near.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertNotNull(near.getEffect(MobEffects.BLINDNESS));
        assertEquals(0, near.getAttributeValue(Attributes.JUMP_STRENGTH), 1e-9, "held down: no jumping");
        assertNull(far.getEffect(MobEffects.BLINDNESS), "beyond 25 blocks");
        List<Entity> hands = p.serverLevel().getEntitiesOfClass(Entity.class, p.getBoundingBox().inflate(35), e -> e.getTags().contains("ShadowRealmHand"));
        assertEquals(1, hands.size());
        assertEquals(7000, ex.getMagicule(), 0.01);
        assertEquals(60, skill.getCoolDown(1));

        // In one second near loses 15% of 200, which is 30; the holder heals 25% of that, 7.5 up
        // to 17.5, and gains 300 magicule.
        Game.run("tick 20");
        assertEquals(170, near.getHealth(), 0.5, "15 % of max health a second");
        assertEquals(200, far.getHealth(), 0.01);
        assertEquals(10 + 30 * 0.25, p.getHealth(), 0.5);
        assertEquals(7000 + 300, ex.getMagicule(), 0.5);

        // The cooldown refuses the press, so magicule stays at 7300.
        Game.run("press lord_of_shadow 1");
        assertEquals(7300, ex.getMagicule(), 0.5, "on cooldown");
        // 200 more ticks pass the field's 10 s, so the hands are removed and jump strength returns
        // to 0.42; the 40 ticks after that must drain nothing.
        Game.run("tick 200");
        assertTrue(hands.get(0).isRemoved(), "the hands go when the field ends");
        assertEquals(0.42, near.getAttributeValue(Attributes.JUMP_STRENGTH), 1e-9, "and the hold on the jump");
        float after = near.getHealth();
        Game.run("tick 40");
        assertEquals(after, near.getHealth(), 0.01);
        near.discard();
        far.discard();
        Game.run("logout");
    }

    @Test
    void passivesAndStrengthenToggle() {
        ManasSkillInstance skill = lord("p4shadow_toggle", 451200.5);
        ServerPlayer p = Game.MAIN.player;
        // One tick applies Self Regeneration at amplifier 4; both resistances were granted on
        // learning.
        Game.run("tick");
        assertEquals(4, p.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.SELF_REGENERATION)).getAmplifier());
        assertTrue(SkillAPI.getSkillsFrom(p).getSkill(ResourceLocation.parse("tensura:poison_resistance")).isPresent());
        assertTrue(SkillAPI.getSkillsFrom(p).getSkill(ResourceLocation.parse("tensura:darkness_attack_resistance")).isPresent());

        // 150000 max magicule puts EP above 100000, which raises the toggle's Strengthen to
        // amplifier 1.
        EnergyHelper.setMaxMagicule(p, 150000);
        p.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 200));
        Game.run("toggle lord_of_shadow", "tick");
        assertEquals(3, AttributeHelper.getPresenceSense(p), 1e-9);
        assertFalse(p.hasEffect(MobEffects.BLINDNESS));
        assertEquals(1, p.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.STRENGTHEN)).getAmplifier(), "EP 100000+");
        Game.run("toggle lord_of_shadow");
        assertEquals(0, AttributeHelper.getPresenceSense(p), 1e-9);

        // Forgetting the skill removes the poison resistance it granted.
        SkillAPI.getSkillsFrom(p).forgetSkill(skill);
        assertFalse(SkillAPI.getSkillsFrom(p).getSkill(ResourceLocation.parse("tensura:poison_resistance")).isPresent());
        Game.run("logout");
    }

    @Test
    void forgettingTheSkillKeepsAResistanceThePlayerAlreadyHad() {
        // The jiangshi race already has poison resistance, so forgetting the skill keeps it but
        // still removes the darkness resistance.
        Game.run("login p4shadow_jiangshi", "race tensura_minesura:jiangshi", "learn lord_of_shadow", "tick");
        ServerPlayer p = Game.MAIN.player;
        SkillAPI.getSkillsFrom(p).forgetSkill(SkillAPI.getSkillsFrom(p).getSkill(ResourceLocation.parse("tensura_minesura:lord_of_shadow")).orElseThrow());
        assertTrue(SkillAPI.getSkillsFrom(p).getSkill(ResourceLocation.parse("tensura:poison_resistance")).isPresent(), "the race's own");
        assertFalse(SkillAPI.getSkillsFrom(p).getSkill(ResourceLocation.parse("tensura:darkness_attack_resistance")).isPresent(), "the skill's goes");
        Game.run("logout");
    }
}
