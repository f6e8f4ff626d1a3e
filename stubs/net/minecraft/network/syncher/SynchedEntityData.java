// Stand-in for Minecraft's SynchedEntityData: only what Tensura Minesura calls.
package net.minecraft.network.syncher;

public class SynchedEntityData {
    public static class Builder {
    }
}
