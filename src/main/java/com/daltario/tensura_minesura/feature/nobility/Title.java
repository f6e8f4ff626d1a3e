package com.daltario.tensura_minesura.feature.nobility;

import net.minecraft.ChatFormatting;

/**
 * Hierarquia de nobreza, exibida com nomes nórdicos.
 *
 * Rank = ordem: 1 é o mais baixo. O KING está acima de todos os outros títulos.
 */
public enum Title {
    /**
     * Ranks follow declaration order from 1 to 8, so rank equals ordinal()+1 and outranks() agrees
     * with enum order.
     */
    KNIGHT ("Huskarl",   1, 4, ChatFormatting.GRAY),
    LORD   ("Thegn",     2, 4, ChatFormatting.WHITE),
    BARON  ("Hersir",    3, 3, ChatFormatting.GREEN),
    VISCOUNT("Godi",     4, 3, ChatFormatting.DARK_AQUA),
    COUNT  ("Lendman",   5, 2, ChatFormatting.AQUA),
    MARQUIS("Stallari",  6, 2, ChatFormatting.BLUE),
    DUKE   ("Jarl",      7, 1, ChatFormatting.LIGHT_PURPLE),
    KING   ("Konung",    8, 1, ChatFormatting.GOLD);

    private final String display;
    private final int rank;
    private final int maxPerKingdom;
    private final ChatFormatting color;

    Title(String display, int rank, int maxPerKingdom, ChatFormatting color) {
        this.display = display;
        this.rank = rank;
        this.maxPerKingdom = maxPerKingdom;
        this.color = color;
    }

    public String display() {
        return display;
    }

    public int rank() {
        return rank;
    }

    public int maxPerKingdom() {
        return maxPerKingdom;
    }

    public ChatFormatting color() {
        return color;
    }

    /** Verdadeiro se este cargo está ESTRITAMENTE acima do outro na cadeia. */
    public boolean outranks(Title other) {
        // Strict, so equal titles never outrank each other and KING outranks every title except
        // itself.
        return this.rank > other.rank;
    }

    public static Title byName(String name) {
        for (Title t : values())
            if (t.display.equalsIgnoreCase(name) || t.name().equalsIgnoreCase(name)) return t;
        return null;
    }

    /** Do mais alto para o mais baixo (como o jogador lê a listagem). */
    public static Title[] senioritial() {
        // Returns a fresh array on each call, in reverse of declaration order.
        return new Title[]{KING, DUKE, MARQUIS, COUNT, VISCOUNT, BARON, LORD, KNIGHT};
    }
}
