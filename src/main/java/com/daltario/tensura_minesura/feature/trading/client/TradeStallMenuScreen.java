/*
 * Client side of the merchant's stall container: it draws the 3×3 listing grid, the player
 * inventory and a toolbar, and turns each button press into a MerchantActionPayload (action, spot,
 * amount) sent to the server, so the screen never changes stall state itself. The shown state
 * (open and confirm flags, frozen, page, prices) is read back from the menu, so labels follow once
 * the server's changes reach it. selectedSpot picks the listing the side price editor works on;
 * changing it rebuilds the widgets so the editor's buttons appear or vanish, and renderBg draws
 * the editor panel for the same selection.
 */
package com.daltario.tensura_minesura.feature.trading.client;

import com.daltario.tensura_minesura.client.ui.ScaledContainerScreen;
import com.daltario.tensura_minesura.feature.trading.CoinFormat;
import com.daltario.tensura_minesura.feature.trading.MerchantActionPayload;
import com.daltario.tensura_minesura.feature.trading.menu.TradeStallMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Merchant view of a trade stall. The per-spot price editor pops up beside the merchant view,
 * which stays visible, and adjusts the price per coin denomination with − / + buttons.
 */
@OnlyIn(Dist.CLIENT)
public class TradeStallMenuScreen extends ScaledContainerScreen<TradeStallMenu> {

    /**
     * -1 means no price editor; otherwise it holds the listing spot r*3+c being edited.
     */
    private int selectedSpot = -1;
    /**
     * Kept so containerTick can relabel these buttons as the menu's flags change.
     */
    private Button openButton;
    private Button confirmButton;

    public TradeStallMenuScreen(TradeStallMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = TradeStallMenu.IMAGE_W;
        this.imageHeight = TradeStallMenu.IMAGE_H;
        // Also anchors the bottom button row, which sits 25 px above this label.
        this.inventoryLabelY = 205;
        this.titleLabelX = 8;
    }

