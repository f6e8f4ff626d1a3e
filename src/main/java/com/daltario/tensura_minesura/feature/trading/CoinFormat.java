/*
 * Formats coin amounts counted in bronze units as coloured text, using four denominations that
 * each step up by a factor of 100.
 */
package com.daltario.tensura_minesura.feature.trading;

public final class CoinFormat {
    private CoinFormat() {}

    public static final long[] VALUES = {1, 100, 10_000, 1_000_000};
    public static final String[] NAMES = {"§cBronze", "§7Silver", "§6Gold", "§eStellar"};
    public static final String[] SHORT = {"§cB", "§7S", "§6G", "§e✦"};

    /** Formats an amount in bronze coins as e.g. "5✦ 2G 30S 7B" (with colour codes). */
    public static String text(long v) {
        // Zero and negative amounts return a fixed string instead of an empty one.
        if (v <= 0) return "§70";
        StringBuilder sb = new StringBuilder();
        // Goes from largest to smallest denomination, keeping the remainder each time. 1,020,307
        // gives 1 stellar, 2 gold, 3 silver and 7 bronze, and any denomination with a zero count
        // is left out.
        for (int i = VALUES.length - 1; i >= 0; i--) {
            long n = v / VALUES[i];
            if (n > 0) { sb.append(n).append(SHORT[i]).append(' '); v %= VALUES[i]; }
        }
        return sb.toString().trim();
    }
}
