/*
 * Client-side faction management screen: it keeps a copy of the latest FactionSyncPayload in plain
 * fields and builds its widgets from that copy. init lays out a sidebar (a faction switcher when
 * the player has more than one membership, then one button per section) and calls the builder for
 * the selected section. Each button either changes local UI state and rebuilds, or sends a
 * FactionActionPayload to the server through send. update swaps in a new payload and rebuilds
 * while keeping typed edit-box text. renderScaled draws the panel, header, sidebar and section
 * text first and the widgets last, and its row and box offsets must match the ones the builders
 * use.
 */
package com.daltario.tensura_minesura.feature.faction.client;

import com.daltario.tensura_minesura.client.ui.ScaledScreen;
import com.daltario.tensura_minesura.feature.faction.Faction;
import com.daltario.tensura_minesura.feature.faction.FactionActionPayload;
import com.daltario.tensura_minesura.feature.faction.FactionLevels;
import com.daltario.tensura_minesura.feature.faction.FactionMemberView;
import com.daltario.tensura_minesura.feature.faction.FactionMembershipView;
import com.daltario.tensura_minesura.feature.faction.FactionRank;
import com.daltario.tensura_minesura.feature.faction.FactionRankView;
import com.daltario.tensura_minesura.feature.faction.FactionSyncPayload;
import com.daltario.tensura_minesura.feature.trading.CoinFormat;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Faction hub: left sidebar of sections, one section body at a time.
 */
@OnlyIn(Dist.CLIENT)
public class FactionScreen extends ScaledScreen {

    /**
     * Section ids double as indexes into SEC_NAMES, so the two declarations must keep the same
     * order.
     */
    private static final int SEC_MAIN = 0, SEC_BANK = 1, SEC_MEMBERS = 2, SEC_RANKS = 3, SEC_CONFIG = 4;
    private static final String[] SEC_NAMES = {"Main Menu", "Faction Bank", "Members", "Rank Management", "Configuration"};

    // ---- latest synced state ----
    private List<FactionMembershipView> myFactions = List.of();
    /**
     * Compared with each membership key in init to highlight the faction the payload describes.
     */
    private String currentKey = "";
    private String name = "", tag = "", description = "", factionType = "ORGANIZATION";
    private int level = 1;
    /**
     * Both hold base coin units, the same scale parseAmount produces. An upgradeCost of 0 means no
     * further level: the upgrade button is hidden and the bank view shows "(max level)".
     */
    private long bank, upgradeCost;
    private String visibility = "PUBLIC", joinPolicy = "INVITE_ONLY";
    private boolean isLeader;
    /**
     * myPerms is the rank permission bitmask tested by has. maxRanks disables "Add rank" once the
     * rank list reaches it.
     */
    private int myPerms, maxMembers, maxRanks;
    private List<FactionMemberView> members = List.of();
    private List<FactionRankView> ranks = List.of();
    /**
     * Only the first name is used, for the single Approve button in the members section.
     */
    private List<String> joinRequestNames = List.of();
    private boolean hasPendingRequest, hasCapital;

    // ---- ui state ----
    private int section = SEC_MAIN;
    /**
     * Shared by the members and ranks sections. A sidebar click resets it to 0 so a page from one
     * list is never applied to the other.
     */
    private int page = 0;
    private static final int PER_PAGE = 5;
    private int left, top;
    /**
     * Unscaled layout units. init centres the W×H panel in screen space divided by uiScale.
     */
    private static final int W = 460, H = 380, HEADER_H = 50, SIDEBAR_W = 130;

    // edit-box text persisted across rebuilds
    private String nameText = "", descText = "", inviteText = "", newRankText = "";
    /**
     * Deposit and withdraw amounts start at "1", which is also the hint shown in their boxes.
     */
    private String depositText = "1", withdrawText = "1";
    /**
     * One index serves both the deposit and the withdraw denomination buttons, so cycling either
     * one changes the unit used by parseAmount for both.
     */
    private int denomIndex = 2;       // index into CoinFormat.NAMES / VALUES
    /**
     * Absolute index into ranks of the row whose permission grid is expanded, or -1 when no row is
     * expanded.
     */
    private int selectedRankEdit = -1;
    private boolean showLevelTable = false;
    /**
     * Counts disband confirmations from 0 to 3. The sidebar, Cancel and the final send reset it to
     * 0.
     */
    private int disbandStage = 0;

    /**
     * A box field keeps the last box built even after its section is left, so saveInputs still
     * reads back that box's final text.
     */
    private EditBox nameBox, descBox, inviteBox, newRankBox, depositBox, withdrawBox;

