/*
 * Checks the nobility feature: a kingdom founded by command, then titles granted, revoked and
 * given up through the Nobility tab that the mod adds to Tensura's main screen. It also checks the
 * attribute modifiers and effects each title grants. `openNobility` reaches the tab by searching
 * the main screen's widgets, and all later clicks run on the resulting screen. Results are read
 * back from `KingdomSavedData` on the overworld and from the players' attribute modifiers. The
 * buff values only appear after the test runs server ticks, so each test ticks before reading
 * them.
 */
package com.daltario.tensura_minesura.feature.nobility;

import static com.daltario.tensura_minesura.feature.FeatureUi.click;
import static com.daltario.tensura_minesura.feature.FeatureUi.player;
import static com.daltario.tensura_minesura.feature.FeatureUi.type;
import static com.daltario.tensura_minesura.feature.FeatureUi.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.tensura.client.screen.MainScreen;
import io.github.manasmods.tensura.client.screen.widgets.SimpleButton;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

class NobilityTest {

    /** Opens Tensura's main menu and presses the Nobility tab the mod adds to it. */
    private static String openNobility() {
        Minecraft.getInstance().setScreen(new MainScreen());
        List<AbstractWidget> ws = widgets();
        for (int i = 0; i < ws.size(); i++)
            if (ws.get(i) instanceof SimpleButton b && b.getTooltipText() != null && b.getTooltipText().getString().equals("Nobility"))
                return Game.run("click " + i, "screen");
        // Without a matching tab the test fails with the screen dump, so the missing tab can be
        // found in the failure message.
        throw new AssertionError("no Nobility tab on the main screen: " + Game.run("screen"));
    }

    private static KingdomSavedData data() {
        // Kingdom data is always read from the overworld, whichever level the player is in.
        return KingdomSavedData.get(Game.MAIN.server.overworld());
    }

    /**
     * A missing modifier reads as 0, so an unbuffed player and a player whose buff was removed
     * give the same value.
     */
    private static double modifier(ServerPlayer p, Holder<Attribute> attr, String id) {
        AttributeModifier m = p.getAttribute(attr).getModifier(ResourceLocation.fromNamespaceAndPath("tensura_minesura", id));
        return m == null ? 0 : m.amount();
    }

    @Test
    void nobilityTabGrantsRevokesLeavesAndDisbands() {
        Game.run("login NobKing", "login NobJarl", "login NobThegn", "as NobKing", "/minesura nobility found Asgard");
        String out = openNobility();
        assertTrue(out.contains("[screen] NobilityScreen opened"), out);
        assertTrue(out.contains("Asgard") && out.contains("King: NobKing") && out.contains("Members: 1"), out);
        // The title selector starts at the highest title the king may grant, shown as Jarl.
        assertTrue(out.contains("Jarl"), "the highest grantable title is preselected: " + out);

        type("player name", "NobJarl");
        out = click("Grant") + Game.run("screen");
        assertTrue(out.contains("♦ NobJarl has been granted the title of Jarl in the kingdom of Asgard!"), out);
        assertTrue(out.contains("Members: 2") && out.contains("Jarl§r NobJarl"), out);
        // The screen shows the title as "Jarl", while the stored value is Title.DUKE.
        assertEquals(Title.DUKE, data().titleOf(player("NobJarl").getUUID()));

        // Five clicks step the selector from Jarl through Stallari, Lendman, Godi and Hersir to
        // Thegn, which is stored as Title.LORD.
        for (String shown : new String[] {"Jarl", "Stallari", "Lendman", "Godi", "Hersir"}) click(shown);   // -> Thegn
        type("player name", "NobThegn");
        out = click("Grant");
        assertTrue(out.contains("granted the title of Thegn"), out);
        assertEquals(Title.LORD, data().titleOf(player("NobThegn").getUUID()));

        Game.run("as NobThegn");
        out = openNobility();
        // A Thegn's own screen offers only Huskarl to grant, plus the option to leave the kingdom.
        assertTrue(out.contains("You: Thegn") && out.contains("Huskarl") && out.contains("Leave Kingdom"),
                "a Thegn may only grant Huskarl, and may leave: " + out);

        Game.run("as NobKing");
        openNobility();
        type("player name", "NobThegn");
        out = click("Revoke");
        assertTrue(out.contains("You stripped NobThegn of the title of Thegn."), out);
        // Revoking removes the title entirely, so no title is left for NobThegn.
        assertNull(data().titleOf(player("NobThegn").getUUID()));

        Game.run("as NobJarl");
        openNobility();
        out = click("Leave Kingdom");
        assertTrue(out.contains("You have left the kingdom of Asgard."), out);
        // Leaving notifies the king with the leaver's displayed title.
        assertTrue(out.contains("[to NobKing] NobJarl (Jarl) has left your kingdom."), out);

        Game.run("as NobKing");
        // One click disbands the kingdom; afterwards the king's own screen reports that he has no
        // kingdom.
        out = openNobility() + click("Disband Kingdom") + Game.run("screen");
        assertTrue(out.contains("♦ The kingdom of Asgard has been disbanded."), out);
        assertTrue(out.contains("no kingdom."), out);
        assertNull(data().byName("Asgard"));
    }

