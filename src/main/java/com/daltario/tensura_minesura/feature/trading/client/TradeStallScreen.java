/*
 * Client-side screen for one trade stall, built from a TradeStallSyncPayload and laid out by mode.
 * Seller and admin modes get a list of five rows per page. Client, thief and display modes get a
 * three-by-three item grid. Each button sends a TradeActionPayload to the server carrying the
 * stall position, an action code, a listing index and one numeric argument. A later payload passed
 * to update replaces the state and rebuilds the widgets. Text typed into the count, limit and
 * quantity boxes is copied into string fields before every rebuild, so init can put it back into
 * the new boxes.
 */
package com.daltario.tensura_minesura.feature.trading.client;

import com.daltario.tensura_minesura.client.ui.ScaledScreen;
import com.daltario.tensura_minesura.feature.trading.CoinFormat;
import com.daltario.tensura_minesura.feature.trading.ListingView;
import com.daltario.tensura_minesura.feature.trading.TradeActionPayload;
import com.daltario.tensura_minesura.feature.trading.TradeStallSyncPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

/** The stall terminal UI. Packet in to build/refresh it, packets out for actions. */
@OnlyIn(Dist.CLIENT)
public class TradeStallScreen extends ScaledScreen {

    /**
     * Stall position copied from the payload and sent back in every action packet, so each action
     * names this stall.
     */
    public long pos;
    /**
     * Matched against the TradeStallSyncPayload mode constants by the is* predicates, which choose
     * the layout and the button set.
     */
    private int mode;
    private String shopName;
    private boolean open;
    private boolean frozen;
    private boolean confirmSales;
    /**
     * Takings shown on the seller's Withdraw button label.
     */
    private long till;
    /**
     * Viewer's coins; a grid buy button is disabled when the listing cost exceeds this.
     */
    private long myCoins;
    private long ownerRep;
    /**
     * Passed as the argument of the SHOW action.
     */
    private long casePos;
    private List<ListingView> listings;
    /**
     * Zero-based page index, kept in range by clampPages and changePage.
     */
    private int listPage = 0;

    private static final int W = 272;
    private static final int H = 226;
    private static final int ROW_H = 24;
    /**
     * With rows ROW_H apart, the fifth row starts 72 + 4 * 24 = 168 below top, above the page
     * controls at H - 24 = 202.
     */
    private static final int LIST_TOP = 72;
    private static final int MAX_ROWS = 5;

    // grid layout (client/thief/display): 3 columns
    private static final int CW = 252;
    /**
     * Grid panel size; it replaces W and H whenever isGrid holds.
     */
    private static final int CH = 284;
    private static final int GRID_COLS = 3;
    private static final int GRID_ROWS = 3;
    private static final int PER_PAGE = GRID_COLS * GRID_ROWS;
    /**
     * Three cells fit after the 12-pixel left margin: 12 + 3 * 76 = 240, within CW.
     */
    private static final int CELL_W = 76;
    private static final int CONTENT_TOP = 44;
    /**
     * The third row starts at 44 + 2 * 66 = 176, and its button ends at 176 + 40 + 4 + 18 = 238,
     * just above PAGE_LABEL_Y.
     */
    private static final int GRID_ROW_H = 66;
    private static final int ITEM_BOX = 40;

    private EditBox countBox;
    private EditBox limitBox;
    private EditBox qtyBox;

    /** size of the action button under each grid cell */
    private static final int PRICE_W = 64;
    private static final int PRICE_H = 18;

    private static final int PAGE_LABEL_Y = 246;

    /**
     * Saved box contents that survive widget rebuilds; the quantity starts at 1.
     */
    private String countText = "";
    private String limitText = "";
    private String qtyText = "1";
    /**
     * Panel corner and size in scaled units, set by computeDims and used by every widget and draw
     * call.
     */
    private int left, top, pw, ph;

    /**
     * Page size is 9 in grid modes and 5 in list modes; both page computations depend on it.
     */
    private int perPage() {
        return isGrid() ? PER_PAGE : MAX_ROWS;
    }

    /** clamp the page after the list may have shrunk */
    private void clampPages() {
        // Last valid page index, for example 10 listings in a grid give 9 / 9 = 1; an empty list
        // gives -1 / 9, which truncates to 0.
        int maxList = Math.max(0, (listings.size() - 1) / perPage());
        if (listPage > maxList) listPage = maxList;
    }

    /** index into CoinFormat.NAMES / CoinFormat.VALUES for the listing price */
    private int denomIndex = 2;

    /**
     * Only stores the payload; widgets are created later by init.
     */
    public TradeStallScreen(TradeStallSyncPayload p) {
        super(Component.literal("Trade Stall"));
        apply(p);
    }