    /**
     * State is applied before the screen is opened, so the first init already sees the synced
     * values rather than the field defaults.
     */
    public FactionScreen(FactionSyncPayload p) {
        super(Component.literal("Factions"));
        apply(p);
    }

    /**
     * Copies every payload component into the matching field. The lists are stored as the payload
     * returns them.
     */
    private void apply(FactionSyncPayload p) {
        myFactions = p.myFactions(); currentKey = p.currentKey();
        name = p.name(); tag = p.tag(); description = p.description();
        factionType = p.factionType(); level = p.level(); bank = p.bank(); upgradeCost = p.upgradeCost();
        visibility = p.visibility(); joinPolicy = p.joinPolicy();
        isLeader = p.isLeader(); myPerms = p.myPerms(); maxMembers = p.maxMembers(); maxRanks = p.maxRanks();
        members = p.members(); ranks = p.ranks();
        joinRequestNames = p.joinRequestNames(); hasPendingRequest = p.hasPendingRequest();
        hasCapital = p.hasCapital();
    }

    /**
     * saveInputs must run before rebuildWidgets, because rebuilding clears the widgets and calls
     * init, which creates fresh boxes from the saved text.
     */
    public void update(FactionSyncPayload p) {
        saveInputs();
        apply(p);
        rebuildWidgets();
    }

    /**
     * Each box exists only if its section and permission were shown at least once, which is why
     * each one is null-checked.
     */
    private void saveInputs() {
        if (nameBox != null) nameText = nameBox.getValue();
        if (descBox != null) descText = descBox.getValue();
        if (inviteBox != null) inviteText = inviteBox.getValue();
        if (newRankBox != null) newRankText = newRankBox.getValue();
        if (depositBox != null) depositText = depositBox.getValue();
        if (withdrawBox != null) withdrawText = withdrawBox.getValue();
    }

    /**
     * Used for changes that touch only UI state, such as section, page, denomination or expanded
     * rank, so typed text survives the rebuild.
     */
    private void rebuild() {
        saveInputs();
        rebuildWidgets();
    }

    // Leaders have every permission; others need the bit in their rank's permission mask.
    private boolean has(int bit) { return isLeader || (myPerms & bit) != 0; }

    /**
     * Content starts 12 units right of the sidebar. renderSectionContent uses the same origin so
     * text lines up with the widgets.
     */
    private int contentX() { return left + SIDEBAR_W + 12; }
    private int contentTop() { return top + HEADER_H + 12; }

    @Override
    protected void init() {
        // Centres the panel in scaled coordinates. For example, a width of 1920 at scale 2 gives
        // (960 − 460) / 2 = 250 for left.
        float s = uiScale();
        left = (int) ((width / s - W) / 2);
        top = (int) ((height / s - H) / 2);

        // ---- sidebar ----
        int sidebarY = top + HEADER_H + 6;

        // The switcher appears only with two or more memberships. Each entry sends SELECT with
        // that faction's key in s1, and the list pushes the section buttons down 18 units per
        // entry plus a 6-unit gap.
        if (myFactions.size() > 1) {
            for (FactionMembershipView m : myFactions) {
                boolean current = m.key().equals(currentKey);
                // Kingdoms get a crown prefix, and the current faction is coloured yellow instead
                // of grey.
                String label = ("KINGDOM".equals(m.type()) ? "♛ " : "") + m.name();
                addRenderableWidget(Button.builder(
                        Component.literal((current ? "§e" : "§7") + label),
                        btn -> send(FactionActionPayload.SELECT, m.key(), "", 0, 0))
                        .pos(left + 6, sidebarY).size(SIDEBAR_W - 12, 16).build());
                sidebarY += 18;
            }
            sidebarY += 6;
        }

        for (int i = 0; i < SEC_NAMES.length; i++) {
            // A final copy of the loop index is needed for the lambda. A click also resets page
            // and disbandStage before rebuilding.
            final int s2 = i;
            boolean current = section == i;
            addRenderableWidget(Button.builder(
                    Component.literal((current ? "§e▶ " : "§7") + SEC_NAMES[i]),
                    b -> { section = s2; page = 0; disbandStage = 0; rebuild(); })
                    .pos(left + 6, sidebarY).size(SIDEBAR_W - 12, 18).build());
            sidebarY += 21;
        }

        // ---- section body ----
        switch (section) {
            case SEC_MAIN -> initMain();
            case SEC_BANK -> initBank();
            case SEC_MEMBERS -> initMembers();
            case SEC_RANKS -> initRanks();
            case SEC_CONFIG -> initConfig();
            default -> {}
        }
    }

