// Stand-in for Minecraft's EquipmentSlotGroup: only what Tensura Minesura calls.
package net.minecraft.world.entity;

public enum EquipmentSlotGroup {
    ;
}
