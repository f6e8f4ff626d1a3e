// Stand-in for Tensura Reincarnated's HypnosisEffect: only what Tensura Minesura calls.
package io.github.manasmods.tensura.effect;

import io.github.manasmods.tensura.effect.template.TensuraMobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class HypnosisEffect extends TensuraMobEffect {
    public HypnosisEffect(MobEffectCategory category, int color) {
        super(category, color);
    }
}