    // =========================================================================
    // Section widget builders
    // =========================================================================

    private void initMain() {
        int x = contentX();
        int y = contentTop();
        // The info text drawn by renderSectionContent ends at y + 102, so action buttons start at
        // y + 110 to avoid it.
        int ky = y + 110;  // below the info panel
        if ("KINGDOM".equals(factionType)) {
            if (has(FactionRank.MANAGE_CAPITAL)) {
                addRenderableWidget(Button.builder(Component.literal("Set Capital here"),
                        b -> send(FactionActionPayload.SET_CAPITAL, "", "", 0, 0))
                        .pos(x, ky + 12).size(140, 16).build());
            }
            // The teleport button is always present for kingdoms but is inactive until a capital
            // is set, and its label says why.
            Button tp = Button.builder(
                    Component.literal(hasCapital ? "Teleport to Capital" : "No Capital set"),
                    b -> send(FactionActionPayload.TELEPORT_CAPITAL, "", "", 0, 0))
                    .pos(x + 144, ky + 12).size(136, 16).build();
            tp.active = hasCapital;
            addRenderableWidget(tp);
        }

        if (has(FactionRank.VAULT_ACCESS)) {
            addRenderableWidget(Button.builder(Component.literal("Open Vault"),
                    b -> send(FactionActionPayload.OPEN_VAULT, "", "", 0, 0))
                    .pos(x, ky + 36).size(140, 18).build());
        }
        // Opens the browse screen with whatever FactionClient.lastSync() returns, not with this
        // screen's fields.
        addRenderableWidget(Button.builder(Component.literal("Browse other factions"),
                b -> Minecraft.getInstance().setScreen(new FactionBrowseScreen(FactionClient.lastSync())))
                .pos(x, top + H - 26).size(170, 18).build());

        // Leaders get no Leave button. For them, disbanding in Configuration is the only exit this
        // screen offers.
        if (!isLeader) {
            addRenderableWidget(Button.builder(Component.literal("§7Leave Faction"),
                    b -> send(FactionActionPayload.LEAVE, "", "", 0, 0))
                    .pos(x + 176, top + H - 26).size(120, 18).build());
        }
    }

    private void initBank() {
        int x = contentX();
        int y = contentTop();

        // Toggles between the bank controls and the level table. With the table showing, no boxes
        // or coin buttons are built.
        addRenderableWidget(Button.builder(
                Component.literal(showLevelTable ? "◀ Back to bank" : "View level benefits"),
                b -> { showLevelTable = !showLevelTable; rebuild(); })
                .pos(x, y).size(150, 16).build());
        if (showLevelTable) return; // table rendered in renderLevelTable

        // Worked widths: 460 − 130 − 24 = 306 for contentW, (306 − 8) / 2 = 149 per column, and
        // the right column starts at x + 157. renderSectionContent repeats this arithmetic for the
        // borders.
        int contentW = W - SIDEBAR_W - 24;  // 306px
        int colW = (contentW - 8) / 2;      // 149px each column
        int boxTop = y + 66;                // after bank amount label + progress bar
        int leftX = x;
        int rightX = x + colW + 8;

        // Deposit column
        depositBox = textBox(leftX + 6, boxTop + 18, 70, "1", depositText);
        addRenderableWidget(depositBox);
        // Shows the current denomination name. Clicking it wraps past the last entry back to 0.
        addRenderableWidget(Button.builder(Component.literal(CoinFormat.NAMES[denomIndex]),
                b -> { denomIndex = (denomIndex + 1) % CoinFormat.NAMES.length; rebuild(); })
                .pos(leftX + 78, boxTop + 18).size(colW - 84, 16).build());
        // The box text is multiplied by the selected denomination's value. Only a positive result
        // is sent, with the amount in n1, so blank or invalid input does nothing.
        addRenderableWidget(Button.builder(Component.literal("Deposit"), b -> {
            long amt = parseAmount(depositBox.getValue());
            if (amt > 0) send(FactionActionPayload.DEPOSIT, "", "", amt, 0);
        }).pos(leftX + 6, boxTop + 38).size(colW - 12, 18).build());

        // Withdraw column
        if (has(FactionRank.BANK_WITHDRAW)) {
            // The withdraw column, its box and its own denomination button exist only with
            // BANK_WITHDRAW. The render code draws its border under the same check.
            withdrawBox = textBox(rightX + 6, boxTop + 18, 70, "1", withdrawText);
            addRenderableWidget(withdrawBox);
            addRenderableWidget(Button.builder(Component.literal(CoinFormat.NAMES[denomIndex]),
                    b -> { denomIndex = (denomIndex + 1) % CoinFormat.NAMES.length; rebuild(); })
                    .pos(rightX + 78, boxTop + 18).size(colW - 84, 16).build());
            Button withdraw = Button.builder(Component.literal("Withdraw"), b -> {
                long amt = parseAmount(withdrawBox.getValue());
                if (amt > 0) send(FactionActionPayload.WITHDRAW, "", "", amt, 0);
            }).pos(rightX + 6, boxTop + 38).size(colW - 12, 18).build();
            addRenderableWidget(withdraw);
        }

        // Upgrade button below the two columns
        if (has(FactionRank.MANAGE_UPGRADES) && upgradeCost > 0) {
            // Built only when a next level exists, and clickable only when the bank holds at least
            // upgradeCost.
            Button upgrade = Button.builder(
                    Component.literal("Upgrade to Lv " + (level + 1) + " (" + CoinFormat.text(upgradeCost) + ")"),
                    b -> send(FactionActionPayload.UPGRADE, "", "", 0, 0))
                    .pos(x, boxTop + 70).size(contentW, 18).build();
            upgrade.active = bank >= upgradeCost;
            addRenderableWidget(upgrade);
        }
    }

