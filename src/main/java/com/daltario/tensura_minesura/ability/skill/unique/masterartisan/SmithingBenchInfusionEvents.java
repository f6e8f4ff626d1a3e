package com.daltario.tensura_minesura.ability.skill.unique.masterartisan;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.Optional;
import java.util.Random;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Artisan-grade infusion for Master Artisan holders.
 *
 * <p>When a holder crafts a non-stackable item that isn't infused yet, an Artisan grade is rolled
 *  (biased by mastery) and applied via {@link ArtisanInfusion}. A <b>reforge</b> re-rolls the grade
 *  of an item regardless of whether it is already infused.
 */
public final class SmithingBenchInfusionEvents {
    private SmithingBenchInfusionEvents() {}

    /** Master Artisan's registry id (namespace tensura_minesura, path master_artisan). */
    private static final ResourceLocation SKILL_ID =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "master_artisan");

    /**
     * Give a freshly crafted item its Artisan-infusion grade. Only non-stackable items that aren't
     * infused yet are affected, and only if the player has Master Artisan.
     */
    public static void onCraft(Player player, ItemStack stack) {
        if (!(player instanceof ServerPlayer sp)) return;
        // Stackable items never get a grade.
        if (stack.isEmpty() || stack.getMaxStackSize() != 1) return;
        // Already-infused items keep their grade on craft; only reforge changes it.
        if (ArtisanInfusion.isInfused(stack)) return;

        Optional<ManasSkillInstance> skillOpt = SkillAPI.getSkillsFrom(sp).getSkill(SKILL_ID);
        if (skillOpt.isEmpty()) return;

        rollAndApply(sp, stack, skillOpt.get(), "craft");
    }

    /**
     * Reroll the Artisan grade of an item. Unlike {@link #onCraft} this does NOT require the item
     * to be un-infused, so an already-graded item can be rerolled to a (possibly worse) grade.
     */
    public static void reforge(ServerPlayer sp, ItemStack stack, ManasSkillInstance instance) {
        rollAndApply(sp, stack, instance, "reforge");
    }

    /**
     * Roll a fresh Artisan grade for {@code stack}, infuse it, and credit mastery for the result.
     * {@code verb} is just for the chat line ("craft" / "reforge").
     */
    private static void rollAndApply(ServerPlayer sp, ItemStack stack, ManasSkillInstance instance, String verb) {
        // Grade roll, biased by mastery.
        int mastery = (int) instance.getMastery();
        // A fresh java.util.Random seeded from the player's own RNG, because rollGrade takes a
        // java.util.Random.
        int grade = ArtisanInfusion.rollGrade(mastery, new Random(sp.getRandom().nextLong()));
        ArtisanInfusion.infuse(stack, grade);

        // Award mastery scaled by grade, up to 1000.
        int gain = ArtisanInfusion.masteryGain(grade);
        // The outer check uses mastery from before this roll. The loop re-checks live mastery and
        // stops as soon as it reaches 1000, even partway through the gain.
        if (gain > 0 && mastery < 1000) {
            for (int i = 0; i < gain && instance.getMastery() < 1000; i++) {
                instance.addMasteryPoint(sp);
            }
            // Marked dirty once after the loop, not once per point.
            instance.markDirty();
        }

        // Grade 3 and above gets the level-up sound at a higher pitch; grade 4 and above is also
        // shown in bold.
        boolean great = grade >= 3;
        sp.level().playSound(null, sp.blockPosition(),
                great ? SoundEvents.PLAYER_LEVELUP : SoundEvents.ANVIL_USE,
                SoundSource.PLAYERS, 0.8f, great ? 1.2f : 1.0f);
        MutableComponent gradeName = Component.literal(ArtisanInfusion.gradeName(grade))
                .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(ArtisanInfusion.color(grade))).withBold(grade >= 4));
        sp.sendSystemMessage(Component.literal("§6[Master Artisan] §fYour " + verb + " comes out ").append(gradeName)
                .append(Component.literal(String.format("§f-grade (×%.2f stats).", ArtisanInfusion.displayMultiplier(stack, grade)))));
    }
}
