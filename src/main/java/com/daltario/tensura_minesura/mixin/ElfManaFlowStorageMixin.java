package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.core.ModUtil;

import io.github.manasmods.manascore.storage.api.Storage;
import io.github.manasmods.manascore.storage.api.StorageHolder;
import io.github.manasmods.tensura.storage.ep.ExistenceStorage;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.lang.reflect.Field;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Redirects Aura increases written through {@link ExistenceStorage#setAura(double)}
 * into Magicule for entities with the Elf Mana Flow skill.
 *
 * The entity is identified via the {@code holder} field inherited from
 * {@code Storage}; when the new value is an increase, the call is cancelled
 * and the difference is fed into Magicule instead.
 */
@Mixin(ExistenceStorage.class)
public abstract class ElfManaFlowStorageMixin {

    private static final ResourceLocation ELF_MANA_FLOW_ID =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "elf_mana_flow");

    /**
     * Resolved once when the class loads. A null result silently disables the redirect.
     */
    private static final Field ELF$HOLDER = resolveHolderField();

    @Shadow(remap = false)
    public abstract double getAura();

    private static Field resolveHolderField() {
        try {
            // getDeclaredField searches only Storage itself, not its superclasses.
            Field f = Storage.class.getDeclaredField("holder");
            f.setAccessible(true);
            return f;
        } catch (Throwable t) {
            return null;
        }
    }

    @Inject(method = "setAura", at = @At("HEAD"), cancellable = true, remap = false)
    private void elf$redirectDirectAuraGain(double newAura, CallbackInfo ci) {
        if (ELF$HOLDER == null) return;
        Object holderObj;
        try {
            holderObj = ELF$HOLDER.get(this);
        } catch (Throwable t) {
            return;
        }
        // The holder must be both a StorageHolder and a LivingEntity. Otherwise the write passes
        // through.
        if (!(holderObj instanceof StorageHolder) || !(holderObj instanceof LivingEntity entity)) return;
        if (entity.level().isClientSide()) return;

        // For example, with aura at 40, setAura(55) gives a delta of 15. The 15 goes to magicule
        // and aura stays at 40.
        double delta = newAura - this.getAura();
        // Decreases and unchanged writes always reach the original setter.
        if (delta <= 0.0) return;
        // The skill lookup runs only for real increases.
        if (!ModUtil.hasSkill(entity, ELF_MANA_FLOW_ID)) return;

        EnergyHelper.gainMagicule(entity, delta, EnergyHelper.GainType.NORMAL);
        ci.cancel();
    }
}
