// Stand-in for Tensura Reincarnated's MultilayerBarrierSkill: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.skill.extra;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** Pressing raises the barrier (a tensura:multilayer_barrier modifier on MULTILAYER_BARRIER); pressing again lowers it. */
public class MultilayerBarrierSkill extends Skill {
    private static final ResourceLocation BARRIER = ResourceLocation.fromNamespaceAndPath("tensura", "multilayer_barrier");
    /** Barrier points of a raised barrier. */
    private static final double BARRIER_POINTS = 100.0D;

    public MultilayerBarrierSkill() {
        super(SkillType.EXTRA);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        AttributeInstance barrier = entity.getAttribute(TensuraAttributes.MULTILAYER_BARRIER);
        if (!barrier.removeModifier(BARRIER)) {
            barrier.addOrReplacePermanentModifier(new AttributeModifier(BARRIER, BARRIER_POINTS, AttributeModifier.Operation.ADD_VALUE));
        }
    }
}
