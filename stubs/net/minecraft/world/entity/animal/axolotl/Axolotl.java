// Stand-in for Minecraft's Axolotl: only what Tensura Minesura calls.
package net.minecraft.world.entity.animal.axolotl;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/** An axolotl with its colour variant. */
public class Axolotl extends Animal {
    /**
     * Kept in a plain field, where Minecraft's Axolotl keeps the variant in synced entity data;
     * both start at LUCY.
     */
    private Variant variant = Variant.LUCY;

    public Axolotl(EntityType<? extends Axolotl> type, Level level) {
        super(type, level);
    }

    public Variant getVariant() {
        return this.variant;
    }

    public void setVariant(Variant variant) {
        this.variant = variant;
    }

    public static enum Variant {
        LUCY(0, "lucy"),
        WILD(1, "wild"),
        GOLD(2, "gold"),
        CYAN(3, "cyan"),
        BLUE(4, "blue");

        private final int id;
        private final String name;

        Variant(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }

        public static Variant byId(int id) {
            for (Variant v : values()) {
                if (v.id == id) {
                    return v;
                }
            }
            return LUCY;
        }
    }
}
