// Stand-in for Tensura Reincarnated's ScrollBar: only what Tensura Minesura calls.
package io.github.manasmods.tensura.client.screen.widgets;

import java.util.function.IntSupplier;
import net.minecraft.client.gui.GuiGraphics;

/**
 * A vertical scroll bar (WIDTH wide, height tall at x, y) over a list of which visibleRows rows show at once;
 * it keeps the index of the first row shown.
 */
public class ScrollBar {
    private static final int WIDTH = 12;

    private final int x;
    private final int y;
    private final int height;
    private final int visibleRows;
    private final IntSupplier listSize;
    private int startIndex;
    private boolean scrolling;

    public ScrollBar(int x, int y, int height, int visibleRows, IntSupplier listSize) {
        this.x = x;
        this.y = y;
        this.height = height;
        this.visibleRows = visibleRows;
        this.listSize = listSize;
    }

    private int maxStart() {
        return Math.max(0, listSize.getAsInt() - visibleRows);
    }

    public int getListStartIndex() {
        startIndex = Math.min(startIndex, maxStart());
        return startIndex;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    /** A click on the bar starts scrolling and moves the list to that point. */
    public boolean clickedScrollBar(double mouseX, double mouseY) {
        if (maxStart() == 0 || mouseX < x || mouseX >= x + WIDTH || mouseY < y || mouseY >= y + height) return false;
        scrolling = true;
        return draggedScrollBar(mouseY);
    }

    /** While scrolling, the list follows the mouse height along the bar. */
    public boolean draggedScrollBar(double mouseY) {
        if (!scrolling) return false;
        double along = Math.max(0.0, Math.min(1.0, (mouseY - y) / Math.max(1, height)));
        startIndex = (int) Math.round(along * maxStart());
        return true;
    }

    /** The wheel moves the list one row (up for positive delta). */
    public boolean scrolledScrollBar(double delta) {
        if (maxStart() == 0 || delta == 0) return false;
        startIndex = Math.max(0, Math.min(maxStart(), getListStartIndex() - (int) Math.signum(delta)));
        return true;
    }

    /** Drawing: nothing in this host. */
    public void renderScrollBar(GuiGraphics graphics, int mouseX, int mouseY) {
    }
}