    private void initMembers() {
        int x = contentX();
        int y = contentTop();
        if (has(FactionRank.INVITE)) {
            inviteBox = textBox(x, y, 140, "player name", inviteText);
            addRenderableWidget(inviteBox);
            addRenderableWidget(Button.builder(Component.literal("Invite"),
                    b -> send(FactionActionPayload.INVITE, inviteBox.getValue(), "", 0, 0))
                    .pos(x + 144, y).size(60, 16).build());
        }
        // Example: on page 1 with 7 members, start = 5 and end = min(7, 10) = 7, so two rows are
        // built.
        int start = page * PER_PAGE;
        int end = Math.min(members.size(), start + PER_PAGE);
        for (int i = start; i < end; i++) {
            FactionMemberView m = members.get(i);
            // Rows are 22 units apart from y + 26. The member text in renderSectionContent uses
            // the same formula so buttons sit beside their names.
            int ry = y + 26 + (i - start) * 22;
            // The leader row is found by its rank name "Leader" and never gets rank or kick
            // buttons.
            boolean leaderRow = "Leader".equals(m.rankName());
            if (!leaderRow && has(FactionRank.PROMOTE_DEMOTE)) {
                // Clicking cycles the member to the next rank index and wraps. With 3 ranks, index
                // 2 goes to 0. Math.max(1, …) avoids a division by zero when ranks is empty.
                int nextRank = (m.rankIndex() + 1) % Math.max(1, ranks.size());
                addRenderableWidget(Button.builder(Component.literal(m.rankName()),
                        b -> send(FactionActionPayload.SET_RANK, m.id(), "", nextRank, 0))
                        .pos(x + W - SIDEBAR_W - 158, ry).size(70, 16).build());
            }
            if (!leaderRow && has(FactionRank.KICK)) {
                addRenderableWidget(Button.builder(Component.literal("Kick"),
                        b -> send(FactionActionPayload.KICK, m.id(), "", 0, 0))
                        .pos(x + W - SIDEBAR_W - 84, ry).size(56, 16).build());
            }
        }
        // Ceiling division: 11 members give (11 + 4) / 5 = 3 pages, and an empty list still counts
        // as 1 page.
        int pages = Math.max(1, (members.size() + PER_PAGE - 1) / PER_PAGE);
        if (pages > 1) {
            // Each click handler re-checks the bounds, so clicking past either end does nothing.
            addRenderableWidget(Button.builder(Component.literal("<"), b -> { if (page > 0) { page--; rebuild(); } })
                    .pos(x, top + H - 24).size(20, 16).build());
            addRenderableWidget(Button.builder(Component.literal(">"), b -> { if (page < pages - 1) { page++; rebuild(); } })
                    .pos(x + 24, top + H - 24).size(20, 16).build());
        }
        // approve pending join request
        if (hasPendingRequest && has(FactionRank.INVITE) && !joinRequestNames.isEmpty()) {
            // Only the first pending request is offered, and the name is sent in s1.
            addRenderableWidget(Button.builder(Component.literal("Approve: " + joinRequestNames.get(0)),
                    b -> send(FactionActionPayload.APPROVE_REQUEST, joinRequestNames.get(0), "", 0, 0))
                    .pos(x + W - SIDEBAR_W - 160, top + H - 24).size(150, 16).build());
        }
    }

