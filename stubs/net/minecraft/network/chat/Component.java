// Stand-in for Minecraft's Component: only what Tensura Minesura calls.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** Plain text: own contents then the siblings'. A translatable shows its key and args. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    /** This component's own text, without the siblings. */
    String contentsString();

    default MutableComponent copy() {
        MutableComponent c = plainCopy().setStyle(getStyle());
        for (Component s : getSiblings()) c.append(s.copy());
        return c;
    }

    MutableComponent plainCopy();

    static MutableComponent literal(String text) {
        return MutableComponent.ofLiteral(text);
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.ofTranslatable(key, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.ofTranslatable(key, null, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback) {
        return MutableComponent.ofTranslatable(key, fallback, new Object[0]);
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return MutableComponent.ofTranslatable(key, fallback, args);
    }

    static MutableComponent empty() {
        return MutableComponent.ofLiteral("");
    }

    static Component nullToEmpty(String text) {
        return text == null ? empty() : literal(text);
    }
}
