// Stand-in for Minecraft's EntityArgument: only what Tensura Minesura calls.
package net.minecraft.commands.arguments;

public class EntityArgument {
}
