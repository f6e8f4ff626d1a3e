// Stand-in for Minecraft's GameRules: only what Tensura Minesura calls.
package net.minecraft.world.level;

public class GameRules {
    public static class Key<T> {
    }
    public static class BooleanValue {
    }
    public static enum Category {
        ;
    }
    public static class IntegerValue {
    }
}
