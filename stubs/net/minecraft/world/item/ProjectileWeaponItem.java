// Stand-in for Minecraft's ProjectileWeaponItem: only what Tensura Minesura calls.
package net.minecraft.world.item;

public class ProjectileWeaponItem {
}
