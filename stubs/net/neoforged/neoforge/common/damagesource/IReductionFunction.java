// Stand-in for NeoForge's IReductionFunction: only what Tensura Minesura calls.
package net.neoforged.neoforge.common.damagesource;

/** Changes how much one kind of reduction (armor, enchantments ...) takes off a hit. */
@FunctionalInterface
public interface IReductionFunction {
    float modify(DamageContainer container, float reductionIn);
}
