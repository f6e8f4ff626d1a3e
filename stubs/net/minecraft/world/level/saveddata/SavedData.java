// Stand-in for Minecraft's SavedData: only what Tensura Minesura calls.
package net.minecraft.world.level.saveddata;

public class SavedData {
    public static class Factory<T> {
    }
}
