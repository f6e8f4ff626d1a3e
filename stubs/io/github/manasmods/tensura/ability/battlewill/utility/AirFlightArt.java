// Stand-in for Tensura Reincarnated's AirFlightArt: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.battlewill.utility;

import io.github.manasmods.tensura.ability.TensuraSkill;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** The air flight art. */
public class AirFlightArt extends TensuraSkill {

    /** Moves the entity along where it looks at a fixed speed (blocks per tick). */
    public static void pushForwardAtStaticSpeed(LivingEntity entity, float speed) {
        Vec3 look = entity.getLookAngle();
        if (look.lengthSqr() == 0.0D) return;
        entity.setDeltaMovement(look.normalize().scale(speed));
        entity.hurtMarked = true;
    }
}
