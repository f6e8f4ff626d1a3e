/*
 * Client-side bounty board that draws a server-sent snapshot and turns footer input into network
 * requests. init centers the panel in scaled units, storing px/py, and builds the footer widgets.
 * renderScaled draws the panel and tabs, clips the content area, and dispatches on currentTab with
 * scrollPx applied. It then draws the widgets, the suggestion dropdown and any item tooltip last.
 * targetInput is shared state: it filters the All tab, feeds suggestions and names the placement
 * target. Every action button sends a payload and closes the screen; data is final and is only
 * read here.
 */
package com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.client;

import com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.network.BountyClaimOpenPayload;
import com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.network.BountyDataPayload;
import com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.network.BountyPlaceRequestPayload;
import com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.network.BountyRefreshPayload;
import com.daltario.tensura_minesura.client.ui.ScaledScreen;
import com.daltario.tensura_minesura.feature.trading.CoinFormat;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Bounty Board screen for Star Detective.
 * <p>
 * Three tabs: <b>All Bounties</b>, <b>My Bounties</b>, <b>Rankings</b>.
 * Footer has a combined search/target player name EditBox, an extra-silver
 * stake field, a <i>+ Add Bounty</i> button, a <i>↻</i> refresh button, and a
 * <i>⛁ N</i> reward claim button with the pending reward count.
 * <p>
 * Placing a bounty costs a base of 10 Silver plus an optional player-chosen
 * <b>extra silver</b> stake (multiples of 10), typed into the field next to the
 * button. The click sends a placement request and closes the screen.
 */
@OnlyIn(Dist.CLIENT)
public class BountyScreen extends ScaledScreen {

    /**
     * Panel size in scaled units; every other coordinate is an offset from the panel origin px/py.
     */
    private static final int W = 310;
    private static final int H = 214;
    private static final int TITLE_H = 13;
    private static final int TAB_Y = TITLE_H;
    private static final int TAB_H = 14;
    /**
     * Evaluates to 13 + 14 + 2 = 29: a 2px gap below the tab strip before the content area.
     */
    private static final int CONTENT_Y = TAB_Y + TAB_H + 2;
    private static final int CONTENT_H = 157;
    /**
     * Evaluates to 13 + 14 + 2 + 157 + 2 = 188; the 21px footer then ends at 209, inside H = 214.
     */
    private static final int FOOTER_Y = TITLE_H + TAB_H + 2 + CONTENT_H + 2;

    /**
     * Tab ids equal the loop index in drawTabs and mouseClicked, so their order must match the
     * labels and widths arrays.
     */
    private static final int TAB_ALL = 0;
    private static final int TAB_MINE = 1;
    private static final int TAB_RANKS = 2;

    // ── Colors ────────────────────────────────────────────────────────────────
    private static final int C_BG = 0xFF1A1A2E;
    private static final int C_CONTENT_BG = 0xFF1E1E34;
    private static final int C_BORDER = 0xFFB8860B;
    private static final int C_SEP = 0xFF6B4E0A;
    private static final int C_TAB_ON = 0xFF2A2A4E;
    private static final int C_TAB_OFF = 0xFF121222;
    private static final int C_TARGET_BG = 0xFF2E1A1A;
    private static final int C_GOLD = 0xFFFFD700;
    private static final int C_RED = 0xFFFF5555;
    private static final int C_GRAY = 0xFFAAAAAA;
    private static final int C_WHITE = 0xFFFFFFFF;
    private static final int C_GREEN = 0xFF55FF55;

    // ── State ─────────────────────────────────────────────────────────────────
    private final BountyDataPayload data;
    /**
     * Selected tab; renderScaled's switch draws nothing for a value outside the three ids.
     */
    private int currentTab = TAB_ALL;
    /**
     * Pixels the content is shifted upward; mouseScrolled keeps it at zero or above, and a tab
     * click resets it.
     */
    private int scrollPx = 0;
    /**
     * Cleared at the start of each frame, set by whichever item slot is under the pointer, and
     * drawn as a tooltip at the end of the frame.
     */
    private ItemStack hoveredItem = ItemStack.EMPTY;
    /** Combined player-name search + place-target input (footer). */
    private EditBox targetInput;
    /** Extra silver on top of the base 10-Silver cost (multiples of 10 only). */
    private EditBox extraSilverInput;
    /** Autocomplete suggestions shown above the target input. */
    private List<String> suggestions = List.of();
    /**
     * Row height shared by the dropdown drawing and the click hit test, which must agree.
     */
    private static final int SUGG_ITEM_H = 12;
    /**
     * Panel top-left in scaled units, recomputed each time init runs.
     */
    private int px, py;

