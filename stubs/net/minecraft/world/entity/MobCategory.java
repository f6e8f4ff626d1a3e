// Stand-in for Minecraft's MobCategory: only what Tensura Minesura calls.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER("monster"),
    CREATURE("creature"),
    AXOLOTLS("axolotls"),
    MISC("misc");

    private final String name;

    MobCategory(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
