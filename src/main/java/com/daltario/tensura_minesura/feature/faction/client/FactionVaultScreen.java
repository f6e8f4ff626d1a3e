/*
 * Draws the faction vault container in its own style: a framed panel, a row of five tab buttons,
 * an underline marking the menu's active tab, and grids behind the vault and player slots. A tab
 * click sends the tab index to the server as a container button click. The menu reports how many
 * tabs are unlocked, and before each frame refreshTabs enables that many leading buttons and
 * labels the rest as locked, doing the work only when the count changes.
 */
package com.daltario.tensura_minesura.feature.faction.client;

import com.daltario.tensura_minesura.client.ui.ScaledContainerScreen;
import com.daltario.tensura_minesura.feature.faction.menu.FactionVaultMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Vault screen with tab buttons + a small title bar. Tab clicks go back to
 * the server via {@code handleInventoryButtonClick(tab)}.
 */
@OnlyIn(Dist.CLIENT)
public class FactionVaultScreen extends ScaledContainerScreen<FactionVaultMenu> {

    private static final int TABS = 5;
    private static final int CELL = 18;

    public FactionVaultScreen(FactionVaultMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Set in the constructor so they are in place before init lays out the panel and tab
        // widths.
        this.imageWidth = 180;
        this.inventoryLabelY = 186;
        this.imageHeight = 280;
    }

    private final Button[] tabButtons = new Button[TABS];
    private int lastUnlocked = -1;

    @Override
    protected void init() {
        super.init();
        // (180 − 16) / 5 = 32 in integer division, so the buttons are 30 wide with a 2-unit gap,
        // starting 8 in from the left edge.
        int tabW = (this.imageWidth - 16) / TABS;
        for (int i = 0; i < TABS; i++) {
            int tab = i;
            Button b = Button.builder(Component.literal("Tab " + (i + 1)),
                            btn -> this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, tab))
                    .bounds(this.leftPos + 8 + i * tabW, this.topPos + 8, tabW - 2, 16)
                    .build();
            tabButtons[i] = b;
            this.addRenderableWidget(b);
        }
        // The buttons were just recreated with default labels, so the cache is reset to force
        // refreshTabs to restyle them on the next frame.
        lastUnlocked = -1;
    }

    private void refreshTabs() {
        int unlocked = this.menu.getUnlockedTabs();
        // The buttons are restyled only when the unlocked count differs from the last one applied.
        if (unlocked == lastUnlocked) return;
        lastUnlocked = unlocked;
        for (int i = 0; i < TABS; i++) {
            tabButtons[i].active = i < unlocked;
            tabButtons[i].setMessage(Component.literal(i < unlocked ? "Tab " + (i + 1) : "§8Locked"));
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mx, int my) {
        int x = this.leftPos, y = this.topPos;

        g.fill(x, y, x + this.imageWidth, y + this.imageHeight, 0xFF1F2733);
        FactionUiTheme.drawBorder(g, x, y, this.imageWidth, this.imageHeight, 0xFFC9A227);

        // Title bar
        g.fill(x + 1, y + 1, x + this.imageWidth - 1, y + 40, 0xFF141A24);
        // Tab underline under the active tab
        int active = this.menu.getActiveTab();
        int tabW = (this.imageWidth - 16) / TABS;
        for (int i = 0; i < TABS; i++) {
            int tx = x + 8 + i * tabW;
            int ty = y + 8;
            // The active tab's underline uses a separate colour from the others, one unit below
            // its button.
            int col = (i == active) ? 0xFF3A4A5E : 0xFFA9B4C0;
            g.fill(tx, ty + 17, tx + tabW - 2, ty + 18, col);
        }

        // Vault chest grid: 6 rows × 9 cols
        drawSlotGrid(g, x + 9, y + 40 + 24, 6, 9);
        // Player inventory grid: 3 rows × 9
        drawSlotGrid(g, x + 9, y + 40 + 158, 3, 9);
        // Hotbar row: 1 × 9
        drawSlotGrid(g, x + 9, y + 40 + 158 + 54 + 4, 1, 9);
    }

    /**
     * The vault grid starts at y + 64 and runs 6 × 18 = 108 down to y + 172. The inventory starts
     * at y + 198 and ends at y + 252, and the hotbar starts at y + 256 and ends at y + 274, inside
     * the 280-high panel.
     */
    private void drawSlotGrid(GuiGraphics g, int x0, int y0, int rows, int cols) {
        // A gold block is filled first and each 18-unit cell is inset by 1, leaving 16-unit cells
        // with 2-unit gold lines between them.
        g.fill(x0 - 1, y0 - 1, x0 + cols * CELL + 1, y0 + rows * CELL + 1, 0xFFC9A227);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                g.fill(x0 + c * CELL + 1, y0 + r * CELL + 1,
                        x0 + c * CELL + CELL - 1, y0 + r * CELL + CELL - 1, 0xFF262F3D);
            }
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        // Runs before drawing so button states match the menu's current unlocked count this frame.
        refreshTabs();
        super.render(g, mx, my, partial);
        // Drawn after everything else so item tooltips appear on top.
        this.renderTooltip(g, mx, my);
    }

    /**
     * Label coordinates are relative to the panel; only the inventory label is drawn, since the
     * title bar replaces the default title.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        // Keep the inventory label, drop the default title (we draw our own bar).
        g.drawString(this.font, this.playerInventoryTitle, 8, this.inventoryLabelY, 0xFFA9B4C0, false);
    }
}