    /**
     * Stores every payload field, replacing all earlier state including the listings list.
     */
    private void apply(TradeStallSyncPayload p) {
        this.pos = p.pos();
        this.mode = p.mode();
        this.shopName = p.shopName();
        this.open = p.open();
        this.frozen = p.frozen();
        this.confirmSales = p.confirmSales();
        this.till = p.till();
        this.myCoins = p.myCoins();
        this.ownerRep = p.ownerRep();
        this.casePos = p.casePos();
        this.listings = p.listings();
    }

    /**
     * Order matters: saveInputs must read the old boxes before rebuildWidgets replaces them, and
     * clampPages must run on the new listings so the page does not point past a shorter list.
     */
    public void update(TradeStallSyncPayload p) {
        saveInputs();
        apply(p);
        clampPages();
        rebuildWidgets();
    }

    /** keep the typed fields across rebuilds */
    private void saveInputs() {
        if (countBox != null) countText = countBox.getValue();
        if (limitBox != null) limitText = limitBox.getValue();
        if (qtyBox != null) qtyText = qtyBox.getValue();
    }

    /** rebuild while preserving typed fields */
    private void rebuild() {
        saveInputs();
        rebuildWidgets();
    }

    private boolean isSeller() { return mode == TradeStallSyncPayload.MODE_SELLER; }
    private boolean isAdmin() { return mode == TradeStallSyncPayload.MODE_ADMIN; }
    private boolean isClient() { return mode == TradeStallSyncPayload.MODE_CLIENT; }
    private boolean isThief() { return mode == TradeStallSyncPayload.MODE_THIEF; }
    private boolean isDisplay() { return mode == TradeStallSyncPayload.MODE_DISPLAY; }
    /**
     * These three modes use the grid layout; every other mode falls through to the list layout.
     */
    private boolean isGrid() { return isClient() || isThief() || isDisplay(); }
    /** client and thief steer their action with a quantity stepper */
    private boolean hasQtyStepper() { return isClient() || isThief(); }

    /**
     * computeDims runs first because every widget position below is offset from left and top.
     */
    @Override protected void init() {
        computeDims();
        if (isGrid()) { initGrid(); return; }
        // admin moderation bar (mode 2)
        if (isAdmin()) {
            addRenderableWidget(Button.builder(Component.literal(frozen ? "Unfreeze" : "Freeze"),
                    b -> send(TradeActionPayload.FREEZE, 0, 0)).pos(left + 10, top + 30).size(78, 16).build());
            addRenderableWidget(Button.builder(Component.literal("Clear"),
                    b -> send(TradeActionPayload.CLEAR, 0, 0)).pos(left + 92, top + 30).size(70, 16).build());
            addRenderableWidget(Button.builder(Component.literal("Revoke license"),
                    b -> send(TradeActionPayload.REVOKE, 0, 0)).pos(left + 166, top + 30).size(96, 16).build());
        }

        // seller inputs (mode 1)
        if (isSeller()) {
            addRenderableWidget(Button.builder(Component.literal("Withdraw " + CoinFormat.text(till)),
                    b -> send(TradeActionPayload.WITHDRAW, 0, 0)).pos(left + 10, top + 28).size(112, 14).build());
            // confirm-sales toggle
            addRenderableWidget(Button.builder(Component.literal(confirmSales ? "Confirm ON" : "Confirm OFF"),
                    b -> send(TradeActionPayload.CONFIRM_MODE, 0, 0)).pos(left + 126, top + 28).size(70, 14).build());
            addRenderableWidget(Button.builder(Component.literal(open ? "Open" : "Closed"),
                    b -> send(TradeActionPayload.TOGGLE, 0, 0)).pos(left + 200, top + 28).size(62, 14).build());

            // Number of coins of the chosen denomination, read by computePrice.
            countBox = digitBox(left + 10, top + 46, 34, "1", countText);
            addRenderableWidget(countBox);
            addRenderableWidget(Button.builder(Component.literal(CoinFormat.NAMES[denomIndex]),
                    b -> { denomIndex = (denomIndex + 1) % CoinFormat.NAMES.length; rebuild(); })
                    .pos(left + 46, top + 46).size(54, 16).build());
            limitBox = digitBox(left + 102, top + 46, 28, "lim", limitText);
            addRenderableWidget(limitBox);
            // Sends the per-player limit in the index slot and the total price as the argument.
            addRenderableWidget(Button.builder(Component.literal("List held item"),
                    b -> { long price = computePrice(); if (price > 0) send(TradeActionPayload.LIST, parseLimit(), price);
                    }).pos(left + 132, top + 46).size(130, 16).build());
        }

        // listings (paged): remove buttons for the seller
        int start = listPage * MAX_ROWS;
        int end = Math.min(listings.size(), start + MAX_ROWS);
        for (int i = start; i < end; i++) {
            final int index = i;
            int y = top + LIST_TOP + (i - start) * ROW_H;
            if (isSeller()) {
                addRenderableWidget(Button.builder(Component.literal("Remove"),
                        b -> send(TradeActionPayload.REMOVE, index, 0)).pos(left + W - 70, y).size(60, 18).build());
            }
        }

        // page controls
        int by = top + H - 24;
        int pages = listingPages();
        if (pages > 1) {
            addRenderableWidget(Button.builder(Component.literal("<"),
                    b -> changePage(-1)).pos(left + 10, by).size(20, 18).build());
            addRenderableWidget(Button.builder(Component.literal(">"),
                    b -> changePage(1)).pos(left + 34, by).size(20, 18).build());
        }
        if (isAdmin()) {
            addRenderableWidget(Button.builder(Component.literal("History"),
                    b -> send(TradeActionPayload.HISTORY, 0, 0)).pos(left + W - 90, by).size(80, 18).build());
        }
    }

