package com.daltario.tensura_minesura.ability.skill.intrinsic.chimera;

/** The four body parts a chimera can mutate. */
public enum ChimeraSlot {
    HEAD,
    /**
     * The payloads call this slot "body".
     */
    TORSO, // body
    ARMS,
    LEGS;
}
