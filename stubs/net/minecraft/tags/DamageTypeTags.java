// Stand-in for Minecraft's DamageTypeTags: only what Tensura Minesura calls.
package net.minecraft.tags;

public class DamageTypeTags {
}
