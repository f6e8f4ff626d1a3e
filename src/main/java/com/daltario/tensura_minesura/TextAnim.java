package com.daltario.tensura_minesura;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.fml.ModList;

/**
 * Optional bridge to TextAnimator. When TextAnimator is installed, wraps a
 * message in its markup tag, e.g. {@code <typewriter>text</typewriter>}.
 * When it's absent, returns the plain text untouched.
 */
public final class TextAnim {
    private static Boolean loaded;

    private TextAnim() {
    }

    public static boolean isLoaded() {
        // Null means not yet checked; the first result is cached, so a false from a null mod list
        // or an exception is kept and never rechecked.
        if (loaded == null) {
            try {
                loaded = ModList.get() != null && ModList.get().isLoaded("textanimator");
            } catch (Exception e) {
                loaded = false;
            }
        }
        return loaded;
    }

    /**
     * Wraps plain text in a TextAnimator tag and applies colour styling.
     * Falls back to plain styled text when TextAnimator is absent.
     */
    public static MutableComponent wrap(String tag, String text, ChatFormatting... style) {
        // The tag name is used as given for both the opening and closing markup.
        String s = isLoaded() ? "<" + tag + ">" + text + "</" + tag + ">" : text;
        return Component.literal(s).withStyle(style);
    }
}
