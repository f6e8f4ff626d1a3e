/*
 * Shows the nobility state cached in NobilityClient: the viewer's own title, the kingdom name, and
 * the parallel member name and title lists. When the viewer holds a title, it also offers buttons
 * that send "minesura nobility" chat commands. Construction sends a request payload to the server,
 * and every action sends its command followed by another request. refresh, when called, rebuilds
 * the widgets so init runs again against the current state. init builds the roster scroll bar and
 * the management widgets, while renderBackground reads the same statics every frame to draw the
 * info bar, a four-row scrolled roster and hover tooltips. The selected field keeps the title
 * chosen for granting across rebuilds.
 */
package com.daltario.tensura_minesura.client;

import com.daltario.tensura_minesura.feature.nobility.Title;
import com.daltario.tensura_minesura.network.NobilityRequestPayload;

import io.github.manasmods.tensura.client.screen.templates.SimpleScreen;
import io.github.manasmods.tensura.client.screen.widgets.ExpandedEditBox;
import io.github.manasmods.tensura.client.screen.widgets.ScrollBar;
import io.github.manasmods.tensura.client.screen.widgets.SimpleButton;
import io.github.manasmods.tensura.util.client.ScreenHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/** The in-game Nobility menu: the player's title, kingdom, and (while they hold one) a light management panel. */
public class NobilityScreen extends SimpleScreen {
    public static final Component TITLE = Component.literal("Nobility Menu");
    public static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/gui/nobility/nobility_gui.png");

    // info bar
    private static final int BAR_X = 10, BAR_W = 96;
    /**
     * Top offsets of the four info-bar rows used by bar(); row 3 holds the viewer's own title and
     * doubles as the hover area for its tooltip.
     */
    private static final int[] BAR_Y = {47, 61, 75, 89};
    /**
     * The roster spans ROSTER_ROWS × ROSTER_ROW_H = 36 pixels starting at y 121, with its scroll
     * bar placed at x 98.
     */
    private static final int ROSTER_X = 9, ROSTER_Y = 121, ROSTER_W = 84, ROSTER_ROW_H = 9, ROSTER_ROWS = 4;

    // action panel
    private static final int SLOT_X = 124, SLOT_W = 94, SLOT_H = 14;
    /**
     * Slot rows in use: 0 holds the name box, 1 the title cycler, 2 Grant, 3 Revoke, and 4 either
     * Disband or Leave.
     */
    private static final int[] SLOT_Y = {49, 67, 85, 103, 121};

    /**
     * Stays null when the viewer has no title, so name() yields "" and no command that needs a
     * name is sent.
     */
    private ExpandedEditBox targetBox;
    /**
     * Survives rebuilds because init only replaces it when the viewer no longer outranks it; it is
     * null when the viewer outranks no title.
     */
    private Title selected;
    /**
     * Null until init runs, which is why the render and mouse handlers check it before use.
     */
    private ScrollBar memberBar;

    public NobilityScreen() {
        super(TITLE, 256, 163);
        // Asks the server for a state snapshot as soon as the screen is constructed, before the
        // first init.
        PacketDistributor.sendToServer(NobilityRequestPayload.INSTANCE);
    }

