/*
 * Enchants a freshly crafted item on the server when the crafting player has the ArtisanEchoActive
 * flag set in persistent data. Only items with a max stack size of 1 and no enchantments qualify.
 * Success is marked by the enchanting-table sound and witch particles at the player.
 */
package com.daltario.tensura_minesura.mixin;

import java.util.Optional;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemStack.class)
public class ArtisanEchoMixin {

    @Inject(method = "onCraftedBy", at = @At("RETURN"))
    private void applyArtisanEcho(Level level, Player player, int amount, CallbackInfo ci) {
        // The client-side early return is what makes the later ServerLevel casts valid.
        if (level.isClientSide() || player == null) return;

        boolean isActive = player.getPersistentData().getBoolean("ArtisanEchoActive");
        if (!isActive) return;

        ItemStack stack = (ItemStack) (Object) this;

        if (stack.getMaxStackSize() != 1 || stack.isEnchanted()) return;

        if (player.getRandom().nextFloat() < 1.0f) {
            // Rolls enchantments as if at level 20, using the server level's registry access.
            EnchantmentHelper.enchantItem(
                    player.getRandom(),
                    stack,
                    20,
                    ((ServerLevel) level).registryAccess(),
                    Optional.empty()
            );

            // A null player argument means the crafter hears the sound too. The 20 particles spawn
            // 1.2 blocks above the player's feet.
            level.playSound(null, player.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.0F, 1.0F);
            ((ServerLevel) level).sendParticles(ParticleTypes.WITCH, player.getX(), player.getY() + 1.2, player.getZ(), 20, 0.3, 0.3, 0.3, 0.05);
        }
    }
}
