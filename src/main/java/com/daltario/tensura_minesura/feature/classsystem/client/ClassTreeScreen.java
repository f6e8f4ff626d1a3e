/*
 * Draws a class-tree screen from a fixed ten-node template. Each frame paints a gradient, a tiled
 * texture and an edge vignette, then the connecting lines, the node icons and a hover tooltip, and
 * finally the class name and tagline. Node positions are stored as fractions of a canvas rectangle
 * that init recomputes from the screen size. px and py turn those fractions into pixels for both
 * drawing and click testing. The only mutable state is a set of toggled node indices: mouseClicked
 * flips entries in it, and renderTree reads it to pick textures and line colours.
 */
package com.daltario.tensura_minesura.feature.classsystem.client;

import com.daltario.tensura_minesura.feature.classsystem.ClassDefinition;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Visual mockup of the class tree. Not wired to anything: it renders the layout,
 * background tiles and node textures, but never sends packets or touches
 * real progression data. Clicking a node only toggles a purely local flag in this session.
 */
@OnlyIn(Dist.CLIENT)
public class ClassTreeScreen extends Screen {

    private static final int C_BG_TOP = 0xFF07070E;
    private static final int C_BG_BOTTOM = 0xFF161226;

    /**
     * Each connection is drawn twice, first a 4-pixel outer stroke and then a 2-pixel core over
     * it. The active pair replaces the normal pair only when both ends of the connection are
     * toggled.
     */
    private static final int C_LINE_OUTER = 0xFF1A1730;
    private static final int C_LINE_CORE = 0xFF4A4670;
    private static final int C_LINE_ACTIVE_OUTER = 0xFF553300;
    private static final int C_LINE_ACTIVE_CORE = 0xFFE8C25A;

    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/gui/class_tree/background.png");
    private static final ResourceLocation NODE_LOCKED = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/gui/class_tree/node_locked.png");
    private static final ResourceLocation NODE_UNLOCKED = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/gui/class_tree/node_unlocked.png");
    /**
     * The larger 64-pixel variants are used for the node whose parent is -1; the other nodes use
     * the 48-pixel textures.
     */
    private static final ResourceLocation KEYSTONE_LOCKED = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/gui/class_tree/node_keystone.png");
    private static final ResourceLocation KEYSTONE_UNLOCKED = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/gui/class_tree/node_keystone_unlocked.png");
    /**
     * Width and height in pixels of one background tile; the screen is covered by a grid of these,
     * cropped at the right and bottom edges.
     */
    private static final int BG_TILE = 512;

    private static final int NODE_SIZE = 48;
    private static final int KEYSTONE_SIZE = 64;

    /**
     * rx and ry are fractions of the canvas width and height, where 0 is left/top and 1 is
     * right/bottom. parent is an index into TEMPLATE, or -1 for the root, which gets no incoming
     * line and is drawn at keystone size.
     */
    private record MockNode(String label, float rx, float ry, int parent) {}

    /**
     * List indices are the node identities used by parent, locallyToggled and hoveredIndex, so
     * reordering entries changes which nodes connect. Every parent value other than -1 must be a
     * valid index into this list.
     */
    private static final List<MockNode> TEMPLATE = List.of(
            new MockNode("Origin", 0.50f, 0.88f, -1),
            new MockNode("Path A1", 0.35f, 0.70f, 0),
            new MockNode("Path B1", 0.65f, 0.70f, 0),
            new MockNode("Path A2", 0.22f, 0.52f, 1),
            new MockNode("Path A2b", 0.42f, 0.52f, 1),
            new MockNode("Path B2", 0.65f, 0.52f, 2),
            new MockNode("Capstone A", 0.22f, 0.32f, 3),
            new MockNode("Capstone A2", 0.42f, 0.32f, 4),
            new MockNode("Capstone B", 0.65f, 0.32f, 5),
            new MockNode("Keystone", 0.50f, 0.12f, 6)
    );

    private final ClassDefinition ownClass = ClassDefinition.BERSERKER;
    /**
     * Holds the indices of nodes clicked an odd number of times; it starts empty for each new
     * screen instance and is never saved.
     */
    private final Set<Integer> locallyToggled = new HashSet<>();

    private int canvasX;
    private int canvasY;
    private int canvasW;
    private int canvasH;

    public ClassTreeScreen() {
        super(Component.literal("Class Tree"));
    }

    @Override
    protected void init() {
        // init runs when the screen opens and again on resize, so the canvas follows the current
        // size. It leaves 30 px margins at left and right, 40 px at the top for the header and 24
        // px at the bottom. For a 480x270 screen the canvas is 420x206, starting at (30, 40).
        this.canvasX = 30;
        this.canvasY = 40;
        this.canvasW = this.width - 60;
        this.canvasH = this.height - 64;
    }

    @Override
    public void renderBackground(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // overriding this suppresses the vanilla blur/dirt background entirely
    }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        gfx.fillGradient(0, 0, this.width, this.height, C_BG_TOP, C_BG_BOTTOM);
        renderTiledBackground(gfx);
        renderVignette(gfx);

        renderTree(gfx, mouseX, mouseY);

        gfx.drawCenteredString(this.font, "§6§l" + ownClass.displayName, this.width / 2, 10, ownClass.color);
        gfx.drawCenteredString(this.font, "§7" + ownClass.tagline, this.width / 2, 22, 0xAAAAAA);

