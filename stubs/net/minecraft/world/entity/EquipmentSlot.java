// Stand-in for Minecraft's EquipmentSlot: only what Tensura Minesura calls.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    ;
}