    public BountyScreen(BountyDataPayload data) {
        super(Component.literal("Bounty Board"));
        this.data = data;
    }

    @Override
    protected void init() {
        // Layout works in scaled space: with a width of 1920 and uiScale 2, the usable width is
        // 960 and px = (960 - 310) / 2 = 325.
        float f = uiScale();
        px = (int) ((this.width / f - W) / 2f);
        py = (int) ((this.height / f - H) / 2f);

        // Combined search / place-target input (footer).
        int inputX = px + 74;
        int inputY = py + FOOTER_Y + 3;
        targetInput = new EditBox(font, inputX, inputY, 110, 14, Component.literal("Player name"));
        targetInput.setMaxLength(40);
        targetInput.setHint(Component.literal("§8search / add bounty..."));
        // Recomputes the autocomplete list on every text change, including changes made through
        // setValue.
        targetInput.setResponder(text -> updateSuggestions());
        addRenderableWidget(targetInput);

        // Extra-silver stake input — multiples of 10, added on top of the base 10.
        extraSilverInput = new EditBox(font, px + 186, inputY, 38, 14, Component.literal("Extra silver"));
        extraSilverInput.setMaxLength(6);
        // Starts with an explicit zero stake so the field is never blank on open.
        extraSilverInput.setValue("0");
        extraSilverInput.setHint(Component.literal("§8+X"));
        // Accepts only digit characters, so no minus sign can be typed; with the 6-character cap,
        // any value fits in an int.
        extraSilverInput.setFilter(s -> s.isEmpty() || s.chars().allMatch(Character::isDigit));
        extraSilverInput.setTooltip(Tooltip.create(Component.literal(
                "§7Extra Silver on top of the base §610 Silver§7 cost (multiples of 10 only).\n"
                        + "§7Bigger stake = longer cooldown/duration: §f2h §7base §f+1h §7per 10 extra.")));
        addRenderableWidget(extraSilverInput);

        // Same path as pressing key code 257 in either footer box (see keyPressed).
        addRenderableWidget(Button.builder(Component.literal("§a+ Add Bounty"), btn -> submitPlacement())
                .pos(px + 227, py + FOOTER_Y + 2).size(78, 16).build());

        // Refresh: sends a refresh request to the server and closes this screen.
        addRenderableWidget(Button.builder(Component.literal("§e↻"), btn -> {
                    PacketDistributor.sendToServer(new BountyRefreshPayload());
                    // Closes because this screen only holds a fixed snapshot and cannot show the
                    // refreshed data.
                    this.onClose();
                })
                .pos(px + 2, py + FOOTER_Y + 2).size(18, 16).build());

        // Claim bounty rewards: asks the server to open the claim view and closes this screen.
        int rewardCount = data.pendingRewardCount();
        Button claimBtn = Button.builder(Component.literal("§6⛁ " + rewardCount), btn -> {
                    PacketDistributor.sendToServer(new BountyClaimOpenPayload());
                    this.onClose();
                })
                .pos(px + 22, py + FOOTER_Y + 2).size(50, 16)
                .tooltip(Tooltip.create(Component.literal("Claim bounty rewards (" + rewardCount + " stacks)")))
                .build();
        // The claim button is disabled at zero, so its request is only sent when rewards are
        // pending.
        claimBtn.active = rewardCount > 0;
        addRenderableWidget(claimBtn);
    }

