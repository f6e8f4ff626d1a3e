package com.daltario.tensura_minesura.ability.battlewill;

import io.github.manasmods.tensura.ability.TensuraSkill;

/**
 * Base of the mod's martial arts (battlewill and mystic arts). Each art sets its own costs
 * (getAuraCost / getMagiculeCost), modes and callbacks on top of Tensura's skill base.
 */
public abstract class MagiculeMartialArt extends TensuraSkill {
}
