// Stand-in for Minecraft's EntityTypeTags: only what Tensura Minesura calls.
package net.minecraft.tags;

public class EntityTypeTags {
}