    /** Extra silver the player staked, rounded down to a multiple of 10. */
    private int parseExtraSilver() {
        String raw = extraSilverInput.getValue().trim();
        // An empty field means no extra stake.
        if (raw.isEmpty()) return 0;
        int value;
        try {
            value = Integer.parseInt(raw);
        } catch (NumberFormatException e) {
            // Fallback for unparsable text, which the digit filter otherwise makes unlikely.
            return 0;
        }
        // Multiples of 10 only.
        return Math.max(0, (value / 10) * 10);
    }

    /** Fire a placement request for the target in the input. */
    private void submitPlacement() {
        String name = targetInput.getValue().trim();
        // With a blank name nothing is sent and the screen stays open.
        if (name.isEmpty()) return;
        PacketDistributor.sendToServer(new BountyPlaceRequestPayload(name, parseExtraSilver()));
        this.onClose();
    }

    private void updateSuggestions() {
        // Matching is case-insensitive, so the input is lowercased once here and each candidate
        // name is lowercased in the filter.
        String input = targetInput.getValue().trim().toLowerCase(Locale.ROOT);
        if (input.isEmpty()) {
            suggestions = List.of();
            return;
        }
        var conn = Minecraft.getInstance().getConnection();
        // Without a network connection there is no player list to suggest from.
        if (conn == null) { suggestions = List.of(); return; }
        // Own name is excluded from suggestions; the empty fallback lets the comparison run
        // without a null check when there is no local player.
        String myName = Minecraft.getInstance().player != null
                ? Minecraft.getInstance().player.getGameProfile().getName().toLowerCase(Locale.ROOT) : "";
        suggestions = conn.getOnlinePlayers().stream()
                .map(p -> p.getProfile().getName())
                .filter(n -> n.toLowerCase(Locale.ROOT).startsWith(input)
                        && !n.toLowerCase(Locale.ROOT).equals(myName))
                .sorted()
                .limit(5)
                .toList();
    }

    /**
     * Dropdown geometry must stay identical to the hit test in mouseClicked. For example, three
     * suggestions give a height of 3 * 12 + 2 = 38, so the top is py + 188 - 38 and the dropdown
     * overlaps the bottom of the content area.
     */
    private void renderSuggestions(GuiGraphics gfx, int mx, int my) {
        if (suggestions.isEmpty()) return;
        int dropX = px + 74;
        int dropW = 150;
        int dropH = suggestions.size() * SUGG_ITEM_H + 2;
        // Dropdown opens upwards above the input
        int dropY = py + FOOTER_Y - dropH;
        gfx.fill(dropX, dropY, dropX + dropW, dropY + dropH, 0xFF0A0A20);
        gfx.fill(dropX, dropY, dropX + dropW, dropY + 1, C_BORDER);
        gfx.fill(dropX, dropY + dropH - 1, dropX + dropW, dropY + dropH, C_BORDER);
        gfx.fill(dropX, dropY, dropX + 1, dropY + dropH, C_BORDER);
        gfx.fill(dropX + dropW - 1, dropY, dropX + dropW, dropY + dropH, C_BORDER);
        for (int i = 0; i < suggestions.size(); i++) {
            int sy = dropY + 1 + i * SUGG_ITEM_H;
            // Hover excludes the 1px border so that only the row interior highlights.
            boolean hov = mx >= dropX + 1 && mx < dropX + dropW - 1
                    && my >= sy && my < sy + SUGG_ITEM_H;
            if (hov) gfx.fill(dropX + 1, sy, dropX + dropW - 1, sy + SUGG_ITEM_H, C_TAB_ON);
            gfx.drawString(font, suggestions.get(i), dropX + 4, sy + 2, hov ? C_GOLD : C_WHITE, false);
        }
    }

    // ── Render ────────────────────────────────────────────────────────────────

    @Override
    public void renderBackground(GuiGraphics gfx, int mx, int my, float partial) {
        // Replaces the default background with a transparent dim so the world stays visible behind
        // the panel.
        renderTransparentBackground(gfx);
    }

