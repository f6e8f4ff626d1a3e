// Stand-in for Minecraft's Font: only what Tensura Minesura calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Headless font: every visible character is CHAR_WIDTH wide, formatting codes (§x) take no room. */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        if (text == null) return 0;
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) {
                i++;
                continue;
            }
            w += CHAR_WIDTH;
        }
        return w;
    }

    public int width(Component text) {
        return text == null ? 0 : width(text.getString());
    }

    /** The longest start of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        while (end < text.length()) {
            int next = end + 1;
            if (text.charAt(end) == '\u00a7' && next < text.length()) next++;
            if (width(text.substring(0, next)) > maxWidth) break;
            end = next;
        }
        return text.substring(0, end);
    }

    /** Wraps the text into lines no wider than the width (breaking at spaces and newlines). */
    public List<Component> split(Component text, int maxWidth) {
        List<Component> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && width(candidate) > maxWidth) {
                    lines.add(Component.literal(line.toString()));
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(candidate);
                }
            }
            lines.add(Component.literal(line.toString()));
        }
        return lines;
    }
}
