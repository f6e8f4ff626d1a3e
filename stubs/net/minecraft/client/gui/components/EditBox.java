// Stand-in for Minecraft's EditBox: only what Tensura Minesura calls.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A one-line text field: keeps its value (cursor always at the end), maximum length, filter,
 * responder and hint. Typing needs focus (click it first).
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = Objects::nonNull;
    private Consumer<String> responder;
    private Component hint;
    private boolean bordered = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /** Replaces the text if the filter accepts it (cut to the maximum length); tells the responder. */
    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        onValueChange(value);
    }

    /** Inserts text at the cursor (the end), cut to the room left, if the filter accepts the result. */
    public void insertText(String text) {
        int room = maxLength - value.length();
        if (room <= 0) return;
        String add = text.length() > room ? text.substring(0, room) : text;
        String result = value + add;
        if (!filter.test(result)) return;
        value = result;
        onValueChange(value);
    }

    /** Removes up to n characters before the cursor. */
    public void deleteChars(int n) {
        if (value.isEmpty() || n <= 0) return;
        String result = value.substring(0, Math.max(0, value.length() - n));
        if (!filter.test(result)) return;
        value = result;
        onValueChange(value);
    }

    private void onValueChange(String text) {
        if (responder != null) responder.accept(text);
    }

    public void setMaxLength(int length) {
        this.maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public boolean canConsumeInput() {
        return visible && isFocused();
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) return false;
        if (codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        if (keyCode == 259) {
            deleteChars(1);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        setFocused(true);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int textX = bordered ? getX() + 4 : getX();
        int textY = bordered ? getY() + (height - 8) / 2 : getY();
        if (!value.isEmpty()) {
            graphics.drawString(font, value, textX, textY, 0xE0E0E0);
        } else if (hint != null && !isFocused()) {
            graphics.drawString(font, hint, textX, textY, 0x707070);
        }
    }
}
