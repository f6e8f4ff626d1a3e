/*
 * Six Nightmare aspects; nameKey builds each translation key from the lowercase constant name.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.nightmare;

public enum NightmareAspect {
    SHADOW, FLAME, FROST, GLUTTONY, FEAR, STEEL;

    public String nameKey() { return "tensura_minesura.nightmare.aspect." + name().toLowerCase(); }
}
