// Stand-in for Minecraft's CommandSourceStack: only what Tensura Minesura calls.
package net.minecraft.commands;

public class CommandSourceStack {
}
