/*
 * Shows the faction browser to a player with no current faction: an optional pending-invite banner
 * with accept and decline buttons, a search box, a paged list of joinable factions and a side
 * panel of the player's own memberships. The constructor applies the sync data and immediately
 * asks the server for an unfiltered search; replies arrive through updateBrowse, and fresh sync
 * data through update. Both rebuild the widgets. That runs init again, which recomputes the layout
 * and the row hit-boxes for the current page. mouseClicked tests clicks against those boxes and
 * picks the join action from the row's policy, while renderScaled draws the rows using the same
 * geometry as init.
 */
package com.daltario.tensura_minesura.feature.faction.client;

import com.daltario.tensura_minesura.client.ui.ScaledScreen;
import com.daltario.tensura_minesura.feature.faction.FactionActionPayload;
import com.daltario.tensura_minesura.feature.faction.FactionListEntry;
import com.daltario.tensura_minesura.feature.faction.FactionMembershipView;
import com.daltario.tensura_minesura.feature.faction.FactionSyncPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Shown to a player who is in no faction: the pending-invite banner and the
 * joinable-factions search panel.
 *
 * Rows are rendered manually and hit-tested, because the faction info lives
 * across several columns and the join policy decides the click
 * (open / request / invite-only).
 */
@OnlyIn(Dist.CLIENT)
public class FactionBrowseScreen extends ScaledScreen {

    /**
     * Sizes are in scaled units. The main panel is W by H, and the side panel SIDE_W wide sits 8
     * to its right. A page holds PER_PAGE rows of ROW_H, so the list frame is 6 × 34 = 204 high.
     */
    private static final int W = 340;
    private static final int H = 400;
    private static final int ROW_H = 34;
    private static final int PER_PAGE = 6;
    private static final int SIDE_W = 170;

    /**
     * An empty string means no invite is pending, which is what hasInvite tests.
     */
    private String pendingInviteFaction = "";
    private List<FactionListEntry> results = new ArrayList<>();
    private List<FactionMembershipView> myFactions = List.of();
    private int page = 0;
    /**
     * Kept outside the EditBox because every rebuild creates a fresh box; the responder copies
     * each edit here so the typed text survives paging and sync updates.
     */
    private String searchText = "";

    /**
     * Set in init in scaled coordinates and shared by init, mouseClicked and renderScaled.
     */
    private int left;
    private int top;
    private EditBox searchBox;
    /** Row hit-boxes — {top, bottom, entry}. */
    private final List<Object[]> rowHits = new ArrayList<>();

    public FactionBrowseScreen(FactionSyncPayload sync) {
        super(Component.literal("Factions"));
        apply(sync);
        // Pull the joinable list up front.
        PacketDistributor.sendToServer(
                new FactionActionPayload(FactionActionPayload.SEARCH, "", "", 0, 0));
    }

    private void apply(FactionSyncPayload sync) {
        this.pendingInviteFaction = sync.pendingInviteFaction();
        this.myFactions = sync.myFactions();
    }

    public void update(FactionSyncPayload sync) {
        apply(sync);
        rebuildWidgets();
    }

    /**
     * The page goes back to 0 because the old page may not exist in the new list: page 2 of 13
     * results would start at index 12, past the end of a 4-entry reply.
     */
    public void updateBrowse(List<FactionListEntry> entries) {
        this.results = entries;
        this.page = 0;
        rebuildWidgets();
    }

    private boolean hasInvite() {
        return !pendingInviteFaction.isEmpty();
    }