    private Title ownTitle() {
        try {
            // An empty string means no title, and a name matching no Title constant makes valueOf
            // throw; both cases return null.
            return NobilityClient.ownTitle.isEmpty() ? null : Title.valueOf(NobilityClient.ownTitle);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    @Override
    protected void init() {
        super.init();

        // The tabs are fetched here but added last, after every other widget.
        List<SimpleButton> tabs = ScreenHelper.getMenuTabs(-5, guiLeft, guiTop);
        addRenderableWidget(new SimpleButton(guiLeft + 5, guiTop + 26, 24, 18, null, (Component) null,
                Component.translatable("tooltip.tensura.return"), b -> ScreenHelper.openScreen(4)));

        // The member count is passed as a supplier rather than a fixed number, so the bar reads
        // the list size each time it asks.
        memberBar = new ScrollBar(guiLeft + 98, guiTop + ROSTER_Y, 23, ROSTER_ROWS, () -> NobilityClient.memberNames.size());

        Title own = ownTitle();
        // A previous pick is kept only while the viewer still outranks it. For example, if the
        // viewer's title drops to or below the selected one, selection falls back to
        // highestBelow(own). With no own title, selected is left as it was.
        if (own != null && (selected == null || !own.outranks(selected))) selected = highestBelow(own);
        if (own != null) {
            // The name box overlays slot 0, inset 10 pixels right of the slot and 3 pixels down.
            targetBox = new ExpandedEditBox(font, guiLeft + 134, guiTop + SLOT_Y[0] + 3, 80, 10, Component.literal("player name"));
            targetBox.setBordered(false);
            targetBox.setMaxLength(16);
            targetBox.setHint(Component.literal("player name...").withStyle(ChatFormatting.GRAY));
            // Suggest the names of the players currently online.
            ClientPacketListener conn = Minecraft.getInstance().getConnection();
            // getConnection can be null when the client has no connection, in which case the box
            // gets no suggestions.
            if (conn != null) {
                targetBox.setMultipleSuggestions(conn.getOnlinePlayers().stream()
                        .map(i -> i.getProfile().getName()).sorted().toList());
            }
            addRenderableWidget(targetBox);

            // With no outranked title there is nothing to grant, so neither the cycler nor the
            // Grant button is added.
            if (selected != null) {
                CycleButton cycle = new CycleButton(guiLeft + SLOT_X, guiTop + SLOT_Y[1],
                        Component.literal(NobilityClient.displayOf(selected)).withStyle(selected.color()),
                        b -> {
                            // If next returns null, selected becomes null, the label keeps its old
                            // text, and Grant then does nothing.
                            selected = next(own, selected);
                            if (selected != null && b instanceof CycleButton cb) {
                                cb.setLabel(Component.literal(NobilityClient.displayOf(selected))
                                        .withStyle(selected.color()));
                                cb.setTooltip(perkText(selected));
                            }
                        });
                cycle.setTooltip(perkText(selected));
                addRenderableWidget(cycle);
                // Grant needs both a selection and a non-empty name, and it sends the enum
                // constant's name rather than its display name.
                addRenderableWidget(new SimpleButton(guiLeft + SLOT_X, guiTop + SLOT_Y[2], SLOT_W, SLOT_H, null,
                        Component.literal("Grant"), Component.literal("Grant the chosen title (online players only)"),
                        b -> { if (selected != null && !name().isEmpty()) run("grant " + name() + " " + selected.name()); }));
            }
            // Revoke is added for every titled viewer and needs only a name.
            addRenderableWidget(new SimpleButton(guiLeft + SLOT_X, guiTop + SLOT_Y[3], SLOT_W, SLOT_H, null,
                    Component.literal("Revoke").withStyle(ChatFormatting.RED), Component.literal("Strip a member of their title (works offline)"),
                    b -> { if (!name().isEmpty()) run("revoke " + name()); }));
            // A KING gets Disband in slot 4; every other title gets Leave in the same slot.
            if (own == Title.KING) {
                addRenderableWidget(new SimpleButton(guiLeft + SLOT_X, guiTop + SLOT_Y[4], SLOT_W, SLOT_H, null,
                        Component.literal("Disband Kingdom").withStyle(ChatFormatting.DARK_RED), Component.literal("Dissolve the kingdom for good"),
                        b -> run("disband")));
            } else {
                addRenderableWidget(new SimpleButton(guiLeft + SLOT_X, guiTop + SLOT_Y[4], SLOT_W, SLOT_H, null,
                        Component.literal("Leave Kingdom").withStyle(ChatFormatting.RED), Component.literal("Renounce your title and leave"),
                        b -> run("leave")));
            }
        }
        tabs.forEach(tab -> addRenderableWidget(tab));
    }

    @SuppressWarnings("null")
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.drawCenteredString(this.font, TITLE, this.guiLeft + 128, this.guiTop + 6, 0xFFFFFF);
        g.blit(BACKGROUND, guiLeft, guiTop, 0, 0, imageWidth, imageHeight);

        g.drawCenteredString(this.font, Component.literal("MEMBERS").withStyle(ChatFormatting.BOLD), guiLeft + 62, guiTop + 32, 0xFFFFFF);
        g.drawCenteredString(this.font, Component.literal("MANAGE").withStyle(ChatFormatting.BOLD), guiLeft + 171, guiTop + 34, 0xFFFFFF);

        Title own = ownTitle();
        // An empty kingdom name is treated as not belonging to any kingdom: only bars 0 and 1 are
        // used and the roster is skipped.
        if (NobilityClient.kingdomName.isEmpty()) {
            bar(g, 0, Component.literal("You belong to").withStyle(ChatFormatting.GRAY));
            bar(g, 1, Component.literal("no kingdom.").withStyle(ChatFormatting.GRAY));
        } else {
            int members = NobilityClient.memberNames.size();
            // The kingdom name is cut to the full 96-pixel bar width, while the king's name is cut
            // to 66 pixels to leave room for the "King: " prefix.
            bar(g, 0, Component.literal(trim(NobilityClient.kingdomName, BAR_W)).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            bar(g, 1, Component.literal("King: " + trim(kingName(), 66)));
            bar(g, 2, Component.literal("Members: " + members));
            if (own != null) {
                bar(g, 3, Component.literal("You: ").append(Component.literal(NobilityClient.displayOf(own)).withStyle(own.color())));
            }
            // Roster, scrolled.
            int start = memberBar == null ? 0 : memberBar.getListStartIndex();
            // Draws at most four rows and stops at the end of the list. For example, 6 members
            // with the scroll start at 3 draw members 3, 4 and 5 in rows 0 to 2.
            for (int i = 0; i < ROSTER_ROWS && start + i < members; i++) {
                g.drawString(font, font.plainSubstrByWidth(rosterLine(start + i), ROSTER_W), guiLeft + ROSTER_X, guiTop + ROSTER_Y + i * ROSTER_ROW_H, 0xFFFFFF);
            }
        }
        if (memberBar != null) memberBar.renderScrollBar(g, mouseX, mouseY);

        // Widgets are drawn here, after the roster, so the tooltip drawn at the end of this method
        // sits on top of them.
        super.renderWidgets(g, mouseX, mouseY, partialTick);
        ScreenHelper.renderTabIcon(g, this, 4, guiLeft, guiTop, mouseX, mouseY);

        // Hover tooltip: the title on a roster row, else your own title on the info bar.
        Title hovered = hoveredRosterTitle(mouseX, mouseY);
        // The own-title tooltip is used only when no roster row is hovered. Its hit box is bar row
        // 3, 14 pixels tall (BAR_Y[3] through +13 inclusive), across the bar width.
        if (hovered == null && own != null
                && mouseX >= guiLeft + BAR_X && mouseX <= guiLeft + BAR_X + BAR_W
                && mouseY >= guiTop + BAR_Y[3] && mouseY <= guiTop + BAR_Y[3] + 13) {
            hovered = own;
        }
        // Tooltip text is wrapped to 220 pixels.
        if (hovered != null) g.renderTooltip(font, font.split(perkText(hovered), 220), mouseX, mouseY);
    }

    private void bar(GuiGraphics g, int index, Component text) {
        // Text sits 3 pixels below the row's top offset.
        g.drawString(font, text, guiLeft + BAR_X, guiTop + BAR_Y[index] + 3, 0xFFFFFF);
    }

    private String trim(String s, int width) {
        return font.plainSubstrByWidth(s, width);
    }

    private static String kingName() {
        // memberNames and memberTitles are read as parallel lists: the first index whose title is
        // "KING" supplies the name, and "?" is returned when none matches.
        for (int i = 0; i < NobilityClient.memberTitles.size(); i++)
            if (NobilityClient.memberTitles.get(i).equals(Title.KING.name())) return NobilityClient.memberNames.get(i);
        return "?";
    }

    /** Roster line: the title in its own (legacy) color, then the name. */
    private static String rosterLine(int i) {
        // An unknown title falls back to the white code 'f' and a "?" label.
        Title t = titleAt(i);
        char color = t != null ? t.color().getChar() : 'f';
        String display = t != null ? NobilityClient.displayOf(t) : "?";
        // Uses legacy § formatting codes, with §r resetting the style before the name so the name
        // is not colored.
        return "§" + color + display + "§r " + NobilityClient.memberNames.get(i);
    }

    private static Title titleAt(int i) {
        // The bounds check lets callers pass indexes past the list, such as a hovered empty row,
        // and get null back.
        if (i < 0 || i >= NobilityClient.memberTitles.size()) return null;
        try {
            return Title.valueOf(NobilityClient.memberTitles.get(i));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private Title hoveredRosterTitle(int mouseX, int mouseY) {
        if (memberBar == null || NobilityClient.memberNames.isEmpty()) return null;
        if (mouseX < guiLeft + ROSTER_X || mouseX > guiLeft + ROSTER_X + ROSTER_W) return null;
        // Integer division maps the pixel offset to a row, e.g. mouseY = guiTop + 130 gives (130 -
        // 121) / 9 = 1. Offsets from -1 to -8 also divide to 0 because Java truncates toward zero,
        // hence the separate mouseY check below.
        int row = (mouseY - (guiTop + ROSTER_Y)) / ROSTER_ROW_H;
        if (mouseY < guiTop + ROSTER_Y || row < 0 || row >= ROSTER_ROWS) return null;
        // The index may run past the list, in which case titleAt returns null.
        return titleAt(memberBar.getListStartIndex() + row);
    }

    // ---- Roster scrolling ----

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // The scroll bar gets first claim on a click; only an unclaimed click reaches the widgets.
        if (memberBar != null && memberBar.clickedScrollBar(mx, my)) return true;
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        // Drags are forwarded to the bar only while its scrolling flag is set.
        if (memberBar != null && memberBar.isScrolling() && memberBar.draggedScrollBar(my)) return true;
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Scrolling is cleared on every release, whatever the button.
        if (memberBar != null) memberBar.setScrolling(false);
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // The wheel scrolls only over the roster area, padded 3 pixels left and extended to x 108
        // on the right, which reaches into the scroll-bar column at 98.
        if (memberBar != null && mx >= guiLeft + ROSTER_X - 3 && mx <= guiLeft + ROSTER_X + ROSTER_W + 15
                && my >= guiTop + ROSTER_Y - 4 && my <= guiTop + ROSTER_Y + ROSTER_ROWS * ROSTER_ROW_H
                && memberBar.scrolledScrollBar(dy)) return true;
        return super.mouseScrolled(mx, my, dx, dy);
    }

    // ---- Actions ----

    private String name() {
        // Surrounding spaces are trimmed, so a blank box counts as empty and blocks Grant and
        // Revoke.
        return targetBox == null ? "" : targetBox.getValue().trim();
    }

    /** Highest title the viewer outranks. */
    private Title highestBelow(Title own) {
        // Picks the outranked title with the largest rank(); returns null when own outranks
        // nothing, and on equal ranks keeps the first found in values() order.
        Title best = null;
        for (Title t : Title.values())
            if (own.outranks(t) && (best == null || t.rank() > best.rank())) best = t;
        return best;
    }

    /** Cycles through the titles the player outranks, wrapping around. */
    private Title next(Title own, Title current) {
        java.util.List<Title> below = new java.util.ArrayList<>();
        // Candidates are listed in senioritial() order, keeping only titles the viewer outranks.
        for (Title t : Title.senioritial()) if (own.outranks(t)) below.add(t);
        if (below.isEmpty()) return null;
        // indexOf returns -1 for a title not in the list, so (-1 + 1) % n = 0 picks the first.
        // With 3 candidates and current at index 2, (2 + 1) % 3 = 0 wraps back to the start.
        int i = below.indexOf(current);
        return below.get((i + 1) % below.size());
    }

    /**
     * Runs the nobility chat command as the player, then asks for a fresh state snapshot so
     * the roster updates.
     */
    private void run(String args) {
        // The command is sent only when a player exists, but the snapshot request below is sent
        // regardless.
        if (minecraft != null && minecraft.player != null)
            minecraft.player.connection.sendUnsignedCommand("minesura nobility " + args);
        PacketDistributor.sendToServer(NobilityRequestPayload.INSTANCE);
    }

    public void refresh() {
        // rebuildWidgets reruns init; it is skipped while minecraft is still null, which is before
        // the screen has been initialised.
        if (minecraft != null) rebuildWidgets();
    }

    /** A button whose label can change after construction. */
    private static class CycleButton extends SimpleButton {
        /**
         * Fixed to the slot size, with no tooltip until setTooltip is called.
         */
        CycleButton(int x, int y, Component label, Button.OnPress onPress) {
            super(x, y, SLOT_W, SLOT_H, null, label, (Component) null, onPress);
        }

        void setLabel(Component label) {
            // Updates both SimpleButton's text field and the widget message so both hold the new
            // label.
            this.text = label;
            this.setMessage(label);
        }
    }

    /** Hover text for a title: its name and its perks. */
    private static Component perkText(Title t) {
        // Each title maps to fixed perk text with lines separated by \n; the caller wraps the
        // result to 220 pixels.
        String perks = switch (t) {
            case KNIGHT -> "Martial rank\n+4 Attack Damage\n+3 Armor\n+3% Health & Spiritual Health";
            case LORD -> "Court rank\n+5 Attack Damage\n+4 Armor\n+6% Health & Spiritual Health\n+1 Learning point";
            case BARON -> "Martial rank\n+7 Attack Damage\n+6 Armor\n+8% Health & Spiritual Health\n+1 Learning point";
            case VISCOUNT -> "Court rank\n+8 Attack Damage\n+7 Armor\n+10% Health & Spiritual Health\n+2 Learning, +1 Mastery\nRegeneration";
            case COUNT -> "Court rank\n+9 Attack Damage\n+8 Armor\n+12% Health & Spiritual Health\n+3 Learning, +2 Mastery\nRegeneration";
            case MARQUIS -> "Martial rank\n+12 Attack Damage\n+11 Armor\n+14% Health & Spiritual Health\n+3 Learning, +2 Mastery\nRegeneration";
            case DUKE -> "Martial rank\n+15 Attack Damage\n+14 Armor\n+17% Health & Spiritual Health\n+4 Learning, +3 Mastery\nRegeneration, Resistance";
            case KING -> "Court rank\n+17 Attack Damage\n+16 Armor\n+21% Health & Spiritual Health\n+5 Learning, +4 Mastery\nRegeneration, Resistance, Strength";
        };
        return Component.literal(NobilityClient.displayOf(t)).withStyle(t.color(), ChatFormatting.BOLD)
                .append(Component.literal("\n" + perks).withStyle(ChatFormatting.GRAY));
    }
}
