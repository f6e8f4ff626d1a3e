// Stand-in for NeoForge's DamageContainer: only what Tensura Minesura calls.
package net.neoforged.neoforge.common.damagesource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.damagesource.DamageSource;

/** One hit on its way through the damage pipeline: source, original and current amount, reduction modifiers. */
public class DamageContainer {
    private final DamageSource source;
    private final float originalDamage;
    private float newDamage;
    private final Map<Reduction, List<IReductionFunction>> modifiers = new EnumMap<>(Reduction.class);

    public DamageContainer(DamageSource source, float originalDamage) {
        this.source = source;
        this.originalDamage = originalDamage;
        this.newDamage = originalDamage;
    }

    /** A container for damage already applied: newDamage is what actually came off. */
    public static DamageContainer applied(DamageSource source, float originalDamage, float newDamage) {
        DamageContainer c = new DamageContainer(source, originalDamage);
        c.setNewDamage(newDamage);
        return c;
    }

    public DamageSource getSource() {
        return source;
    }

    public float getOriginalDamage() {
        return originalDamage;
    }

    public float getNewDamage() {
        return newDamage;
    }

    public void setNewDamage(float newDamage) {
        this.newDamage = newDamage;
    }

    public void addModifier(Reduction type, IReductionFunction function) {
        modifiers.computeIfAbsent(type, k -> new ArrayList<>()).add(function);
    }

    /** Runs the reduction the game computed for this kind through the added modifiers, in order. */
    public float modifyReduction(Reduction type, float reduction) {
        for (IReductionFunction f : modifiers.getOrDefault(type, List.of())) {
            reduction = f.modify(this, reduction);
        }
        return reduction;
    }

    public enum Reduction {
        INVULNERABILITY,
        MOB_EFFECTS,
        ARMOR,
        ENCHANTMENTS,
        ABSORPTION
    }
}
