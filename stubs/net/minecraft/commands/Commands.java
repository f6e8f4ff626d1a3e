// Stand-in for Minecraft's Commands: only what Tensura Minesura calls.
package net.minecraft.commands;

public class Commands {
}
