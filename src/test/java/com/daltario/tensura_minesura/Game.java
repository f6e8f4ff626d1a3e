package com.daltario.tensura_minesura;

import net.minecraft.server.Main;

/** The game, booted once through the start for all tests; tests drive it with console lines. */
public final class Game {
    /**
     * Boots when Game is first touched and is shared by every later test in the same JVM.
     */
    public static final Main MAIN = Main.boot();

    private Game() {
    }

    /** Runs console lines as the start does; returns what they printed. */
    public static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        // Each line's output is appended in order with no separator.
        for (String line : lines) out.append(MAIN.run(line));
        return out.toString();
    }
}