    /** 3-col grid: quantity stepper (client/thief), per-cell action buttons, page nav */
    private void initGrid() {
        // Bottom row for the quantity stepper and page navigation, 22 units above the grid panel
        // bottom.
        int by = top + CH - 22;

        if (hasQtyStepper()) {
            addRenderableWidget(Button.builder(Component.literal("−"), b -> stepQty(-1))
                    .pos(left + 12, by).size(16, 18).build());
            qtyBox = digitBox(left + 30, by + 1, 30, "1", qtyText);
            // Each keystroke rebuilds so the cell labels follow the typed quantity; the rebuild
            // creates a new qtyBox, and focus is given to that new box so typing continues.
            qtyBox.setResponder(s -> { rebuild(); setFocused(qtyBox); }); // relabel the cells for a typed quantity
            addRenderableWidget(qtyBox);
            addRenderableWidget(Button.builder(Component.literal("+"), b -> stepQty(1))
                    .pos(left + 62, by).size(16, 18).build());
        }

        int start = listPage * PER_PAGE;
        int end = Math.min(listings.size(), start + PER_PAGE);
        for (int i = start; i < end; i++) {
            final int index = i;
            ListingView v = listings.get(i);
            int cell = i - start;
            // Cell 4 on a page gives column 1, row 1, so cellLeft is left + 88 and rowTop is top +
            // 110.
            int col = cell % GRID_COLS;
            int row = cell / GRID_COLS;
            int cellLeft = left + 12 + col * CELL_W;
            int rowTop = top + CONTENT_TOP + row * GRID_ROW_H;
            int btnX = cellLeft + 6;
            int btnY = rowTop + ITEM_BOX + 4;

            if (isThief()) {
                // The label caps the quantity at stock, while the sent argument is the raw parsed
                // quantity; zero stock disables the button.
                int q = Math.min(parseQty(), v.stock());
                Button steal = Button.builder(Component.literal("Steal " + q + "×"),
                        b -> send(TradeActionPayload.STEAL, index, parseQty()))
                        .pos(btnX, btnY).size(PRICE_W, PRICE_H).build();
                steal.active = q > 0 && !frozen;
                addRenderableWidget(steal);
            } else if (isDisplay()) {
                // advertise the chosen listing in the display case
                addRenderableWidget(Button.builder(Component.literal("Show"),
                        b -> send(TradeActionPayload.SHOW, index, casePos))
                        .pos(btnX, btnY).size(PRICE_W, PRICE_H).build());
            } else {
                int q = Math.min(parseQty(), v.stock());
                // Price 5, quantity 3 and stock 2 give q = 2 and cost 10; Math.max(1, q) makes a
                // sold-out listing show its unit price instead of 0.
                long cost = v.price() * Math.max(1, q);
                Button buy = Button.builder(Component.literal(CoinFormat.text(cost)),
                        b -> send(TradeActionPayload.BUY, index, parseQty()))
                        .pos(btnX, btnY).size(PRICE_W, PRICE_H).build();
                // Buying needs stock, an open and unfrozen stall, and enough coins to cover the
                // shown cost.
                buy.active = q > 0 && open && !frozen && myCoins >= cost;
                addRenderableWidget(buy);
            }
        }

        int pages = listingPages();
        if (pages > 1) {
            Button back = Button.builder(Component.literal("BACK"), b -> changePage(-1))
                    .pos(left + CW - 128, by).size(56, 18).build();
            // BACK and NEXT stay visible but are disabled at the first and last page.
            back.active = listPage > 0;
            addRenderableWidget(back);
            Button next = Button.builder(Component.literal("NEXT"), b -> changePage(1))
                    .pos(left + CW - 66, by).size(56, 18).build();
            next.active = listPage < pages - 1;
            addRenderableWidget(next);
        }
    }

