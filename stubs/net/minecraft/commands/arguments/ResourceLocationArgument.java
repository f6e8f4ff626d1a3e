// Stand-in for Minecraft's ResourceLocationArgument: only what Tensura Minesura calls.
package net.minecraft.commands.arguments;

public class ResourceLocationArgument {
}