    @Override
    protected void renderScaled(GuiGraphics gfx, int mx, int my, float partial) {
        // Reset before the tab renderers run, so a tooltip only shows while an item is hovered in
        // the current frame.
        hoveredItem = ItemStack.EMPTY;
        drawPanel(gfx);
        drawTitle(gfx);
        drawTabs(gfx);

        // Content area
        gfx.fill(px + 1, py + CONTENT_Y - 1, px + W - 1, py + CONTENT_Y, C_SEP);
        gfx.fill(px + 1, py + CONTENT_Y, px + W - 1, py + CONTENT_Y + CONTENT_H, C_CONTENT_BG);
        // The scissor clips scrolled rows to the content rectangle; everything drawn between here
        // and disableScissor is cut at its edges.
        gfx.enableScissor(px + 2, py + CONTENT_Y, px + W - 2, py + CONTENT_Y + CONTENT_H);
        // Scrolling moves the start of the content up by scrollPx, so rows scrolled past the top
        // are clipped away.
        int contentStartY = py + CONTENT_Y + 2 - scrollPx;
        switch (currentTab) {
            case TAB_ALL -> renderAllBounties(gfx, contentStartY, mx, my);
            case TAB_MINE -> renderMyBounties(gfx, contentStartY, mx, my);
            case TAB_RANKS -> renderRankings(gfx, contentStartY);
        }
        gfx.disableScissor();

        // Footer
        gfx.fill(px + 1, py + FOOTER_Y - 1, px + W - 1, py + FOOTER_Y, C_SEP);
        // Footer background is drawn after the content so content rows never paint over the footer
        // strip.
        gfx.fill(px + 1, py + FOOTER_Y, px + W - 1, py + FOOTER_Y + 21, C_BG);
        // One input serves both roles, so only the label changes: it acts as a filter on the All
        // tab and as the placement target elsewhere.
        String footerLabel = currentTab == TAB_ALL ? "§7🔍 Filter:" : "§7Target:";
        gfx.drawString(font, footerLabel, px + 22, py + FOOTER_Y + 6, C_GRAY, false);

        // Render EditBox + Button widgets
        for (var renderable : this.renderables) {
            // Widgets are drawn after the footer fill so they sit on top of it.
            renderable.render(gfx, mx, my, partial);
        }

        // Suggestions dropdown (rendered above widgets, below tooltips)
        renderSuggestions(gfx, mx, my);

        // Item tooltip
        if (!hoveredItem.isEmpty()) {
            // Drawn last so that nothing else covers the tooltip.
            gfx.renderTooltip(font, hoveredItem, mx, my);
        }
    }

    private void drawPanel(GuiGraphics gfx) {
        // Fill the whole panel, then draw the 1px gold border along each of the four edges.
        gfx.fill(px, py, px + W, py + H, C_BG);
        gfx.fill(px, py, px + W, py + 1, C_BORDER);
        gfx.fill(px, py + H - 1, px + W, py + H, C_BORDER);
        gfx.fill(px, py, px + 1, py + H, C_BORDER);
        gfx.fill(px + W - 1, py, px + W, py + H, C_BORDER);
    }

    private void drawTitle(GuiGraphics gfx) {
        gfx.fill(px + 1, py + 1, px + W - 1, py + TITLE_H, C_BG);
        gfx.drawString(font, "☠ BOUNTY BOARD ☠", px + 6, py + 3, C_GOLD, false);

        String repText = "★ " + data.myRep() + " rep";
        // Measures the text so it can be right-aligned 6px from the panel edge.
        int repW = font.width(repText);
        gfx.drawString(font, repText, px + W - repW - 6, py + 3, C_GOLD, false);
    }

    private void drawTabs(GuiGraphics gfx) {
        // Tab widths plus the 2px gaps span 272px starting at px + 2; mouseClicked repeats these
        // widths for hit testing.
        int[] widths = {95, 95, 78};
        String[] labels = {"All Bounties", "My Bounties", "Rankings"};
        int tx = px + 2;
        for (int i = 0; i < 3; i++) {
            boolean active = currentTab == i;
            int bg = active ? C_TAB_ON : C_TAB_OFF;
            int tw = widths[i];
            gfx.fill(tx, py + TAB_Y, tx + tw, py + TAB_Y + TAB_H, bg);
            if (active) {
                gfx.fill(tx, py + TAB_Y, tx + tw, py + TAB_Y + 1, C_BORDER);
            }
            int textColor = active ? C_GOLD : C_GRAY;
            gfx.drawCenteredString(font, labels[i], tx + tw / 2, py + TAB_Y + 3, textColor);
            // Advance past the tab plus a 2px gap.
            tx += tw + 2;
        }
    }