    private EditBox digitBox(int x, int y, int w, String hint, String value) {
        EditBox box = new EditBox(font, x, y, w, 16, Component.literal(hint));
        // Only digits or empty text are accepted, so parsing fails only on empty text or numbers
        // too large for the target type.
        box.setFilter(s -> s.isEmpty() || s.chars().allMatch(Character::isDigit));
        box.setHint(Component.literal(hint));
        box.setValue(value);
        return box;
    }

    private void stepQty(int d) {
        // The quantity never steps below 1.
        int q = Math.max(1, parseQty() + d);
        qtyText = String.valueOf(q);
        if (qtyBox != null) qtyBox.setValue(qtyText);
        rebuild();
    }

    private int parseQty() {
        // Reads the live box if one exists, else the saved text; empty, overflowing or zero input
        // all yield 1.
        try { return Math.max(1, Integer.parseInt(qtyBox != null ? qtyBox.getValue() : qtyText)); }
        catch (NumberFormatException e) { return 1; }
    }

    private void changePage(int d) {
        // Clamped to 0 through pages - 1, so with 2 pages pressing NEXT on page 1 stays on page 1.
        listPage = Math.max(0, Math.min(listPage + d, listingPages() - 1));
        rebuild();
    }

    private int listingPages() {
        // Ceiling division with a minimum of 1, so an empty list still counts as one page.
        return Math.max(1, (listings.size() + perPage() - 1) / perPage());
    }

    private long computePrice() {
        // Empty, zero or unparsable counts become 1, so the price is at least one coin of the
        // chosen denomination; count 3 gives 3 * VALUES[denomIndex].
        long count; try { count = Long.parseLong(countBox.getValue()); } catch (NumberFormatException e) { count = 0; }
        if (count <= 0) count = 1;
        return count * CoinFormat.VALUES[denomIndex];
    }

    private int parseLimit() {
        // Empty or unparsable text gives 0; renderListings shows a per-player cap only when the
        // limit is above 0.
        try { return limitBox == null ? 0 : Integer.parseInt(limitBox.getValue()); } catch (NumberFormatException e) { return 0; }
    }

    private void computeDims() {
        pw = isGrid() ? CW : W;
        ph = isGrid() ? CH : H;
        float f = uiScale();
        // Centers the panel in scaled space, for example width 960 at scale 2 gives 480, and (480
        // - 272) / 2 = 104.
        left = (int) ((width / f - pw) / 2);
        top = (int) ((height / f - ph) / 2);
    }

    private void send(int action, int index, long arg) {
        PacketDistributor.sendToServer(new TradeActionPayload(pos, action, index, arg));
    }

