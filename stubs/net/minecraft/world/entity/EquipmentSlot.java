// Stand-in for Minecraft's EquipmentSlot: only what Tensura Minesura calls.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND(Type.HAND, 0),
    OFFHAND(Type.HAND, 1),
    FEET(Type.HUMANOID_ARMOR, 0),
    LEGS(Type.HUMANOID_ARMOR, 1),
    CHEST(Type.HUMANOID_ARMOR, 2),
    /**
     * Minecraft also has a BODY slot of type ANIMAL_ARMOR, which this stub leaves out.
     */
    HEAD(Type.HUMANOID_ARMOR, 3);

    private final Type type;
    private final int index;

    EquipmentSlot(Type type, int index) {
        this.type = type;
        this.index = index;
    }

    public Type getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public boolean isArmor() {
        return type == Type.HUMANOID_ARMOR;
    }

    public static enum Type {
        HAND,
        HUMANOID_ARMOR;
    }
}