    // ── All Bounties (grouped by target) ──────────────────────────────────────

    /** Width reserved for the "Xh Ym" time-remaining column in the All/Mine tabs. */
    private static final int TIME_COLUMN_W = 38;

    /**
     * Compact time-remaining label ("4h12m", "38m", "12s") derived from the
     * game-time expiry and the client's level clock.
     */
    private String timeRemainingText(long expiresAtGameTime) {
        // Without a loaded level there is no game clock, so nothing is shown.
        var level = Minecraft.getInstance().level;
        if (level == null) return "";
        long ticksLeft = expiresAtGameTime - level.getGameTime();
        // At or past the expiry tick, the label reads "expiring".
        if (ticksLeft <= 0) return "expiring";
        // Game time runs at 20 ticks per second. For example, 302400 ticks gives 15120 s, so h = 4
        // and m = 12, shown as "4h12m"; 240 ticks gives "12s".
        long totalSeconds = ticksLeft / 20L;
        long h = totalSeconds / 3600L;
        long m = (totalSeconds % 3600L) / 60L;
        // Once hours are shown, minutes are always appended, so a bounty with exactly two hours
        // left reads "2h0m".
        if (h > 0) return h + "h" + m + "m";
        if (m > 0) return m + "m";
        return (totalSeconds % 60L) + "s";
    }

    /** Color the countdown by urgency: green ≥ 2h, orange < 2h, red < 30m. */
    private int timeRemainingColor(long expiresAtGameTime) {
        var level = Minecraft.getInstance().level;
        if (level == null) return C_GRAY;
        long ticksLeft = expiresAtGameTime - level.getGameTime();
        if (ticksLeft <= 0) return C_RED;
        // Truncating division means 29 min 59 s counts as 29 and is red. Exactly 36000 ticks (30
        // min) is orange, and 144000 ticks (120 min) is green.
        long minutesLeft = ticksLeft / 20L / 60L;
        if (minutesLeft < 30L) return C_RED;
        if (minutesLeft < 120L) return 0xFFFFAA55;
        return C_GREEN;
    }

    private void renderAllBounties(GuiGraphics gfx, int startY, int mx, int my) {
        // The footer text filters live on every frame; no separate search action is needed.
        String filter = targetInput.getValue().trim().toLowerCase(Locale.ROOT);

        // Checked on the unfiltered list, so "No active bounties" only appears when the snapshot
        // itself is empty.
        if (data.entries().isEmpty()) {
            gfx.drawString(font, "No active bounties.", px + 6, startY + 4, C_GRAY, false);
            return;
        }

        // A match on either target or placer keeps an entry. The LinkedHashMap keeps targets in
        // the order they first appear in the snapshot, and each group keeps the snapshot's entry
        // order.
        Map<String, List<BountyDataPayload.SyncEntry>> byTarget = data.entries().stream()
                .filter(e -> filter.isEmpty()
                        || e.targetName().toLowerCase(Locale.ROOT).contains(filter)
                        || e.placerName().toLowerCase(Locale.ROOT).contains(filter))
                .collect(Collectors.groupingBy(BountyDataPayload.SyncEntry::targetName, LinkedHashMap::new, Collectors.toList()));

        int y = startY;

        // Search mode banner
        if (!filter.isEmpty()) {
            // The banner echoes the typed text with its original casing, not the lowercased
            // filter.
            String banner = "§7🔍 §eShowing results for: §f\"" + targetInput.getValue().trim() + "\"";
            gfx.fill(px + 2, y, px + W - 2, y + 12, 0xFF12122A);
            gfx.drawString(font, banner, px + 5, y + 2, C_WHITE, false);
            y += 14;
            // An empty result can only occur while filtering, since an unfiltered non-empty list
            // always yields at least one group.
            if (byTarget.isEmpty()) {
                gfx.drawString(font, "§7No bounties found for that player.", px + 6, y + 4, C_GRAY, false);
                return;
            }
        }

        for (var group : byTarget.entrySet()) {
            gfx.fill(px + 2, y, px + W - 2, y + 12, C_TARGET_BG);
            gfx.drawString(font, "☠  " + group.getKey(), px + 5, y + 2, C_RED, false);
            // Group header is 12px tall plus a 1px gap.
            y += 13;

            for (BountyDataPayload.SyncEntry entry : group.getValue()) {
                // Time-remaining column (expires-soon awareness)
                gfx.drawString(font, timeRemainingText(entry.expiresAtGameTime()),
                        px + 8, y + 3, timeRemainingColor(entry.expiresAtGameTime()), false);
                // Placer name
                gfx.drawString(font, "§7" + entry.placerName() + "§8:", px + 8 + TIME_COLUMN_W, y + 3, C_WHITE, false);
                // Coin value
                if (entry.coinValue() > 0) {
                    String coinStr = "§6" + CoinFormat.text(entry.coinValue());
                    gfx.drawString(font, coinStr, px + W - font.width(coinStr) - 6, y + 3, C_GOLD, false);
                }

                // Item row
                int ix = px + 95;
                for (ItemStack stack : entry.items()) {
                    gfx.renderItem(stack, ix, y);
                    gfx.renderItemDecorations(font, stack, ix, y);
                    // Hit box is the 16px item icon; the other 2px of the 18px step are spacing.
                    if (mx >= ix && mx < ix + 16 && my >= y && my < y + 16)
                        hoveredItem = stack;
                    ix += 18;
                    if (ix + 18 > px + W - 4) break;
                }
                // Each entry row is 20px tall, enough for a 16px item icon.
                y += 20;
            }
            // Extra 3px gap separates target groups.
            y += 3;
        }
    }

