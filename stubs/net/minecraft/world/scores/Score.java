// Stand-in for Minecraft's score access: only what Tensura Minesura calls.
package net.minecraft.world.scores;

/** One holder's value in one objective. */
public class Score {
    private int value;

    public int get() {
        return value;
    }

    public void set(int value) {
        this.value = value;
    }

    public void add(int amount) {
        this.value += amount;
    }
}
