// Stand-in for Tensura Reincarnated's ExpandedEditBox: only what Tensura Minesura calls.
package io.github.manasmods.tensura.client.screen.widgets;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/** An edit box that also keeps a list of suggestions for what is typed. */
public class ExpandedEditBox extends EditBox {
    private final List<String> suggestions = new ArrayList<>();

    public ExpandedEditBox(Font font, int x, int y, int width, int height, Component message) {
        super(font, x, y, width, height, message);
    }

    public void setMultipleSuggestions(List<String> suggestions) {
        this.suggestions.clear();
        if (suggestions != null) this.suggestions.addAll(suggestions);
    }

    /** The suggestions that start with the current text (ignoring case). */
    public List<String> getMatchingSuggestions() {
        String typed = this.getValue().toLowerCase();
        return suggestions.stream().filter(s -> s.toLowerCase().startsWith(typed)).toList();
    }
}