    // ── My Bounties ───────────────────────────────────────────────────────────

    private void renderMyBounties(GuiGraphics gfx, int startY, int mx, int my) {
        String myName = Minecraft.getInstance().player != null
                ? Minecraft.getInstance().player.getGameProfile().getName() : "";

        // Only bounties placed by the local player, matched by name case-insensitively.
        List<BountyDataPayload.SyncEntry> mine = data.entries().stream()
                .filter(e -> e.placerName().equalsIgnoreCase(myName))
                .toList();

        if (mine.isEmpty()) {
            gfx.drawString(font, "You have no active bounties.", px + 6, startY + 4, C_GRAY, false);
            return;
        }

        int y = startY;
        for (BountyDataPayload.SyncEntry entry : mine) {
            gfx.fill(px + 2, y, px + W - 2, y + 12, C_TARGET_BG);
            // Time-remaining column so the player knows when a bounty lapses
            gfx.drawString(font, timeRemainingText(entry.expiresAtGameTime()),
                    px + 5, y + 2, timeRemainingColor(entry.expiresAtGameTime()), false);
            gfx.drawString(font, "☠  " + entry.targetName(), px + 5 + TIME_COLUMN_W, y + 2, C_RED, false);
            if (entry.coinValue() > 0) {
                String coinStr = "§6" + CoinFormat.text(entry.coinValue());
                gfx.drawString(font, coinStr, px + W - font.width(coinStr) - 6, y + 2, C_GOLD, false);
            }
            y += 13;

            // Item row sits below the header at the left edge, which allows up to 16 slots before
            // the px + W - 4 bound stops the loop.
            int ix = px + 8;
            for (ItemStack stack : entry.items()) {
                gfx.renderItem(stack, ix, y);
                gfx.renderItemDecorations(font, stack, ix, y);
                if (mx >= ix && mx < ix + 16 && my >= y && my < y + 16)
                    hoveredItem = stack;
                ix += 18;
                if (ix + 18 > px + W - 4) break;
            }
            // Each bounty takes 13 + 22 = 35px: a header line and an item row.
            y += 22;
        }
    }

    // ── Rankings ──────────────────────────────────────────────────────────────

