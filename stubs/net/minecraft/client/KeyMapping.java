// Stand-in for Minecraft's KeyMapping: only what Tensura Minesura calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/** A named key binding: keeps its key, whether it is held and the presses not consumed yet. */
public class KeyMapping {
    private final String name;
    private final String category;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean isDown() {
        return isDown;
    }

    /** Presses (true) or releases (false) the key; a press counts as one click. */
    public void setDown(boolean down) {
        if (down && !isDown) clickCount++;
        isDown = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
