package com.daltario.tensura_minesura.event;

import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Applies the chant-speed side of the Chant Annulment nerf (see {@link ChantAnnulmentNerfConfig}):
 * while the skill is toggled, a CHANT_SPEED ADD_VALUE modifier is kept on the player
 * (checked every 20 ticks).
 */
public class ChantAnnulmentNerfEvents {

    /**
     * A fixed id means the player only ever has one such modifier, which can be found, replaced or
     * removed.
     */
    private static final ResourceLocation SPEED_MOD =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "chant_annulment_speed");

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        // Checked every 20 ticks, so toggling can take up to a second to apply or remove the
        // bonus.
        if (player.tickCount % 20 != 0) return;

        AttributeInstance inst = player.getAttribute(TensuraAttributes.CHANT_SPEED);
        // The attribute can be missing on the player, in which case nothing is applied.
        if (inst == null) return;

        boolean active = ChantAnnulmentNerfConfig.ENABLED.get()
                && SkillUtils.isSkillToggled(player, ExtraSkills.CHANT_ANNULMENT.get());

        AttributeModifier existing = inst.getModifier(SPEED_MOD);
        if (!active) {
            // Removal also covers the case where the nerf is disabled in config.
            if (existing != null) inst.removeModifier(SPEED_MOD);
            return;
        }
        double bonus = ChantAnnulmentNerfConfig.CHANT_SPEED_BONUS.get();
        // Compare against the last-applied value so a config change re-applies the modifier.
        if (existing == null || existing.amount() != bonus) {
            // Permanent modifiers are saved with the entity's attributes. Only this check and the
            // removal above manage this one.
            inst.addOrReplacePermanentModifier(new AttributeModifier(SPEED_MOD, bonus, AttributeModifier.Operation.ADD_VALUE));
        }
    }
}
