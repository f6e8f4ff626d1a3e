// Stand-in for Minecraft's MutableComponent: literal or translatable text with style and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(String text, String key, String fallback, Object[] args) {
        this.text = text;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    static MutableComponent ofLiteral(String text) {
        return new MutableComponent(text == null ? "null" : text, null, null, null);
    }

    static MutableComponent ofTranslatable(String key, String fallback, Object[] args) {
        return new MutableComponent(null, key, fallback, args == null ? new Object[0] : args.clone());
    }

    /** The translation key, or null for literal text. */
    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args == null ? new Object[0] : args.clone();
    }

    @Override
    public String contentsString() {
        // A translatable renders here as its fallback or key followed by its arguments in
        // parentheses, so key "a.b" with args 1 and 2 gives "a.b(1, 2)"; Minecraft looks the key
        // up in the loaded language and puts the arguments into its placeholders.
        if (key == null) return text;
        String head = fallback != null ? fallback : key;
        if (args.length == 0) return head;
        StringBuilder sb = new StringBuilder(head).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) sb.append(", ");
            Object a = args[i];
            sb.append(a instanceof Component c ? c.getString() : String.valueOf(a));
        }
        return sb.append(')').toString();
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(contentsString());
        for (Component s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return Collections.unmodifiableList(siblings);
    }

    @Override
    public MutableComponent plainCopy() {
        return key == null ? ofLiteral(text) : ofTranslatable(key, fallback, args);
    }

    public MutableComponent setStyle(Style style) {
        this.style = style == null ? Style.EMPTY : style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(Style s) {
        return setStyle(s);
    }

    public MutableComponent withStyle(UnaryOperator<Style> op) {
        return setStyle(op.apply(style));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    public MutableComponent withColor(int rgb) {
        return setStyle(style.withColor(rgb));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MutableComponent m)) return false;
        return java.util.Objects.equals(text, m.text) && java.util.Objects.equals(key, m.key)
                && java.util.Arrays.equals(args, m.args) && siblings.equals(m.siblings) && style.equals(m.style);
    }

    @Override
    public int hashCode() {
        return getString().hashCode();
    }

    @Override
    public String toString() {
        return getString();
    }
}