    private void renderRankings(GuiGraphics gfx, int startY) {
        gfx.drawString(font, "§6★ Top Bounty Hunters", px + 6, startY, C_GOLD, false);
        // The heading is drawn even when the list is empty.
        int y = startY + 14;

        if (data.topRep().isEmpty()) {
            gfx.drawString(font, "No hunters yet.", px + 6, y, C_GRAY, false);
            return;
        }

        String myName = Minecraft.getInstance().player != null
                ? Minecraft.getInstance().player.getGameProfile().getName() : "";
        for (int i = 0; i < data.topRep().size(); i++) {
            BountyDataPayload.RepEntry r = data.topRep().get(i);
            // Rank comes from list position, so the list is shown in the order the server sent it;
            // only the first three get distinct colors and labels.
            int nameColor = switch (i + 1) {
                case 1 -> C_GOLD;
                case 2 -> 0xFFCCCCCC;
                case 3 -> 0xFFCD7F32;
                default -> C_WHITE;
            };
            String medal = switch (i + 1) {
                case 1 -> "§6#1 ";
                case 2 -> "§7#2 ";
                case 3 -> "§c#3 ";
                default -> "§8#" + (i + 1) + " ";
            };
            // Highlights the local player's own row, matched case-insensitively.
            boolean isMe = r.playerName().equalsIgnoreCase(myName);
            if (isMe) gfx.fill(px + 2, y - 1, px + W - 2, y + 10, 0xFF2A2A1A);
            gfx.drawString(font, medal + r.playerName(), px + 8, y, nameColor, false);
            String repStr = "★ " + r.rep();
            gfx.drawString(font, repStr, px + W - font.width(repStr) - 8, y, C_GOLD, false);
            y += 12;
        }
    }

    // ── Input ─────────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only left clicks get custom handling; other buttons go straight to the default handling.
        if (button != 0) return super.mouseClicked(mx, my, button);
        float f = uiScale();
        // Raw mouse coordinates are divided by uiScale to match the px/py layout space.
        int imx = (int) (mx / f);
        int imy = (int) (my / f);

        // Suggestion click
        if (!suggestions.isEmpty()) {
            int dropX = px + 74;
            int dropW = 150;
            int dropH = suggestions.size() * SUGG_ITEM_H + 2;
            int dropY = py + FOOTER_Y - dropH;
            if (imx >= dropX && imx < dropX + dropW && imy >= dropY && imy < dropY + dropH) {
                // Subtract the 1px top border before dividing by row height. On the bottom border
                // row the index equals the list size and is rejected, while the top border row
                // truncates to 0 and picks the first name.
                int idx = (imy - dropY - 1) / SUGG_ITEM_H;
                if (idx >= 0 && idx < suggestions.size()) {
                    targetInput.setValue(suggestions.get(idx));
                    // Cleared after setValue, because setValue runs the responder and would
                    // otherwise rebuild a list containing the chosen name.
                    suggestions = List.of();
                    return true;
                }
            }
            suggestions = List.of();
        }

        // Tab switch
        if (imy >= py + TAB_Y && imy < py + TAB_Y + TAB_H) {
            int tx = px + 2;
            int[] widths = {95, 95, 78};
            for (int i = 0; i < 3; i++) {
                if (imx >= tx && imx < tx + widths[i]) {
                    currentTab = i;
                    // Scroll resets even when the clicked tab is already selected.
                    scrollPx = 0;
                    return true;
                }
                tx += widths[i] + 2;
            }
        }
        // Lets the EditBoxes and buttons receive the click, including focus changes.
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        float f = uiScale();
        double dmx = mx / f;
        double dmy = my / f;
        if (dmx >= px && dmx < px + W && dmy >= py + CONTENT_Y && dmy < py + CONTENT_Y + CONTENT_H) {
            // Only scrolls while the pointer is over the content area, at 10px per notch: scrollY
            // = -1 adds 10 to scrollPx, and scrolling up stops at zero.
            scrollPx = Math.max(0, scrollPx - (int)(scrollY * 10));
        }
        // Always consumes the scroll event, even outside the content area.
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Key code 257 triggers placement only while one of the two footer boxes has focus;
        // otherwise the key goes to default handling.
        if (keyCode == 257 && ((targetInput != null && targetInput.isFocused())
                || (extraSilverInput != null && extraSilverInput.isFocused()))) {
            submitPlacement();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