    @Override
    protected void init() {
        float s = uiScale();
        // Centre the main panel and the side panel together.
        left = (int) ((width / s - (W + 8 + SIDE_W)) / 2);
        // With a window 1280 wide at scale 2, left = (640 − 518) / 2 = 61, where 518 = 340 + 8 +
        // 170. top centres the 400-high panel the same way and goes negative when the scaled
        // height is under 400.
        top = (int) ((height / s - H) / 2);

        // "My Factions" panel — click a faction to open it; only
        // kingdoms carry a ♛. Always shown on the right.
        int sideX = left + W + 8;
        // Each membership becomes an 18-high button on a 22-unit pitch below the side header.
        // Clicking it sends SELECT with the faction key, not its display name.
        for (int i = 0; i < myFactions.size(); i++) {
            FactionMembershipView m = myFactions.get(i);
            int ry = top + 34 + i * 22;
            String shown = ("KINGDOM".equals(m.type()) ? "♛ " : "") + m.name();
            addRenderableWidget(Button.builder(Component.literal(trim(shown, 18)),
                            b -> send(FactionActionPayload.SELECT, m.key(), 0))
                    .pos(sideX + 8, ry).size(154, 18).build());
        }

        // The invite banner pushes the search row and the list down by 20; renderScaled recomputes
        // the same offset so its labels line up with these widgets.
        int inviteH = hasInvite() ? 20 : 0;
        if (hasInvite()) {
            addRenderableWidget(Button.builder(Component.literal("§aAccept"),
                            b -> send(FactionActionPayload.ACCEPT_INVITE, "", 0))
                    .pos(left + W - 150, top + 34).size(70, 16).build());
            addRenderableWidget(Button.builder(Component.literal("§cDecline"),
                            b -> send(FactionActionPayload.DECLINE_INVITE, "", 0))
                    .pos(left + W - 76, top + 34).size(70, 16).build());
        }

        searchBox = new EditBox(font, left + 62, top + 38 + inviteH, 202, 16, Component.literal("search"));
        searchBox.setMaxLength(32);
        // Restores the text typed before the rebuild.
        searchBox.setValue(searchText);
        searchBox.setResponder(v -> searchText = v);
        addRenderableWidget(searchBox);
        // Sends the current text with SEARCH; the reply lands in updateBrowse, which resets to the
        // first page.
        addRenderableWidget(Button.builder(Component.literal("Search"),
                        b -> send(FactionActionPayload.SEARCH, searchBox.getValue(), 0))
                .pos(left + W - 66, top + 38 + inviteH).size(56, 16).build());

        int listTop = 78 + inviteH;
        int start = page * PER_PAGE;
        int end = Math.min(results.size(), start + PER_PAGE);
        // Cleared before refilling, otherwise rows from the previous page would stay clickable.
        // Example: with an invite on page 0, row 0 spans top + 98 to top + 132.
        rowHits.clear();
        for (int i = start; i < end; i++) {
            FactionListEntry e = results.get(i);
            int y = top + listTop + (i - start) * ROW_H;
            rowHits.add(new Object[]{y, y + ROW_H, e});
        }

        addRenderableWidget(Button.builder(Component.literal("Create a faction"),
                        b -> Minecraft.getInstance().setScreen(new FactionCreateScreen()))
                .pos(left + 10, top + H - 26).size(140, 18).build());

        // This is ceiling division with a floor of one page: 13 results give (13 + 5) / 6 = 3
        // pages, and 0 results give 1, so the page label never reads 1/0.
        int pages = Math.max(1, (results.size() + PER_PAGE - 1) / PER_PAGE);
        Button back = Button.builder(Component.literal("◀ BACK"), b -> {
                    if (page > 0) { page--; rebuildWidgets(); }
                }).pos(left + W - 148, top + H - 26).size(70, 18).build();
        // Disabling only greys the button out; the click handlers still re-check the bounds before
        // changing page.
        back.active = page > 0;
        addRenderableWidget(back);
        Button next = Button.builder(Component.literal("NEXT ▶"), b -> {
                    if (page < pages - 1) { page++; rebuildWidgets(); }
                }).pos(left + W - 74, top + H - 26).size(70, 18).build();
        next.active = page < pages - 1;
        addRenderableWidget(next);
    }

