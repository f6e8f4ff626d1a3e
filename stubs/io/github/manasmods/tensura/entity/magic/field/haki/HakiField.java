// Stand-in for Tensura Reincarnated's HakiField: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.magic.field.haki;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The field of a haki (aura of intimidation). */
public class HakiField extends Entity {
    public HakiField(EntityType<? extends HakiField> type, Level level) {
        super(type, level);
    }

    public static enum HakiVariant {
        DEMON_LORD;
    }
}
