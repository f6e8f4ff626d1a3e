// Stand-in for Minecraft's EquipmentSlotGroup: only what Tensura Minesura calls.
package net.minecraft.world.entity;

public enum EquipmentSlotGroup {
    ANY,
    MAINHAND,
    OFFHAND,
    HAND,
    FEET,
    LEGS,
    CHEST,
    HEAD,
    ARMOR;

    public boolean test(EquipmentSlot slot) {
        switch (this) {
            case ANY: return true;
            case MAINHAND: return slot == EquipmentSlot.MAINHAND;
            case OFFHAND: return slot == EquipmentSlot.OFFHAND;
            case HAND: return slot.getType() == EquipmentSlot.Type.HAND;
            case ARMOR: return slot.isArmor();
            default: return name().equals(slot.name());
        }
    }
}
