// Stand-in for Tensura Reincarnated's TensuraDamageSource: the extra state Tensura gives every DamageSource.
package io.github.manasmods.tensura.damage;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.Magic;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Tensura adds this to every DamageSource (by mixin). The state of each source is kept in a weak map keyed by
 * the source object, so an implementing class needs no fields of its own.
 * Note for the host: the mod writes {@code source instanceof TensuraDamageSource tds} with a DamageSource
 * expression, which javac 17 rejects if DamageSource itself implements this interface; so DamageSource must not
 * implement it, and the sources handed out (DamageSources) should be of a DamageSource subclass that does.
 */
public interface TensuraDamageSource {
    /** Per-source values. */
    final class Data {
        public ManasSkillInstance abilityInstance;
        public int abilityMode;
        public float resistanceBypassLevel;
        public float barrierBypassLevel;
        public boolean dodgeBypass;
        public Element element;
        public Magic.MagicType magicType;
    }

    Map<Object, Data> DATA = Collections.synchronizedMap(new WeakHashMap<>());

    private Data tensura$data() {
        return DATA.computeIfAbsent(this, k -> new Data());
    }

    default ManasSkillInstance tensura$getAbilityInstance() {
        return tensura$data().abilityInstance;
    }

    default void tensura$setAbilityInstance(ManasSkillInstance instance) {
        tensura$data().abilityInstance = instance;
    }

    default int tensura$getAbilityMode() {
        return tensura$data().abilityMode;
    }

    default void tensura$setAbilityMode(int mode) {
        tensura$data().abilityMode = mode;
    }

    default float tensura$getResistanceBypassLevel() {
        return tensura$data().resistanceBypassLevel;
    }

    default void tensura$setResistanceBypassLevel(float level) {
        tensura$data().resistanceBypassLevel = level;
    }

    default float tensura$getBarrierBypassLevel() {
        return tensura$data().barrierBypassLevel;
    }

    default void tensura$setBarrierBypassLevel(float level) {
        tensura$data().barrierBypassLevel = level;
    }

    default boolean tensura$isDodgeBypass() {
        return tensura$data().dodgeBypass;
    }

    default void tensura$setDodgeBypass() {
        tensura$data().dodgeBypass = true;
    }

    default Element tensura$getElement() {
        return tensura$data().element;
    }

    default void tensura$setElement(Element element) {
        tensura$data().element = element;
    }

    default Magic.MagicType tensura$getMagicType() {
        return tensura$data().magicType;
    }

    default void tensura$setMagicType(Magic.MagicType type) {
        tensura$data().magicType = type;
    }
}
