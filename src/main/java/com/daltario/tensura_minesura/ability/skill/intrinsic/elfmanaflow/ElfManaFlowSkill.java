/*
 * On each server-side tick for a player, removes two leftover attribute modifiers, keeps a +100%
 * magicule regeneration multiplier in place, and records the current race id in persistent data.
 * When that stored race differs from the current one and was not empty, any remaining aura is
 * moved into magicule, capped at the player's maximum. The persistent-data key is the only state
 * carried between ticks. Forgetting the skill removes all three modifiers.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.elfmanaflow;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;

/**
 * Mana Flow — intrinsic sempre ativo, sem custo.
 *
 * <ol>
 *   <li>Remove o lock de aura legado ({@code AuraRegenerationMultiplier}) se existir.</li>
 *   <li><b>Magic boost:</b> +100% Magicule regen ({@code ADD_MULTIPLIED_TOTAL}).</li>
 *   <li>Remove o desconto legado de {@code MagicCostMultiplier} se existir.</li>
 *   <li>Na troca de race, converte a aura restante em magicule.</li>
 * </ol>
 */
public class ElfManaFlowSkill extends Skill {

    /**
     * This modifier and ELF_FLOW_MASTERY_DISCOUNT are only ever removed in this class, never
     * added.
     */
    private static final ResourceLocation ELF_AURA_REGEN_LOCK =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "elf_aura_regen_lock");
    /**
     * The only modifier this class adds, keyed by this id so that a later add or remove targets
     * the same entry.
     */
    private static final ResourceLocation ELF_MAGIC_BOOST =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "elf_magic_boost");
    private static final ResourceLocation ELF_FLOW_MASTERY_DISCOUNT =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "elf_flow_mastery_discount");

    // +100% magicule regen.
    private static final double MAGICULE_REGEN_BONUS = 1.0;

    public ElfManaFlowSkill() {
        // Registered as an intrinsic skill. It has no cost, and canBeToggled returns false.
        super(SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) { return false; }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return true; }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // Returns early on the client, so attributes, storage and persistent data only change on
        // the server.
        if (entity.level().isClientSide) return;

        // Non-player entities get no effect.
        if (entity instanceof Player player) {
            // Remove o lock de aura legado caso ainda exista.
            AttributeInstance auraRegen = player.getAttribute(TensuraAttributes.AURA_REGENERATION_MULTIPLIER);
            if (auraRegen != null && auraRegen.getModifier(ELF_AURA_REGEN_LOCK) != null) {
                auraRegen.removeModifier(ELF_AURA_REGEN_LOCK);
            }

            // Tracking de transição de race, gravado em PD.
            var currentRaceId = RaceAPI.getRaceFrom(player).getRace()
                    .map(inst -> inst.getRaceId()).orElse(null);
            // A missing race becomes "", which matches what getString returns for an absent key.
            // On the first tick with a race, the stored race is therefore "", so the race is
            // stored but no aura is converted.
            String currentRaceStr = currentRaceId == null ? "" : currentRaceId.toString();
            String lastRaceStr = player.getPersistentData().getString("ElfManaFlowLastRace");

            // For example, a stored "ns:elf" with a current "ns:other" triggers the conversion
            // once. The next tick then matches again.
            if (!currentRaceStr.equals(lastRaceStr)) {
                // A race mudou desde a última tick — converte o que sobrou na pool de aura em magicule.
                if (!lastRaceStr.isEmpty()) {
                    // The storage may be null. In that case, or when aura is 0, only the new race
                    // id is recorded.
                    IExistence ext = TensuraStorages.getExistenceFrom(player);
                    if (ext != null && ext.getAura() > 0) {
                        double leaked = ext.getAura();
                        double maxMagicule = EnergyHelper.getMaxMagicule(player);
                        ext.setAura(0);
                        // Worked example: aura 40, magicule 90, max 100 gives aura 0 and magicule
                        // 100. The 30 above the cap is discarded rather than kept as aura.
                        ext.setMagicule(Math.min(ext.getMagicule() + leaked, maxMagicule));
                        // Marks the existence storage as changed after both values are written.
                        ext.markDirty();
                    }
                }
                // Stored even when no conversion ran, so each race change is handled only once. A
                // change to no race stores "", so the next change away from it converts nothing.
                player.getPersistentData().putString("ElfManaFlowLastRace", currentRaceStr);
            }

            // +100% Magicule regen. Só reaplica se ausente ou com outro valor.
            AttributeInstance magiculeRegen = player.getAttribute(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER);
            if (magiculeRegen != null) {
                AttributeModifier existingBoost = magiculeRegen.getModifier(ELF_MAGIC_BOOST);
                // The exact comparison holds because the stored amount comes from the same
                // constant. The modifier is only rewritten when it is absent or altered.
                if (existingBoost == null || existingBoost.amount() != MAGICULE_REGEN_BONUS) {
                    // Replaces any modifier with the same id, so at most one boost exists.
                    magiculeRegen.addOrReplacePermanentModifier(new AttributeModifier(
                            ELF_MAGIC_BOOST, MAGICULE_REGEN_BONUS,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                }
            }

            // Limpa o modifier de desconto legado caso ainda exista.
            AttributeInstance costMult = player.getAttribute(TensuraAttributes.MAGIC_COST_MULTIPLIER);
            if (costMult != null && costMult.getModifier(ELF_FLOW_MASTERY_DISCOUNT) != null) {
                costMult.removeModifier(ELF_FLOW_MASTERY_DISCOUNT);
            }
        }
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // Runs the parent's forget logic before the cleanup below.
        super.onForgetSkill(instance, entity);
        if (entity.level().isClientSide) return;

        if (entity instanceof Player player) {
            // Unlike onTick, these removals are not guarded by a presence check.
            AttributeInstance auraRegen = player.getAttribute(TensuraAttributes.AURA_REGENERATION_MULTIPLIER);
            if (auraRegen != null) {
                auraRegen.removeModifier(ELF_AURA_REGEN_LOCK);
            }

            AttributeInstance magiculeRegen = player.getAttribute(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER);
            if (magiculeRegen != null) {
                magiculeRegen.removeModifier(ELF_MAGIC_BOOST);
            }

            AttributeInstance costMult = player.getAttribute(TensuraAttributes.MAGIC_COST_MULTIPLIER);
            if (costMult != null) {
                costMult.removeModifier(ELF_FLOW_MASTERY_DISCOUNT);
            }
        }
    }
}
