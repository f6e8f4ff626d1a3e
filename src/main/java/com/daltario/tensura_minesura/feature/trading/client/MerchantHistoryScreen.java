/*
 * Shows sale and theft records eight to a page in a fixed 260×220 panel centred in scaled
 * coordinates. init places the panel and the page and close buttons, and renderScaled draws the
 * current page's rows. update swaps in a new list while the screen is open, clamps the page and
 * rebuilds the widgets.
 */
package com.daltario.tensura_minesura.feature.trading.client;

import com.daltario.tensura_minesura.client.ui.ScaledScreen;
import com.daltario.tensura_minesura.feature.trading.CoinFormat;
import com.daltario.tensura_minesura.feature.trading.RecordView;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Paged view of the recorded sales and thefts.
 */
@OnlyIn(Dist.CLIENT)
public class MerchantHistoryScreen extends ScaledScreen {

    /**
     * Not final: update replaces the list while the screen stays open.
     */
    private List<RecordView> records;
    /**
     * Zero-based; the button enablement and update keep it within 0 to totalPages()-1.
     */
    private int page = 0;
    private int left;
    private int top;
    private static final int W = 260;
    private static final int H = 220;
    private static final int ROW_TOP = 30;
    private static final int ROW_H = 22;
    private static final int PER_PAGE = 8;

    public MerchantHistoryScreen(List<RecordView> records) {
        super(Component.literal("Sales History"));
        this.records = records;
    }

    /** Replaces the shown records, keeping the current page in range. */
    public void update(List<RecordView> records) {
        this.records = records;
        // Index of the last page: 17 records give 16/8 = 2, and an empty list gives -1/8, which
        // Java truncates to 0.
        int maxPage = Math.max(0, (records.size() - 1) / PER_PAGE);
        if (page > maxPage) {
            page = maxPage;
        }
        // Rerunning init re-evaluates which nav buttons exist and which are active for the new
        // size.
        rebuildWidgets();
    }

    @Override
    protected void init() {
        float scale = uiScale();
        // Dividing by uiScale puts left and top in the same scaled units the panel and buttons
        // use.
        left = (int) ((width / scale - W) / 2f);
        top = (int) ((height / scale - H) / 2f);

        int pages = totalPages();
        if (pages > 1) {
            Button back = Button.builder(Component.literal("<"), b -> {
                page--;
                rebuildWidgets();
            }).pos(left + 10, top + H - 24).size(20, 18).build();
            // Disabling the button at each end keeps page from stepping outside the valid range.
            back.active = page > 0;
            addRenderableWidget(back);

            Button next = Button.builder(Component.literal(">"), b -> {
                page++;
                rebuildWidgets();
            }).pos(left + 34, top + H - 24).size(20, 18).build();
            next.active = page < pages - 1;
            addRenderableWidget(next);
        }
        addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose())
                .pos(left + W - 74, top + H - 24).size(64, 18).build());
    }

    private int totalPages() {
        // Ceiling division with a floor of 1: 17 records give (17+7)/8 = 3 pages, and none give 1.
        return Math.max(1, (records.size() + PER_PAGE - 1) / PER_PAGE);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float partial) {
        g.fill(0, 0, width, height, 0xC0101010);
    }

    @Override
    protected void renderScaled(GuiGraphics g, int mx, int my, float partial) {
        g.fill(left, top, left + W, top + H, 0xFFCBB088);
        TradeUiTheme.drawBorder(g, left, top, W, H, 0xFF6B4A28);
        g.fill(left + 1, top + 1, left + W - 1, top + 20, 0xFFB2935F);
        g.drawString(font, "Sales History", left + 10, top + 6, 0xFF3A2A16, false);

        // Rows for this page only: page 2 shows indices 16 up to 23 or the end of the list.
        int start = page * PER_PAGE;
        int end = Math.min(records.size(), start + PER_PAGE);
        for (int i = start; i < end; i++) {
            RecordView r = records.get(i);
            int y = top + ROW_TOP + (i - start) * ROW_H;
            // type 1 = stolen, type 0 = sold
            boolean stolen = r.type() == 1;
            // Each row's tint starts 2 px above the text and stops 5 px short of the next row.
            g.fill(left + 8, y - 2, left + W - 8, y + ROW_H - 5, 0x33000000);

            g.drawString(font, stolen ? "STOLEN" : "SOLD", left + 12, y,
                    stolen ? 0xFF8A2A1E : 0xFF2E6B1E, false);
            // Only sales show a price; theft rows end at the actor's name.
            String tail = r.type() == 0
                    ? " for " + CoinFormat.text(r.price()) : "";
            g.drawString(font, r.count() + "× " + r.itemName() + " → " + r.actorName() + tail,
                    left + 66, y, 0xFF3A2A16, false);
        }
        if (records.isEmpty()) {
            g.drawCenteredString(font, "(no history yet)", left + W / 2, top + H / 2 - 10, 0xFF6E573A);
        }

        int pages = totalPages();
        if (pages > 1) {
            g.drawString(font, "Page " + (page + 1) + "/" + pages, left + 60, top + H - 19,
                    0xFF6E573A, false);
        }
        // Widgets are drawn inside the scaled pass, matching the scaled coordinates init gave
        // them.
        for (Renderable renderable : this.renderables) {
            renderable.render(g, mx, my, partial);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