    @Override
    protected void init() {
        // The base init computes leftPos and topPos, which every position below is built from.
        super.init();
        int lx = leftPos;
        int ly = topPos;

        // top toolbar: open/close toggle
        openButton = addRenderableWidget(Button.builder(
                        Component.literal(menu.isShopOpen() ? "Open" : "Closed"),
                        b -> send(TradeStallMenu.TOGGLE_OPEN, 0, 0))
                .pos(lx + imageWidth - 50, ly + 4).size(42, 12).build());
        // sales wait for the owner's /tradeconfirm
        confirmButton = addRenderableWidget(Button.builder(
                        Component.literal(menu.isConfirmSales() ? "Confirm ON" : "Confirm OFF"),
                        b -> send(TradeStallMenu.TOGGLE_CONFIRM, 0, 0))
                .pos(lx + imageWidth - 96, ly + 16).size(88, 12).build());
        // take the money out of the stall
        addRenderableWidget(Button.builder(Component.literal("Take $"),
                        b -> send(TradeStallMenu.WITHDRAW, 0, 0))
                .pos(lx + imageWidth - 96, ly + 4).size(42, 12).build());

        // per-spot price editor toggle below each listing slot
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                // Row 1, column 2 gives spot 5; the lambda captures this per-iteration copy.
                int spot = r * 3 + c;
                addRenderableWidget(Button.builder(Component.literal("SET PRICE"), b -> {
                    // Pressing the selected spot's button again closes the editor; the rebuild
                    // adds or drops the editor's buttons.
                    selectedSpot = selectedSpot == spot ? -1 : spot;
                    rebuildWidgets();
                }).pos(lx + TradeStallMenu.SPOT_X[c] - 12, ly + TradeStallMenu.SPOT_Y[r] + TradeStallMenu.SPOT_PRICE_BTN_DY)
                        .size(40, 14).build());
            }
        }

        // sales history + page navigation
        int by = ly + 205 - 25;
        addRenderableWidget(Button.builder(Component.literal("History"),
                        b -> send(TradeStallMenu.OPEN_HISTORY, 0, 0))
                .pos(lx + 8, by).size(56, 16).build());
        // The page step travels in the amount argument (-1 or 1); the selection is cleared and the
        // widgets rebuilt so the editor closes on a page change.
        addRenderableWidget(Button.builder(Component.literal("BACK"),
                        b -> { selectedSpot = -1; send(TradeStallMenu.CHANGE_PAGE, 0, -1); rebuildWidgets(); })
                .pos(lx + imageWidth - 118, by).size(52, 16).build());
        addRenderableWidget(Button.builder(Component.literal("NEXT"),
                        b -> { selectedSpot = -1; send(TradeStallMenu.CHANGE_PAGE, 0, 1); rebuildWidgets(); })
                .pos(lx + imageWidth - 62, by).size(52, 16).build());

        // price editor: − / + per denomination
        if (selectedSpot >= 0) {
            // Eight pixels right of the merchant panel, the same origin renderPriceMenu draws at.
            int px = lx + imageWidth + 8;
            int py = ly;
            for (int d = 0; d < CoinFormat.VALUES.length; d++) {
                long val = CoinFormat.VALUES[d];
                // Row spacing must match renderPriceMenu's 42 + d * 20 so each pair of buttons
                // lines up with its name and count.
                int ry = py + 42 + d * 20;
                // Sends a signed step of one coin of this denomination for the selected spot;
                // selectedSpot is read at click time.
                addRenderableWidget(Button.builder(Component.literal("§c−"),
                                b -> send(TradeStallMenu.SET_PRICE, selectedSpot, -val))
                        .pos(px + 72, ry).size(16, 16).build());
                addRenderableWidget(Button.builder(Component.literal("§a+"),
                                b -> send(TradeStallMenu.SET_PRICE, selectedSpot, val))
                        .pos(px + 110, ry).size(16, 16).build());
            }
            addRenderableWidget(Button.builder(Component.literal("Done"), b -> {
                        selectedSpot = -1;
                        rebuildWidgets();
                    }).pos(px + 8, py + 140).size(120, 16).build());
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // A toggle only reaches the screen through the menu's synced state, so the labels are
        // refreshed every tick rather than in the click handler.
        if (openButton != null) {
            openButton.setMessage(Component.literal(menu.isShopOpen() ? "Open" : "Closed"));
        }
        if (confirmButton != null) {
            confirmButton.setMessage(Component.literal(menu.isConfirmSales() ? "Confirm ON" : "Confirm OFF"));
        }
    }

    /** How many of a denomination a price holds after the higher ones are peeled off. */
    private static long denomCount(long price, int d) {
        // The count is the quotient modulo the ratio to the next denomination, and the last one
        // stays unwrapped; with values 1, 10, 100 and price 1234, d=0 gives 1234 % 10 = 4, d=1
        // gives 123 % 10 = 3 and d=2 gives 12. This relies on each value dividing the next.
        long n = price / CoinFormat.VALUES[d];
        return d == CoinFormat.VALUES.length - 1 ? n : n % (CoinFormat.VALUES[d + 1] / CoinFormat.VALUES[d]);
    }

    private void send(int action, int a, long b) {
        // a is the spot index and b the amount; actions that need neither send zeros.
        PacketDistributor.sendToServer(new MerchantActionPayload(action, a, b));
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float partial) {
        g.fill(0, 0, width, height, 0xC0101010);
        // Called after the dim fill so the panel is painted over it as part of the background.
        renderBg(g, partial, mx, my);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mx, int my) {
        int lx = leftPos;
        int ly = topPos;
        g.fill(lx, ly, lx + imageWidth, ly + imageHeight, 0xFFCBB088);
        TradeUiTheme.drawBorder(g, lx, ly, imageWidth, imageHeight, 0xFF6B4A28);
        // Header band behind the title, the toolbar and the frozen tag.
        g.fill(lx + 1, ly + 1, lx + imageWidth - 1, ly + 28, 0xFFB2935F);

        // boxes behind the listing slots
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                TradeUiTheme.slotBox(g, lx + TradeStallMenu.SPOT_X[c], ly + TradeStallMenu.SPOT_Y[r]);
            }
        }
        // player inventory and hotbar
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                // 18 px slot pitch, the usual inventory grid spacing.
                TradeUiTheme.slotBox(g, lx + TradeStallMenu.INV_X + c * 18, ly + TradeStallMenu.INV_Y + r * 18);
            }
        }
        for (int c = 0; c < 9; c++) {
            TradeUiTheme.slotBox(g, lx + TradeStallMenu.INV_X + c * 18, ly + TradeStallMenu.HOTBAR_Y);
        }

        // price editor beside the merchant view
        if (selectedSpot >= 0) {
            renderPriceMenu(g, lx + imageWidth + 8, ly);
        }
    }

    private void renderPriceMenu(GuiGraphics g, int px, int py) {
        int w = 136;
        int h = 160;
        g.fill(px, py, px + w, py + h, 0xFFCBB088);
        TradeUiTheme.drawBorder(g, px, py, w, h, 0xFF6B4A28);
        g.fill(px + 1, py + 1, px + w - 1, py + 16, 0xFFB2935F);
        g.drawString(font, "SET PRICE MENU", px + 8, py + 5, 0xFF3A2A16, false);
        // The price is read from the menu each frame, so a click's effect shows once the server's
        // update reaches the menu.
        long price = menu.priceOf(selectedSpot);
        // NAMES and VALUES are read with the same index, so they must be the same length.
        for (int d = 0; d < CoinFormat.NAMES.length; d++) {
            int ry = py + 42 + d * 20;
            g.drawString(font, CoinFormat.NAMES[d], px + 8, ry + 4, 0xFF3A2A16, false);
            String n = String.valueOf(denomCount(price, d));
            // 99 is midway between the − button's right edge (72 + 16 = 88) and the + button at
            // 110, so the count centres between them.
            g.drawString(font, n, px + 99 - font.width(n) / 2, ry + 4, 0xFF222222, false);
        }
        g.drawString(font, "Total: " + CoinFormat.text(price), px + 8, py + 126, 0xFF6E573A, false);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        // Coordinates here are relative to the panel's top-left; the § code sets the colour and
        // overrides the colour argument.
        g.drawString(font, "§6" + title.getString(), titleLabelX, 6, 0xFF3A2A16, false);
        g.drawString(font, "Merchant View", titleLabelX, 17, 0xFF6E573A, false);
        if (menu.isFrozen()) {
            // §c renders red whatever the white argument says.
            g.drawString(font, "§c[FROZEN]", 90, 17, 0xFFFFFFFF, false);
        }
        String pageText = "Page " + (menu.getPage() + 1) + "/" + menu.getPages();
        // centred in the gap between the History and BACK buttons
        int gapStart = 64;
        int gapEnd = imageWidth - 118;
        // 64 is History's right edge (8 + 56) and gapEnd is BACK's left edge; half the leftover
        // width offsets the text.
        int pageX = gapStart + (gapEnd - gapStart - font.width(pageText)) / 2;
        g.drawString(font, pageText, pageX, 184, 0xFF6E573A, false);
        g.drawString(font, "Inventory", 17, inventoryLabelY, 0xFF6E573A, false);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        super.render(g, mx, my, partial);
        // Tooltips go last so they draw over slots and widgets.
        renderTooltip(g, mx, my);
    }
}
