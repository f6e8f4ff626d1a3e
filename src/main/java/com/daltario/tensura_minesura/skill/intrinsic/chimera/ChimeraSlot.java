package com.daltario.tensura_minesura.skill.intrinsic.chimera;

/**
 * One of the four body parts a Chimera can mutate independently.
 */
public enum ChimeraSlot {
    /**
     * ChimeraScreen matches rows 0..3 to HEAD, TORSO, ARMS, LEGS by this order.
     */
    HEAD,
    TORSO,
    ARMS,
    LEGS
}