    /**
     * Every action sent from this screen leaves the second string empty and the second number at
     * 0.
     */
    private void send(int action, String s1, long n1) {
        PacketDistributor.sendToServer(
                new FactionActionPayload(action, s1, "", n1, 0));
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        float s = uiScale();
        // Mouse positions arrive in window units and are divided by the UI scale so they compare
        // with left, top and the row bounds.
        double dmx = mx / s;
        double dmy = my / s;
        if (button == 0) {
            for (Object[] hit : rowHits) {
                int y0 = (int) hit[0];
                int y1 = (int) hit[1];
                // The x range matches the inner edge of the list frame. The y range is half-open,
                // so a shared boundary belongs to the lower row.
                if (dmx >= left + 8 && dmx <= left + W - 8 && dmy >= y0 && dmy < y1) {
                    onRowClicked((FactionListEntry) hit[2]);
                    // The click is consumed even for invite-only rows, where onRowClicked does
                    // nothing.
                    return true;
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    private void onRowClicked(FactionListEntry e) {
        // The policy strings follow the list entries. Open factions are joined outright, request
        // factions get a join request, and any other value only displays.
        switch (e.joinPolicy()) {
            case "OPEN" -> send(FactionActionPayload.JOIN_OPEN, e.name(), 0);
            case "REQUEST" -> send(FactionActionPayload.REQUEST_JOIN, e.name(), 0);
            default -> { } // INVITE_ONLY — info only
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float partial) {
        // Replaces the default background with a flat translucent fill over the whole window.
        g.fill(0, 0, width, height, 0xC0101010);
    }

    @Override
    protected void renderScaled(GuiGraphics g, int mx, int my, float partial) {
        g.fill(left, top, left + W, top + H, 0xFF1F2733);
        FactionUiTheme.drawBorder(g, left, top, W, H, 0xFFC9A227);
        g.fill(left + 1, top + 1, left + W - 1, top + 30, 0xFF141A24);

        g.pose().pushPose();
        // Translates to the panel's centre first and then scales, so the enlarged title stays
        // centred on that point.
        g.pose().translate(left + W / 2.0D, top + 8, 0);
        g.pose().scale(1.7F, 1.7F, 1F);
        g.drawCenteredString(font, "FACTIONS", 0, 0, 0xFFEDE6D6);
        g.pose().popPose();

        int inviteH = hasInvite() ? 20 : 0;
        if (hasInvite()) {
            g.drawString(font, "Invited to §6" + pendingInviteFaction, left + 10, top + 36, 0xFFEDE6D6, false);
        }
        g.drawString(font, "Search:", left + 10, top + 44 + inviteH, 0xFFA9B4C0, false);

        int listTop = 78 + inviteH;
        // List area frame
        FactionUiTheme.drawBorder(g, left + 8, top + listTop - 4, W - 16, PER_PAGE * ROW_H + 8, 0xFFC9A227);
        int start = page * PER_PAGE;
        int end = Math.min(results.size(), start + PER_PAGE);
        for (int i = start; i < end; i++) {
            FactionListEntry e = results.get(i);
            int y = top + listTop + (i - start) * ROW_H;
            // A separator is drawn only above rows after the first, so none sits against the
            // frame's top edge.
            if (i > start) g.fill(left + 9, y, left + W - 9, y + 1, 0xFFC9A227);
            g.drawString(font, e.name(), left + 14, y + 6, 0xFFEDE6D6, false);

            // The description follows the name at its measured width plus 4, and is cut to 28
            // characters.
            String desc = e.description().isEmpty() ? "" : "  §7" + trim(e.description(), 28);
            g.drawString(font, desc, left + 14 + font.width(e.name()) + 4, y + 6, 0xFFA9B4C0, false);

            // The member count is right-aligned 12 units inside the panel edge.
            String line2 = e.members() + "/" + e.maxMembers() + " players";
            g.drawString(font, line2, left + W - 12 - font.width(line2), y + 6, 0xFFEDE6D6, false);
            if ("INVITE_ONLY".equals(e.joinPolicy())) {
                String tag = "§8invite only";
                // The tag sits right-aligned under the member count, and its position is measured
                // on the plain text without the colour prefix.
                g.drawString(font, tag, left + W - 12 - font.width("invite only"), y + 18, 0xFFA9B4C0, false);
            }
        }
        if (results.isEmpty()) {
            g.drawCenteredString(font, "§8(no results — try searching)", left + W / 2, top + listTop + 20, 0x888888);
        }

        int pages = Math.max(1, (results.size() + PER_PAGE - 1) / PER_PAGE);
        g.drawCenteredString(font, "Page " + (page + 1) + "/" + pages, left + W / 2, top + H - 40, 0xFFA9B4C0);

        // Right "My Factions" panel
        int sideX = left + W + 8;
        g.fill(sideX, top, sideX + SIDE_W, top + H, 0xFF1F2733);
        FactionUiTheme.drawBorder(g, sideX, top, SIDE_W, H, 0xFFC9A227);
        g.fill(sideX + 1, top + 1, sideX + SIDE_W - 1, top + 30, 0xFF141A24);
        g.drawCenteredString(font, "§6MY FACTIONS", sideX + 85, top + 11, 0xFFEDE6D6);
        if (myFactions.isEmpty()) {
            g.drawString(font, "§8You're not in a faction yet.", sideX + 8, top + 40, 0xFFA9B4C0, false);
        }

        // Widgets are drawn here, inside the scaled pass, because init placed them in scaled
        // coordinates.
        for (Renderable w : renderables) w.render(g, mx, my, partial);
    }

    private static String trim(String s, int max) {
        // Longer strings keep max − 1 characters plus an ellipsis, so a 20-character name with max
        // 18 becomes 17 characters and "…", 18 in all.
        return s.length() <= max ? s : s.substring(0, max - 1) + "…";
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }
}