    private void initRanks() {
        int x = contentX();
        int y = contentTop();
        boolean manage = has(FactionRank.MANAGE_RANKS);
        if (manage) {
            newRankBox = textBox(x, y, 140, "new rank name", newRankText);
            addRenderableWidget(newRankBox);
            Button add = Button.builder(Component.literal("Add rank"),
                    b -> send(FactionActionPayload.ADD_RANK, newRankBox.getValue(), "", 0, 0))
                    .pos(x + 144, y).size(90, 16).build();
            // The button stays visible but is inactive once the rank count reaches the level's
            // limit.
            add.active = ranks.size() < maxRanks;
            addRenderableWidget(add);
        }
        int start = page * PER_PAGE;
        int end = Math.min(ranks.size(), start + PER_PAGE);
        // ry accumulates instead of being computed from i, because an expanded permission grid
        // pushes every later row down.
        int ry = y + 24;
        for (int i = start; i < end; i++) {
            // The absolute index, not the row on the page, is what REMOVE_RANK and SET_RANK_PERMS
            // send in n1.
            final int idx = i;
            FactionRankView r = ranks.get(i);
            final int rowY = ry;
            addRenderableWidget(Button.builder(
                    Component.literal(selectedRankEdit == idx ? "▼ " + r.name() : "▶ " + r.name()),
                    b -> { selectedRankEdit = selectedRankEdit == idx ? -1 : idx; rebuild(); })
                    .pos(x, rowY).size(140, 16).build());
            // Removal is hidden when only one rank is left, so the list is never emptied from
            // here.
            if (manage && ranks.size() > 1) {
                addRenderableWidget(Button.builder(Component.literal("Remove"),
                        b -> send(FactionActionPayload.REMOVE_RANK, "", "", idx, 0))
                        .pos(x + W - SIDEBAR_W - 80, rowY).size(58, 16).build());
            }
            ry += 22;
            if (selectedRankEdit == idx && manage) {
                int py = ry;
                // bits and labels are parallel arrays of 10 entries. The same position must hold a
                // permission and its label.
                int[] bits = {FactionRank.INVITE, FactionRank.KICK, FactionRank.PROMOTE_DEMOTE, FactionRank.MANAGE_RANKS, FactionRank.MANAGE_MOTD, FactionRank.MANAGE_SHOPS, FactionRank.BANK_WITHDRAW, FactionRank.MANAGE_UPGRADES, FactionRank.MANAGE_VISIBILITY, FactionRank.VAULT_ACCESS};
                String[] labels = {"Invite", "Kick", "Promote", "Ranks", "MOTD", "Shops", "Bank", "Upgrade", "Visibility", "Vault"};
                // Ceiling of 10 / 3, which gives 4 grid rows.
                int rows = (bits.length + 2) / 3;
                for (int b = 0; b < bits.length; b++) {
                    // Three buttons per row. For example, b = 7 lands at column 1, row 2, which is
                    // x + 96 and py + 36.
                    int col = b % 3, row = b / 3;
                    boolean on = (r.perms() & bits[b]) != 0;
                    final int bit = bits[b];
                    // Sends the whole new mask in n2, with the bit cleared if it was set and set
                    // if it was clear. The mask is read from the rank view when the button is
                    // built.
                    addRenderableWidget(Button.builder(Component.literal((on ? "§a" : "§7") + labels[b]),
                            btn -> send(FactionActionPayload.SET_RANK_PERMS, "", "", idx, on ? (r.perms() & ~bit) : (r.perms() | bit)))
                            .pos(x + col * 96, py + row * 18).size(92, 16).build());
                }
                // The expanded grid takes 4 × 18 + 6 = 78 units before the next rank row.
                ry += rows * 18 + 6;
            }
        }
        // The same ceiling division as the members page count, applied to ranks.
        int pages = Math.max(1, (ranks.size() + PER_PAGE - 1) / PER_PAGE);
        if (pages > 1) {
            addRenderableWidget(Button.builder(Component.literal("<"), b -> { if (page > 0) { page--; rebuild(); } })
                    .pos(x, top + H - 24).size(20, 16).build());
            addRenderableWidget(Button.builder(Component.literal(">"), b -> { if (page < pages - 1) { page++; rebuild(); } })
                    .pos(x + 24, top + H - 24).size(20, 16).build());
        }
    }

