// Stand-in for Tensura Reincarnated's ScreenHelper: only what Tensura Minesura calls.
package io.github.manasmods.tensura.util.client;

import io.github.manasmods.tensura.client.screen.widgets.SimpleButton;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

/** Tensura's menu tabs. Tensura's own screens are not part of the stand-in: no tabs, nothing opens. */
public final class ScreenHelper {
    private ScreenHelper() {
    }

    /** Tab buttons to Tensura's screens (none here). */
    public static List<SimpleButton> getMenuTabs(int selected, int guiLeft, int guiTop) {
        return new ArrayList<>();
    }

    /** Opens Tensura's screen number index (none exist here). */
    public static void openScreen(int index) {
    }

    public static void renderTabIcon(GuiGraphics graphics, Screen screen, int index, int guiLeft, int guiTop, int mouseX, int mouseY) {
    }
}
