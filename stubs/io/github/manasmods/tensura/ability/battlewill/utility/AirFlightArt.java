// Stand-in for Tensura Reincarnated's AirFlightArt: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.battlewill.utility;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** The air flight art: while its key is held the user flies, free of gravity, along where it looks. */
public class AirFlightArt extends TensuraSkill {
    /** Blocks per tick while flying. */
    private static final float FLIGHT_SPEED = 0.5F;

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        entity.setNoGravity(true);
        entity.fallDistance = 0.0F;
        pushForwardAtStaticSpeed(entity, FLIGHT_SPEED);
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        entity.setNoGravity(false);
    }

    /** Moves the entity along where it looks at a fixed speed (blocks per tick). */
    public static void pushForwardAtStaticSpeed(LivingEntity entity, float speed) {
        Vec3 look = entity.getLookAngle();
        if (look.lengthSqr() == 0.0D) return;
        entity.setDeltaMovement(look.normalize().scale(speed));
        entity.hurtMarked = true;
    }
}