    @Test
    void titleBuffsFollowTheTitle() {
        // Founding and the KNIGHT grant run by command, and 20 ticks pass so the title buffs can
        // be applied before they are read.
        Game.run("login NobRex", "login NobSir", "as NobRex", "/minesura nobility found Buffland",
                "/minesura nobility grant NobSir KNIGHT", "tick 20");
        ServerPlayer king = player("NobRex"), knight = player("NobSir");
        // The king gets the largest values, for example 17 attack and 0.21 max health. The knight
        // below gets only 4 attack and 0.03 health, with no learning gain and no regeneration.
        assertEquals(17, modifier(king, Attributes.ATTACK_DAMAGE, "nobility_attack"));
        assertEquals(16, modifier(king, Attributes.ARMOR, "nobility_armor"));
        assertEquals(0.21, modifier(king, Attributes.MAX_HEALTH, "nobility_health"), 1e-9);
        assertEquals(0.21, modifier(king, TensuraAttributes.MAX_SPIRITUAL_HEALTH, "nobility_spiritual_health"), 1e-9);
        assertEquals(5, modifier(king, TensuraAttributes.ABILITY_LEARNING_GAIN, "nobility_learning_gain"));
        assertEquals(4, modifier(king, TensuraAttributes.ABILITY_MASTERY_GAIN, "nobility_mastery_gain"));
        assertTrue(king.getEffect(MobEffects.REGENERATION).isInfiniteDuration());
        assertTrue(king.hasEffect(MobEffects.DAMAGE_RESISTANCE) && king.hasEffect(MobEffects.DAMAGE_BOOST));

        assertEquals(4, modifier(knight, Attributes.ATTACK_DAMAGE, "nobility_attack"));
        assertEquals(3, modifier(knight, Attributes.ARMOR, "nobility_armor"));
        assertEquals(0.03, modifier(knight, Attributes.MAX_HEALTH, "nobility_health"), 1e-9);
        assertEquals(0, modifier(knight, TensuraAttributes.ABILITY_LEARNING_GAIN, "nobility_learning_gain"));
        assertFalse(knight.hasEffect(MobEffects.REGENERATION));

        // Disbanding and ticking again must remove every modifier and the endless effects from
        // both players.
        Game.run("/minesura nobility disband", "tick 20");
        assertEquals(0, modifier(king, Attributes.ATTACK_DAMAGE, "nobility_attack"));
        assertEquals(0, modifier(knight, Attributes.ARMOR, "nobility_armor"));
        assertFalse(king.hasEffect(MobEffects.REGENERATION) || king.hasEffect(MobEffects.DAMAGE_BOOST),
                "the title's endless effects go with it");
    }
}
