/*
 * Draws the divine forge container screen with plain fills: a 300 by 230 panel holding a crystal
 * slot column, a centre text column, the forge-item slot and a vertical mag bar, all above the
 * player inventory. renderBg paints the frame in screen coordinates and also recomputes whether
 * the forge button is usable. renderLabels writes text in panel-relative coordinates, and render
 * adds a tooltip explaining why the button is disabled. The button needs an item in the forge
 * slot, fewer than three effects on it and at least 1000 stored mag, the same limits
 * ForgeServerHandler checks. Pressing it sends a start payload and switches to the rhythm screen.
 */
package com.daltario.tensura_minesura.ability.skill.unique.divinforge.client;

import com.daltario.tensura_minesura.ability.skill.unique.divinforge.DivinForgeMenu;
import com.daltario.tensura_minesura.ability.skill.unique.divinforge.ForgeEffect;
import com.daltario.tensura_minesura.ability.skill.unique.divinforge.ForgeEffectApplier;
import com.daltario.tensura_minesura.ability.skill.unique.divinforge.network.DivinForgeStartPayload;
import com.daltario.tensura_minesura.client.ui.ScaledContainerScreen;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

@OnlyIn(Dist.CLIENT)
public class DivinForgeScreen extends ScaledContainerScreen<DivinForgeMenu> {

    // ── Colour palette ────────────────────────────────────────────────────────
    private static final int C_BG      = 0xFF110403;
    private static final int C_PANEL   = 0xFF0A0101;
    private static final int C_BORDER  = 0xFFBB3300;
    private static final int C_SEP     = 0xFF661100;
    private static final int C_FIRE    = 0xFFFF6600;
    private static final int C_EMBER   = 0xFFFF4400;
    private static final int C_WHITE   = 0xFFFFEECC;
    private static final int C_GRAY    = 0xFFCC9966;
    private static final int C_GOLD    = 0xFFFFAA00;
    private static final int C_RED_ERR = 0xFFFF3322;
    private static final int C_GREEN   = 0xFF55FF55;
    private static final int C_PURPLE  = 0xFFCC44FF;

    // ── Mag bar layout (relative to leftPos/topPos) ───────────────────────────
    private static final int BAR_X = 265;
    /**
     * renderBg adds leftPos/topPos to this bar geometry, while renderLabels uses BAR_X directly as
     * a panel-relative x.
     */
    private static final int BAR_Y = 22;
    private static final int BAR_W = 14;
    private static final int BAR_H = 98;

    /**
     * Built in init and read each frame; its active flag drives both whether clicks work and
     * whether the disabled-reason tooltip shows.
     */
    private Button forgeBtn;

    public DivinForgeScreen(DivinForgeMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        // init and both drawing passes read this size for all layout.
        this.imageWidth  = 300;
        this.imageHeight = 230;
    }

    @Override
    protected void init() {
        super.init();
        // This is the panel's centre x; the 100-wide button extends 50 pixels to each side of it.
        int cx = leftPos + imageWidth / 2;
        // A built button starts active; renderBg sets its real state on each frame it draws.
        forgeBtn = Button.builder(Component.literal("§6⚒ FORGE"), b -> openRhythmGame())
                .pos(cx - 50, topPos + 108)
                .size(100, 18)
                .build();
        addRenderableWidget(forgeBtn);
    }

    // ── renderBg ──────────────────────────────────────────────────────────────

