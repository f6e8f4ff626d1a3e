/*
 * Six Nightmare flaws; nameKey appends the lowercase constant name to a fixed flaw-key prefix.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.nightmare;

public enum NightmareFlaw {
    SUN_CURSED, INSATIABLE, FRAIL, GLASS_SOUL, COLD_BLOOD, BLOODLUST;

    public String nameKey() { return "tensura_minesura.nightmare.flaw." + name().toLowerCase(); }
}