    @Override public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        // Translucent dark fill over the whole screen in unscaled coordinates.
        g.fill(0, 0, width, height, 0xC0101010);
    }

    /**
     * Draws the panel fill, its border and the header strip, then branches into the grid or list
     * content.
     */
    @Override protected void renderScaled(GuiGraphics g, int mx, int my, float pt) {
        g.fill(left, top, left + pw, top + ph, 0xFFCBB088);
        TradeUiTheme.drawBorder(g, left, top, pw, ph, 0xFF6B4A28);
        g.fill(left + 1, top + 1, left + pw - 1, top + 24, 0xFFB2935F);

        if (isGrid()) {
            renderGrid(g);
            // Widgets are drawn here explicitly, inside the scaled pass, after the grid content so
            // buttons appear on top.
            renderWidgets(g, mx, my, pt);
            return;
        }

        g.drawString(font, shopName, left + 10, top + 8, 0xFF3A2A16, false);

        // Any mode other than seller or admin is labelled Buyer.
        String role = isSeller() ? "Seller" : (isAdmin() ? "Admin" : "Buyer");
        g.drawString(font, role + (frozen ? "  [FROZEN]" : (open ? "" : "  (closed)")), left + 10, top + 17, 0xFF6E573A, false);
        g.drawString(font, "Rep " + ownerRep, left + W - 56, top + 8, 0xFF3A2A16, false);

        renderListings(g);

        int pages = listingPages();
        if (pages > 1) {
            int page = listPage + 1;
            g.drawString(font, page + "/" + pages, left + 58, top + H - 19, 0xFF6E573A, false);
        }

        renderWidgets(g, mx, my, pt);
    }

    private void renderWidgets(GuiGraphics g, int mx, int my, float pt) {
        // Draws every widget added through addRenderableWidget during init.
        for (Renderable r : this.renderables) {
            r.render(g, mx, my, pt);
        }
    }

    /** 3-col grid: client balance/hint, frozen status, item + stock cells, page number */
    private void renderGrid(GuiGraphics g) {
        g.drawCenteredString(font, shopName, left + CW / 2, top + 8, 0xFF3A2A16);
        if (isClient()) {
            String money = "CLIENT MONEY: " + CoinFormat.text(myCoins);
            g.drawString(font, money, left + CW - 12 - font.width(money), top + 30, 0xFF3A2A16, false);
        } else if (isThief()) {
            g.drawString(font, "§4THEFT MODE §7— pick an item to steal", left + 12, top + 30, 0xFF8A2A1E, false);
        } else if (isDisplay()) {
            g.drawString(font, "§7Pick the item to advertise", left + 12, top + 30, 0xFF6E573A, false);
        }
        // The status is drawn at the left of the header, on the same line as the centered shop
        // name.
        if (frozen || !open) {
            g.drawString(font, frozen ? "§c[FROZEN]" : "§7(closed)", left + 12, top + 8, 0xFF6E573A, false);
        }

        int start = listPage * PER_PAGE;
        int end = Math.min(listings.size(), start + PER_PAGE);
        for (int i = start; i < end; i++) {
            ListingView v = listings.get(i);
            int cell = i - start;
            int col = cell % GRID_COLS;
            int row = cell / GRID_COLS;
            int cellLeft = left + 12 + col * CELL_W;
            int rowTop = top + CONTENT_TOP + row * GRID_ROW_H;

            int boxX = cellLeft + (CELL_W - ITEM_BOX) / 2;
            g.fill(boxX, rowTop, boxX + ITEM_BOX, rowTop + ITEM_BOX, 0xFF8A6E45);
            TradeUiTheme.drawBorder(g, boxX, rowTop, ITEM_BOX, ITEM_BOX, 0xFF6B4A28);
            g.pose().pushPose();
            // The item is drawn at double scale, so a 16-pixel icon fills 32 pixels, leaving a
            // 4-pixel inset inside the 40-pixel box.
            g.pose().translate(boxX + 4, rowTop + 4, 0);
            g.pose().scale(2.0F, 2.0F, 1.0F);
            g.renderItem(v.item(), 0, 0);
            g.renderItemDecorations(font, v.item(), 0, 0);
            g.pose().popPose();

            String stock = "x" + v.stock();
            // Stock count right-aligned in the lower corner of the item box, drawn with a shadow.
            g.drawString(font, stock, boxX + ITEM_BOX - font.width(stock) - 1, rowTop + ITEM_BOX - 9, 0xFFFFFFFF, true);
        }

        if (listings.isEmpty()) {
            g.drawCenteredString(font, "(this shop is empty)", left + CW / 2, top + CONTENT_TOP + ITEM_BOX, 0xFF6E573A);
        }

        int pages = listingPages();
        if (pages > 1) {
            g.drawCenteredString(font, "Page " + (listPage + 1) + "/" + pages, left + CW / 2, top + PAGE_LABEL_Y, 0xFF6E573A);
        }
    }

    private void renderListings(GuiGraphics g) {
        int start = listPage * MAX_ROWS;
        int end = Math.min(listings.size(), start + MAX_ROWS);
        for (int i = start; i < end; i++) {
            ListingView v = listings.get(i);
            int y = top + LIST_TOP + (i - start) * ROW_H;
            TradeUiTheme.slotBox(g, left + 12, y);
            g.renderItem(v.item(), left + 12, y);
            g.renderItemDecorations(font, v.item(), left + 12, y);
            // Each row shows the item name, then its unit price, stock and optional per-player
            // limit on the line below.
            g.drawString(font, v.item().getHoverName().getString(), left + 34, y, 0xFF3A2A16, false);
            g.drawString(font, CoinFormat.text(v.price()) + " each · stock " + v.stock()
                            + (v.limit() > 0 ? "  (max " + v.limit() + "/player)" : ""),
                    left + 34, y + 10, 0xFF6E573A, false);
        }
        if (listings.isEmpty()) {
            g.drawCenteredString(font, "(no listings yet)", left + W / 2, top + LIST_TOP + 12, 0xFF6E573A);
        }
    }

    @Override public boolean isPauseScreen() { return false; }
}