        // super.render draws the registered widgets on top of the tree; the empty renderBackground
        // override keeps it from painting a background over everything drawn above.
        super.render(gfx, mouseX, mouseY, partialTick);
    }

    private void renderTiledBackground(GuiGraphics gfx) {
        for (int y = 0; y < this.height; y += BG_TILE) {
            for (int x = 0; x < this.width; x += BG_TILE) {
                // The last tile in a row or column is cropped: with a width of 1000, tiles start
                // at x 0 (512 wide) and at x 512 (488 wide).
                int w = Math.min(BG_TILE, this.width - x);
                int h = Math.min(BG_TILE, this.height - y);
                gfx.blit(BACKGROUND, x, y, 0, 0, w, h);
            }
        }
        gfx.fill(0, 0, this.width, this.height, 0x60000000);
    }

    private void renderVignette(GuiGraphics gfx) {
        int band = 60;
        for (int i = 0; i < band; i++) {
            // Opacity fades linearly from 90 at the outermost row (i = 0) to 45 at i = 30 and 1 at
            // i = 59. Each row is drawn at the top edge and mirrored at the bottom edge.
            int alpha = (int) (90 * (1.0 - ((double) i / band)));
            int c = alpha << 24;
            gfx.fill(0, i, this.width, i + 1, c);
            gfx.fill(0, this.height - i - 1, this.width, this.height - i, c);
        }
    }

    private void renderTree(GuiGraphics gfx, int mouseX, int mouseY) {
        // connections first, with a dark outer "glow halo" and a brighter thin core line
        for (int i = 0; i < TEMPLATE.size(); i++) {
            MockNode node = TEMPLATE.get(i);
            if (node.parent() < 0) continue;
            MockNode parent = TEMPLATE.get(node.parent());

            // A line is highlighted only when both the node and its parent are toggled. Lines are
            // drawn before any node, so the icons cover their ends.
            boolean active = locallyToggled.contains(i) && locallyToggled.contains(node.parent());
            int px0 = px(parent.rx()), py0 = py(parent.ry());
            int px1 = px(node.rx()), py1 = py(node.ry());

            drawLine(gfx, px0, py0, px1, py1, active ? C_LINE_ACTIVE_OUTER : C_LINE_OUTER, 4);
            drawLine(gfx, px0, py0, px1, py1, active ? C_LINE_ACTIVE_CORE : C_LINE_CORE, 2);
        }

        // nodes — textured, no per-node name label, just a local-only toggle on click
        int hoveredIndex = -1;
        for (int i = 0; i < TEMPLATE.size(); i++) {
            MockNode node = TEMPLATE.get(i);
            int nx = px(node.rx());
            int ny = py(node.ry());
            boolean isKeystone = node.parent() < 0;
            int size = isKeystone ? KEYSTONE_SIZE : NODE_SIZE;
            int half = size / 2;

            // The hit area is the node's square icon, the same test mouseClicked uses; where
            // squares overlap, the later node in the list gets the tooltip.
            boolean hovered = Math.abs(mouseX - nx) <= half && Math.abs(mouseY - ny) <= half;
            if (hovered) hoveredIndex = i;

            boolean unlocked = locallyToggled.contains(i);
            ResourceLocation texture = isKeystone
                    ? (unlocked ? KEYSTONE_UNLOCKED : KEYSTONE_LOCKED)
                    : (unlocked ? NODE_UNLOCKED : NODE_LOCKED);

            if (hovered) {
                int glowR = half + 4;
                // Keeps the class colour's RGB and replaces its alpha with 0x30, giving a
                // translucent square 4 px wider than the icon on each side.
                gfx.fill(nx - glowR, ny - glowR, nx + glowR, ny + glowR, 0x30000000 | (ownClass.color & 0xFFFFFF));
            }

            gfx.blit(texture, nx - half, ny - half, 0, 0, size, size);
        }

        if (hoveredIndex >= 0) {
            MockNode node = TEMPLATE.get(hoveredIndex);
            gfx.renderTooltip(this.font, Component.literal(node.label()
                    + (locallyToggled.contains(hoveredIndex) ? " §a(unlocked)" : " §7(locked)")), mouseX, mouseY);
        }
    }

    private void drawLine(GuiGraphics gfx, int x0, int y0, int x1, int y1, int color, int thickness) {
        // Stamps a thickness-sized square at max(|dx|, |dy|) + 1 evenly spaced points, so the line
        // has no gaps along its longer axis. From (0,0) to (10,4) that makes 11 squares, with y
        // rounded from 0 up to 4. A zero-length line becomes one square, which also avoids the
        // division by zero below.
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        int half = thickness / 2;
        if (steps == 0) {
            gfx.fill(x0 - half, y0 - half, x0 + half, y0 + half, color);
            return;
        }
        for (int s = 0; s <= steps; s++) {
            float t = (float) s / steps;
            int x = Math.round(x0 + (x1 - x0) * t);
            int y = Math.round(y0 + (y1 - y0) * t);
            gfx.fill(x - half, y - half, x + half, y + half, color);
        }
    }

    private int px(float rx) {
        // With canvasX 30 and canvasW 420, rx 0.5 gives 30 + 210 = 240.
        return canvasX + Math.round(rx * canvasW);
    }

    private int py(float ry) {
        return canvasY + Math.round(ry * canvasH);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (int i = 0; i < TEMPLATE.size(); i++) {
            MockNode node = TEMPLATE.get(i);
            int nx = px(node.rx());
            int ny = py(node.ry());
            int half = (node.parent() < 0 ? KEYSTONE_SIZE : NODE_SIZE) / 2;
            // Scans in list order and toggles only the first node whose square contains the click,
            // returning true to consume it. A click outside every node falls through to the
            // default handling.
            if (Math.abs(mouseX - nx) <= half && Math.abs(mouseY - ny) <= half) {
                if (locallyToggled.contains(i)) {
                    locallyToggled.remove(i);
                } else {
                    locallyToggled.add(i);
                }
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while this screen is open in single player.
        return false;
    }
}