    protected void renderBg(GuiGraphics gfx, float partialTick, int mx, int my) {
        int px = leftPos, py = topPos;

        // Main panel + border
        gfx.fill(px, py, px + imageWidth, py + imageHeight, C_BG);
        // The 1-pixel border is drawn inside the panel edge, so the title strip and separators
        // start one pixel in.
        drawBorder(gfx, px, py, imageWidth, imageHeight, C_BORDER);

        // Title strip
        gfx.fill(px + 1, py + 1, px + imageWidth - 1, py + 14, 0xFF1A0300);
        gfx.fill(px + 1, py + 14, px + imageWidth - 1, py + 15, C_SEP);

        // Vertical separators
        gfx.fill(px + 46, py + 15, px + 47, py + 137, C_SEP);   // left | center
        // The lines at x 46 and 180 split the upper area into crystal, centre and forge columns,
        // down to y 137 just above the inventory separator.
        gfx.fill(px + 180, py + 15, px + 181, py + 137, C_SEP);  // center | right

        // ── Crystal slot ──────────────────────────────────────────────────────
        int csx = px + DivinForgeMenu.CRYSTAL_SLOT_X - 1, csy = py + DivinForgeMenu.CRYSTAL_SLOT_Y - 1;
        gfx.fill(csx, csy, csx + 18, csy + 18, 0xFF1A0800);
        drawBorder(gfx, csx, csy, 18, 18, 0xFFCC4400);

        // ── Forge-item slot (animated gold glow) ──────────────────────────────
        int fsx = px + DivinForgeMenu.FORGE_SLOT_X - 1, fsy = py + DivinForgeMenu.FORGE_SLOT_Y - 1;
        gfx.fill(fsx, fsy, fsx + 18, fsy + 18, 0xFF1A0800);
        // Millisecond time divided into 400 ms steps flips the border between two golds every 400
        // ms.
        long t = System.currentTimeMillis() / 400L;
        int goldBorder = (t % 2 == 0) ? C_GOLD : 0xFFCC8800;
        drawBorder(gfx, fsx, fsy, 18, 18, goldBorder);
        // The mask keeps the colour's RGB but turns alpha 0xFF into 0x55, giving a faint outer
        // ring one pixel wider on every side.
        drawBorder(gfx, fsx - 1, fsy - 1, 20, 20, (goldBorder & 0x55FFFFFF));

        // ── Mag bar ───────────────────────────────────────────────────────────
        int bx = px + BAR_X, by = py + BAR_Y;
        gfx.fill(bx, by, bx + BAR_W, by + BAR_H, 0xFF1A0300);
        drawBorder(gfx, bx, by, BAR_W, BAR_H, C_SEP);

        int stored = menu.getStoredMag();
        if (stored > 0) {
            // The bar is full at 100,000 mag and clamps above that. At 25,000, fill is 0.25, fillH
            // is (int)(98 × 0.25) = 24, and the colour is the 0xFFAA00CC step because 25,000 ≥
            // 20,000. Math.max keeps a 1-pixel sliver for small amounts such as 500, where 98 ×
            // 0.005 truncates to 0.
            float fill = Math.min(1f, stored / 100_000f);
            int fillH = Math.max(1, (int)(BAR_H * fill));
            // Colour steps up with the stored energy, ending in gold
            int barColor = stored >= 50_000 ? C_GOLD
                    : stored >= 20_000 ? 0xFFAA00CC
                    : stored >= 5_000  ? 0xFFCC2200
                    : C_EMBER;
            // The fill grows upward from the bottom and stops one pixel short of the bar's bottom
            // edge, leaving the border row visible.
            gfx.fill(bx + 1, by + BAR_H - fillH, bx + BAR_W - 1, by + BAR_H - 1, barColor);
            // Animated top sheen
            long ft = System.currentTimeMillis() / 280L;
            int sheen = (ft % 2 == 0) ? C_FIRE : C_EMBER;
            gfx.fill(bx + 1, by + BAR_H - fillH, bx + BAR_W - 1, by + BAR_H - fillH + 1, sheen);
        }

        // ── Separator: content | inventory ───────────────────────────────────
        gfx.fill(px + 4, py + 138, px + imageWidth - 4, py + 139, C_SEP);
        // Starting one row below the separator at y 138, a darker panel fills down to 3 pixels
        // above the bottom as the inventory backdrop.
        gfx.fill(px + 4, py + 140, px + imageWidth - 4, py + imageHeight - 3, C_PANEL);

        // ── Player inventory slots ────────────────────────────────────────────
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int sx = px + DivinForgeMenu.INV_X + col * 18 - 1, sy = py + DivinForgeMenu.INV_Y + row * 18 - 1;
                gfx.fill(sx, sy, sx + 18, sy + 18, 0xFF1A0600);
                drawBorder(gfx, sx, sy, 18, 18, 0xFF441100);
            }
        }
        for (int col = 0; col < 9; col++) {
            int sx = px + DivinForgeMenu.INV_X + col * 18 - 1, sy = py + DivinForgeMenu.HOTBAR_Y - 1;
            gfx.fill(sx, sy, sx + 18, sy + 18, 0xFF220800);
            drawBorder(gfx, sx, sy, 18, 18, 0xFF662200);
        }

        // ── Button state ──────────────────────────────────────────────────────
        ItemStack forgeItem = menu.getForgeSlotItem();
        boolean validItem = !forgeItem.isEmpty();
        List<ForgeEffect> currentEffects = validItem
                ? ForgeEffectApplier.getEffects(forgeItem) : java.util.List.of();
        forgeBtn.active = validItem
                && currentEffects.size() < 3
                && stored >= 1000;
    }

    // ── renderLabels ──────────────────────────────────────────────────────────

    protected void renderLabels(GuiGraphics gfx, int mx, int my) {
        // Title
        gfx.drawCenteredString(font, "§6⚒ DIVINE FORGE ⚒", imageWidth / 2, 4, C_FIRE);

        // Crystal label
        int cx = 18 + 8;
        // These coordinates are relative to the panel's top-left, unlike renderBg, which adds
        // leftPos and topPos itself.
        gfx.drawCenteredString(font, "§7Crystal", cx, 37, C_GRAY);
        gfx.drawCenteredString(font, "§7▼ melt", cx, 71, C_GRAY);

        // Center panel
        int tx = 52;
        int stored = menu.getStoredMag();
        gfx.drawString(font, "§7Energy:", tx, 18, C_GRAY, false);
        // The raw stored value is shown against the fixed 100000 at which the bar is full.
        gfx.drawString(font, "§f" + stored + " §7/ §f100000", tx, 27, C_WHITE, false);

        gfx.drawString(font, "§7Crystals:", tx, 43, C_GRAY, false);
        gfx.drawString(font, "§bLow   §f+  10 §7mag", tx, 53, C_WHITE, false);
        gfx.drawString(font, "§5Med   §f+  50 §7mag", tx, 63, C_WHITE, false);
        gfx.drawString(font, "§6High  §f+ 100 §7mag", tx, 73, C_WHITE, false);

        // The stated cost matches the 1000 mag the server deducts per successful forge.
        gfx.drawString(font, "§7Cost: §f1 000 mag", tx, 89, C_GRAY, false);

        // Forge slot label
        int fx = 218;
        gfx.drawCenteredString(font, "§e⚒ Forge Item", fx, 37, C_GOLD);

        ItemStack forgeItem = menu.getForgeSlotItem();
        boolean validItem = !forgeItem.isEmpty();
        if (validItem) {
            String name = forgeItem.getHoverName().getString();
            // Names longer than 12 characters are cut to 10 plus "..", so 12 characters still
            // show; "Netherite Sword" becomes "Netherite ..".
            if (name.length() > 12) name = name.substring(0, 10) + "..";
            gfx.drawCenteredString(font, "§f" + name, fx, 70, C_WHITE);

            List<ForgeEffect> fxList = ForgeEffectApplier.getEffects(forgeItem);
            gfx.drawCenteredString(font, "§7Effects: §f" + fxList.size() + "§7/3", fx, 81, C_GRAY);
            // The "Full" status is checked before mag, so an item with three effects shows Full
            // even when mag is also short.
            if (fxList.size() >= 3) {
                gfx.drawCenteredString(font, "§c✗ Full", fx, 92, C_RED_ERR);
            } else if (stored < 1000) {
                gfx.drawCenteredString(font, "§cNeed mag", fx, 92, C_RED_ERR);
            } else {
                gfx.drawCenteredString(font, "§a✓ Ready!", fx, 92, C_GREEN);
            }
        } else {
            // With the slot empty, a two-line prompt points up toward the forge slot.
            gfx.drawCenteredString(font, "§7Place item", fx, 72, C_GRAY);
            gfx.drawCenteredString(font, "§7here ↑", fx, 83, C_GRAY);
        }

        // Energy bar label
        gfx.drawString(font, "§7Mag", BAR_X, 15, C_GRAY, false);

        // Inventory label
        gfx.drawString(font, "§7Inventory", 8, 141, C_GRAY, false);
    }

    // ── render override — draw tooltip for disabled button ────────────────────

    @Override
    public void render(GuiGraphics gfx, int mx, int my, float partialTick) {
        // The tooltip is drawn after super.render so it sits above the slots and widgets.
        super.render(gfx, mx, my, partialTick);

        // Manual tooltip when hovering a disabled button
        if (!forgeBtn.active
                && mx >= forgeBtn.getX() && mx < forgeBtn.getX() + forgeBtn.getWidth()
                && my >= forgeBtn.getY() && my < forgeBtn.getY() + forgeBtn.getHeight()) {

            int stored = menu.getStoredMag();
            ItemStack forgeItem = menu.getForgeSlotItem();
            boolean validItem = !forgeItem.isEmpty();
            List<ForgeEffect> fx = validItem
                    ? ForgeEffectApplier.getEffects(forgeItem) : java.util.List.of();

            String reason;
            // Reasons are tested in the same order as the status text under the slot; the last
            // branch covers an inactive button whose other conditions all hold.
            if (!validItem)
                reason = "§cPlace an item in the forge slot";
            else if (fx.size() >= 3)
                reason = "§cThis item already has 3 effects (maximum)";
            else if (stored < 1000)
                reason = "§cNeed at least 1 000 magicule energy";
            else
                reason = "§cCannot forge";

            gfx.renderTooltip(font, Component.literal(reason), mx, my);
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private void openRhythmGame() {
        // Tells the server to start forging, then replaces this screen with the rhythm game,
        // passing the mag value the menu currently holds.
        PacketDistributor.sendToServer(new DivinForgeStartPayload());
        this.minecraft.setScreen(new ForgeRhythmScreen(menu.getStoredMag()));
    }

    /**
     * Draws a 1-pixel outline inside the w × h box as four fills: top, bottom, left and right.
     * Each corner pixel is covered by two of them.
     */
    private static void drawBorder(GuiGraphics gfx, int x, int y, int w, int h, int color) {
        gfx.fill(x, y, x + w, y + 1, color);
        gfx.fill(x, y + h - 1, x + w, y + h, color);
        gfx.fill(x, y, x + 1, y + h, color);
        gfx.fill(x + w - 1, y, x + w, y + h, color);
    }
}
