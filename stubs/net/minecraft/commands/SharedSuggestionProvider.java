// Stand-in for Minecraft's SharedSuggestionProvider: only what Tensura Minesura calls.
package net.minecraft.commands;

public interface SharedSuggestionProvider {
}
