// Stand-in for Tensura Reincarnated's EnergyHelper: only what Tensura Minesura calls.
package io.github.manasmods.tensura.util;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.ExistenceStorage;
import io.github.manasmods.tensura.world.TensuraGameRules;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;

/** Aura / magicule accounting against each entity's existence storage. */
public final class EnergyHelper {
    /** Share of the victim's max EP a killer gains. */
    public static final double EP_GAIN_RATE = 0.1D;

    private EnergyHelper() {
    }

    public enum GainType {
        NORMAL
    }

    public enum DrainType {
        EP,
        AURA,
        MAGICULE
    }

    private static ExistenceStorage existence(LivingEntity entity) {
        return TensuraStorages.getExistenceStorage(entity);
    }

    // ---- maxima -----------------------------------------------------------------------

    public static double getMaxAura(LivingEntity entity) {
        return existence(entity).getMaxAura();
    }

    public static double getMaxMagicule(LivingEntity entity) {
        return existence(entity).getMaxMagicule();
    }

    /** EP: max aura plus max magicule (with modifiers). */
    public static double getMaxEP(LivingEntity entity) {
        return getMaxAura(entity) + getMaxMagicule(entity);
    }

    /** EP from the base values only (no modifiers). */
    public static double getBaseMaxEP(LivingEntity entity) {
        ExistenceStorage existence = existence(entity);
        return existence.getBaseMaxAura() + existence.getBaseMaxMagicule();
    }

    public static void setMaxAura(LivingEntity entity, double maxAura) {
        existence(entity).setBaseMaxAura(maxAura);
    }

    public static void setMaxMagicule(LivingEntity entity, double maxMagicule) {
        existence(entity).setBaseMaxMagicule(maxMagicule);
    }

    /** Sets the base EP, keeping the aura / magicule share (half each when both are 0). */
    public static void setBaseMaxEP(LivingEntity entity, double ep) {
        ExistenceStorage existence = existence(entity);
        double base = getBaseMaxEP(entity);
        double auraShare = base > 0.0D ? existence.getBaseMaxAura() / base : 0.5D;
        existence.setBaseMaxAura(ep * auraShare);
        existence.setBaseMaxMagicule(ep * (1.0D - auraShare));
    }

    public static void multiplyMaxEP(LivingEntity entity, double factor) {
        ExistenceStorage existence = existence(entity);
        existence.setBaseMaxAura(existence.getBaseMaxAura() * factor);
        existence.setBaseMaxMagicule(existence.getBaseMaxMagicule() * factor);
    }

    // ---- gain / drain -----------------------------------------------------------------

    /** Adds aura, up to the maximum. */
    public static void gainAura(LivingEntity entity, double amount, GainType type) {
        ExistenceStorage existence = existence(entity);
        existence.setAura(Math.min(existence.getMaxAura(), existence.getAura() + Math.max(0.0D, amount)));
    }

    /** Adds magicule, up to the maximum. */
    public static void gainMagicule(LivingEntity entity, double amount, GainType type) {
        ExistenceStorage existence = existence(entity);
        existence.setMagicule(Math.min(existence.getMaxMagicule(), existence.getMagicule() + Math.max(0.0D, amount)));
    }

    /**
     * Takes the fraction of the victim's current energy of the drain type; when gain, the
     * attacker receives what was taken. Returns the amount taken.
     */
    public static double drainEnergy(LivingEntity victim, LivingEntity attacker, double fraction, boolean gain, DrainType drainType, GainType gainType) {
        ExistenceStorage existence = existence(victim);
        double takenAura = 0.0D;
        double takenMagicule = 0.0D;
        if (drainType != DrainType.MAGICULE) takenAura = existence.getAura() * fraction;
        if (drainType != DrainType.AURA) takenMagicule = existence.getMagicule() * fraction;
        existence.setAura(existence.getAura() - takenAura);
        existence.setMagicule(existence.getMagicule() - takenMagicule);
        if (gain && attacker != null) {
            gainAura(attacker, takenAura, gainType);
            gainMagicule(attacker, takenMagicule, gainType);
        }
        return takenAura + takenMagicule;
    }

    /**
     * EP the killer gains from dead: a share of dead's max EP; when capped, no more than the
     * MAX_MP_GAIN + MAX_AP_GAIN game rules.
     */
    public static double getEPGain(LivingEntity dead, LivingEntity killer, boolean capped) {
        double gain = getMaxEP(dead) * EP_GAIN_RATE;
        if (capped) {
            GameRules rules = killer.level().getGameRules();
            gain = Math.min(gain, rules.getInt(TensuraGameRules.MAX_MP_GAIN) + rules.getInt(TensuraGameRules.MAX_AP_GAIN));
        }
        return gain;
    }

    // ---- costs ------------------------------------------------------------------------

    /**
     * Pays aura and magicule when the entity has both amounts and returns false; returns true
     * (paying nothing) when it has not. Creative players pay nothing.
     */
    public static boolean isOutOfEnergy(LivingEntity entity, double aura, double magicule) {
        if (entity instanceof Player player && player.isCreative()) return false;
        aura = Math.max(0.0D, aura);
        magicule = Math.max(0.0D, magicule);
        ExistenceStorage existence = existence(entity);
        if (existence.getAura() < aura || existence.getMagicule() < magicule) return true;
        if (aura > 0.0D) existence.setAura(existence.getAura() - aura);
        if (magicule > 0.0D) existence.setMagicule(existence.getMagicule() - magicule);
        return false;
    }

    /** Pays the skill's costs for that mode (see TensuraSkill.isOutOfEnergy). */
    public static boolean isOutOfEnergy(LivingEntity entity, ManasSkillInstance instance, int mode) {
        if (instance.getSkill() instanceof TensuraSkill skill) return skill.isOutOfEnergy(entity, instance, mode, 1.0F);
        return false;
    }

    /** Takes as much aura as there is up to amount; returns the part that was missing. */
    public static double isOutOfAuraConsuming(LivingEntity entity, double amount) {
        if (entity instanceof Player player && player.isCreative()) return 0.0D;
        ExistenceStorage existence = existence(entity);
        double taken = Math.min(existence.getAura(), Math.max(0.0D, amount));
        existence.setAura(existence.getAura() - taken);
        return Math.max(0.0D, amount) - taken;
    }

    /** Takes as much magicule as there is up to amount; returns the part that was missing. */
    public static double isOutOfMagiculeConsuming(LivingEntity entity, double amount) {
        if (entity instanceof Player player && player.isCreative()) return 0.0D;
        ExistenceStorage existence = existence(entity);
        double taken = Math.min(existence.getMagicule(), Math.max(0.0D, amount));
        existence.setMagicule(existence.getMagicule() - taken);
        return Math.max(0.0D, amount) - taken;
    }
}
