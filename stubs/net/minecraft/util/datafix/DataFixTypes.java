// Stand-in for Minecraft's DataFixTypes: only what Tensura Minesura calls (no data fixing is done).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL,
    SAVED_DATA_COMMAND_STORAGE
}