    private void initConfig() {
        int x = contentX();
        int y = contentTop();
        if (isLeader) {
            // Empty saved text falls back to the synced name, so a box cleared before a rebuild
            // shows the current name again.
            nameBox = textBox(x, y, 220, "faction name", nameText.isEmpty() ? name : nameText);
            addRenderableWidget(nameBox);
            addRenderableWidget(Button.builder(Component.literal("Rename"),
                    b -> send(FactionActionPayload.SET_NAME, nameBox.getValue(), "", 0, 0))
                    .pos(x + 224, y).size(62, 16).build());
        }
        if (has(FactionRank.MANAGE_MOTD)) {
            // Like the name box, an empty saved description falls back to the synced one.
            descBox = textBox(x, y + 30, 280, "description", descText.isEmpty() ? description : descText);
            addRenderableWidget(descBox);
            addRenderableWidget(Button.builder(Component.literal("Save"),
                    b -> send(FactionActionPayload.SET_MOTD, descBox.getValue(), "", 0, 0))
                    .pos(x, y + 50).size(60, 16).build());
        }
        if (has(FactionRank.MANAGE_VISIBILITY)) {
            // Any value other than PUBLIC toggles to PUBLIC.
            String nextVis = "PUBLIC".equals(visibility) ? "PRIVATE" : "PUBLIC";
            addRenderableWidget(Button.builder(Component.literal("Visibility: " + visibility),
                    b -> send(FactionActionPayload.SET_VISIBILITY, nextVis, "", 0, 0))
                    .pos(x, y + 74).size(120, 16).build());
            String[] order = {"OPEN", "REQUEST", "INVITE_ONLY"};
            // An unknown policy gives -1, which Math.max turns into 0, so the next policy is
            // REQUEST. INVITE_ONLY wraps to OPEN.
            int cur = Arrays.asList(order).indexOf(joinPolicy);
            String nextPolicy = order[(Math.max(0, cur) + 1) % order.length];
            addRenderableWidget(Button.builder(Component.literal("Joining: " + joinPolicy),
                    b -> send(FactionActionPayload.SET_JOIN_POLICY, nextPolicy, "", 0, 0))
                    .pos(x + 124, y + 74).size(106, 16).build());
        }
        if (isLeader) {
            String[] stageLabels = {
                    "§cDisband Faction", "§eAre you sure? Click again", "§6This cannot be undone. Click once more", "§4FINAL WARNING — click to disband forever"
            };
            // The clamp keeps the index within the 4 labels.
            String label = stageLabels[Math.min(disbandStage, stageLabels.length - 1)];
            addRenderableWidget(Button.builder(Component.literal(label), b -> {
                // Only the fourth click, at stage 3, sends DISBAND. The stage resets without a
                // rebuild, so the old label stays until the next sync or rebuild.
                if (disbandStage >= stageLabels.length - 1) {
                    send(FactionActionPayload.DISBAND, "", "", 0, 0);
                    disbandStage = 0;
                } else { disbandStage++; rebuild(); }
            }).pos(x, top + H - 26).size(220, 18).build());
            // Cancel appears only after the first click and returns the button to stage 0.
            if (disbandStage > 0) {
                addRenderableWidget(Button.builder(Component.literal("Cancel"),
                        b -> { disbandStage = 0; rebuild(); })
                        .pos(x + 226, top + H - 26).size(60, 18).build());
            }
        }
    }

    // =========================================================================
    // Helpers
    // =========================================================================

    private long parseAmount(String s) {
        // Bad text parses as 0 and negatives are clamped to 0, so "abc" and "-3" both give 0.
        // Otherwise the count is multiplied by the selected denomination's value.
        long n;
        try { n = Long.parseLong(s); } catch (NumberFormatException e) { n = 0; }
        return Math.max(0, n) * CoinFormat.VALUES[denomIndex];
    }

    /**
     * Every box is 16 units tall and limited to 64 characters. The hint text also serves as the
     * box's narration message.
     */
    private EditBox textBox(int x, int y, int w, String hint, String value) {
        EditBox box = new EditBox(font, x, y, w, 16, Component.literal(hint));
        box.setMaxLength(64);
        box.setHint(Component.literal(hint));
        box.setValue(value);
        return box;
    }

    /**
     * Every action shares one payload shape. Callers pass "" and 0 for the strings and numbers the
     * action does not use.
     */
    private void send(int action, String s1, String s2, long n1, long n2) {
        PacketDistributor.sendToServer(new FactionActionPayload(action, s1, s2, n1, n2));
    }

