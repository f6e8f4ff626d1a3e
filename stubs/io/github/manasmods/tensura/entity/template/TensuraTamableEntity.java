// Stand-in for Tensura Reincarnated's TensuraTamableEntity: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.template;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A tamable Tensura creature; it keeps the command its owner gave it (a number, 0 by default). */
public class TensuraTamableEntity extends TamableAnimal {
    private int ownerCommand;

    public TensuraTamableEntity(EntityType<? extends TensuraTamableEntity> type, Level level) {
        super(type, level);
    }

    /** The attributes every Tensura creature has. */
    public static AttributeSupplier.Builder setAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0D)
                .add(Attributes.ARMOR, 0.0D)
                .add(TensuraAttributes.MAX_SPIRITUAL_HEALTH, 100.0D)
                .add(TensuraAttributes.MAX_MAGICULE, 1000.0D)
                .add(TensuraAttributes.MAX_AURA, 1000.0D);
    }

    /** The player becomes its owner. */
    public void tame(Player player) {
        this.setTame(true, true);
        this.setOwnerUUID(player.getUUID());
    }

    public int getOwnerCommand() {
        return ownerCommand;
    }

    public void setOwnerCommand(int ownerCommand) {
        this.ownerCommand = ownerCommand;
    }
}