    /**
     * Relies on the same "Leader" rank-name test as initMembers, and gives "?" when no member has
     * that rank.
     */
    private String leaderName() {
        for (FactionMemberView m : members) if ("Leader".equals(m.rankName())) return m.name();
        return "?";
    }

    // =========================================================================
    // Rendering
    // =========================================================================

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float partials) {
        // Dims the whole window in unscaled screen coordinates, outside the scaled panel.
        g.fill(0, 0, width, height, 0xC0101010);
    }

    @Override
    protected void renderScaled(GuiGraphics g, int mx, int my, float partials) {
        // Draw order matters: panel, header, sidebar, then section text, with widgets last so
        // buttons appear above the backgrounds.
        g.fill(left, top, left + W, top + H, 0xFF1F2733);
        FactionUiTheme.drawBorder(g, left, top, W, H, 0xFFC9A227);

        // header
        g.fill(left + 1, top + 1, left + W - 1, top + HEADER_H, 0xFF141A24);
        String crown = "KINGDOM".equals(factionType) ? "♛ " : "";
        // The title is translated first and then scaled 1.7×, so drawing it centred at 0,0 keeps
        // it centred over the panel while it is enlarged.
        g.pose().pushPose();
        g.pose().translate(left + W / 2.0, top + 12, 0);
        g.pose().scale(1.7f, 1.7f, 1.0f);
        g.drawCenteredString(font, crown + name, 0, 0, 0xFFE0C260);
        g.pose().popPose();
        g.drawCenteredString(font, "[" + tag + "] §7Lv " + level, left + W / 2, top + HEADER_H - 14, 0xFFA9B4C0);

        // sidebar background + divider
        g.fill(left + 1, top + HEADER_H, left + SIDEBAR_W, top + H - 1, 0xFF262F3D);
        // A 1-unit gold divider between the sidebar and the content area.
        g.fill(left + SIDEBAR_W, top + HEADER_H, left + SIDEBAR_W + 1, top + H - 1, 0xFFC9A227);

        // section content
        renderSectionContent(g);

        // renderables (widgets) last
        for (var r : renderables) r.render(g, mx, my, partials);
    }

    private void renderSectionContent(GuiGraphics g) {
        int x = contentX();
        int y = contentTop();
        switch (section) {
            case SEC_MAIN -> {
                g.drawString(font, "Type: " + ("KINGDOM".equals(factionType) ? "§6Kingdom" : "§7Organization"), x, y, 0xFFEDE6D6, false);
                g.drawString(font, "Leader: §f" + leaderName(), x, y + 14, 0xFFEDE6D6, false);
                g.drawString(font, "Members: " + members.size() + " / " + maxMembers, x, y + 28, 0xFFEDE6D6, false);
                g.drawString(font, "Visibility: " + visibility + "   Joining: " + joinPolicy, x, y + 42, 0xFFA9B4C0, false);
                if ("KINGDOM".equals(factionType)) {
                    g.drawString(font, "Capital: " + (hasCapital ? "§aset" : "§7not set"), x, y + 56, 0xFFA9B4C0, false);
                }
                // The vault line comes from the FactionLevels helpers for the current level. The
                // /5 total is written into the text.
                int vaultTabs = FactionLevels.vaultTabsUnlocked(level);
                g.drawString(font, "Vault: §f" + vaultTabs + "/5 tabs unlocked §7· §fmax stack " + FactionLevels.vaultMaxStack(level),
                        x, y + 70, 0xFFA9B4C0, false);
                g.drawString(font, "Description:", x, y + 90, 0xFFA9B4C0, false);
                g.drawString(font, description.isEmpty() ? "§8(none)" : description, x, y + 102, 0xFFEDE6D6, false);
            }
            case SEC_BANK -> {
                // Returning here skips the bank text entirely while the level table is shown,
                // matching initBank's early return.
                if (showLevelTable) { renderLevelTable(g, x, y); return; }
                int contentW = W - SIDEBAR_W - 24;

                // Faction bank — scaled label
                g.pose().pushPose();
                // The balance is drawn at 1.3× scale from y + 22, above the progress bar at y +
                // 40.
                g.pose().translate(x, y + 22, 0);
                g.pose().scale(1.3f, 1.3f, 1.0f);
                g.drawString(font, "§6" + CoinFormat.text(bank), 0, 0, 0xFFE0C260, false);
                g.pose().popPose();

                // Level progress bar
                Faction.Type ft = "KINGDOM".equals(factionType) ? Faction.Type.KINGDOM : Faction.Type.ORGANIZATION;
                int maxLvl = FactionLevels.maxLevel(ft);
                int barY = y + 40;
                g.fill(x, barY, x + contentW, barY + 8, 0xFF262F3D);
                // The fill width is proportional to the level. Level 3 of 10 gives 306 × 0.3 = 91
                // units, and Math.max(2, …) keeps a visible sliver at low levels.
                int fillW = (int)(contentW * ((float) level / maxLvl));
                g.fill(x, barY, x + Math.max(2, fillW), barY + 8, 0xFFE0C260);
                FactionUiTheme.drawBorder(g, x, barY, contentW, 8, 0xFFC9A227);
                g.drawString(font, "Lv " + level + " / " + maxLvl +
                                (upgradeCost > 0 ? "  §7next level: §f" + CoinFormat.text(upgradeCost) : "  §7(max level)"),
                        x, barY + 12, 0xFFA9B4C0, false);

                // Two-column boxes
                int colW2 = (contentW - 8) / 2;
                // Must equal initBank's boxTop so the borders frame the deposit and withdraw
                // widgets. Each box is 62 units tall.
                int boxTop = y + 66;
                int leftX = x;
                int rightX = x + colW2 + 8;
                FactionUiTheme.drawBorder(g, leftX, boxTop, colW2, 62, 0xFFC9A227);
                g.drawString(font, "§aDeposit", leftX + 6, boxTop + 4, 0xFFEDE6D6, false);
                // Drawn under the same permission check that initBank uses to build the withdraw
                // widgets.
                if (has(FactionRank.BANK_WITHDRAW)) {
                    FactionUiTheme.drawBorder(g, rightX, boxTop, colW2, 62, 0xFFC9A227);
                    g.drawString(font, "§cWithdraw", rightX + 6, boxTop + 4, 0xFFEDE6D6, false);
                }
            }
            case SEC_MEMBERS -> {
                int start = page * PER_PAGE;
                int end = Math.min(members.size(), start + PER_PAGE);
                for (int i = start; i < end; i++) {
                    FactionMemberView m = members.get(i);
                    // Same row formula as initMembers. The extra 4 units vertically centre the
                    // text against the 16-unit buttons.
                    int ry = y + 26 + (i - start) * 22;
                    String dot = m.online() ? "§a●" : "§8●";
                    g.drawString(font, dot + " §f" + m.name() + " §7(" + m.rankName() + ")", x, ry + 4, 0xFFEDE6D6, false);
                }
                if (members.isEmpty()) g.drawString(font, "§8(no members)", x, y + 26, 0xFFA9B4C0, false);
            }
            case SEC_RANKS -> {
                // Drawn 12 units above the content origin, over the "Add rank" row.
                g.drawString(font, "Ranks (" + ranks.size() + "/" + maxRanks + ")", x, y - 12, 0xFFA9B4C0, false);
            }
            default -> {}
        }
    }

    /**
     * Lists every level of the faction's type. Row i describes level startLevel + i, and the row
     * matching the current level is highlighted with a marker.
     */
    private void renderLevelTable(GuiGraphics g, int x, int y) {
        Faction.Type t = "KINGDOM".equals(factionType) ? Faction.Type.KINGDOM : Faction.Type.ORGANIZATION;
        FactionLevels.LevelInfo[] table = FactionLevels.table(t);
        int startLevel = FactionLevels.tableStartLevel(t);
        boolean kingdom = t == Faction.Type.KINGDOM;
        int ty = y + 26;
        g.drawString(font, "§6" + (kingdom ? "Kingdom" : "Organization") + " level benefits", x, ty, 0xFFEDE6D6, false);
        ty += 18;
        g.drawString(font, "§7Lv  Ranks  Vault tabs  Upgrade cost", x, ty, 0xFFA9B4C0, false);
        ty += 12;
        for (int i = 0; i < table.length; i++) {
            FactionLevels.LevelInfo li = table[i];
            int lvl = startLevel + i;
            boolean current = lvl == level;
            // A zero upgrade cost in the table is shown as "-", just as upgradeCost 0 means max
            // level elsewhere.
            String cost = li.upgradeCost() == 0 ? "-" : CoinFormat.text(li.upgradeCost());
            // Fixed-width fields line up the columns under the header string drawn above. Vault
            // tabs are computed from the row's level, not taken from the table entry.
            String row = String.format("%-3d %-6d %-10d %s", lvl, li.maxRanks(), FactionLevels.vaultTabsUnlocked(lvl), cost);
            g.drawString(font, (current ? "§e▶ " : "§7  ") + row, x, ty, current ? 0xFFEDE6D6 : 0xFFA9B4C0, false);
            ty += 13;
        }
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
