package com.daltario.tensura_minesura.mixin;

import io.github.manasmods.manascore.storage.api.Storage;
import io.github.manasmods.manascore.storage.api.StorageHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Access to the {@code holder} field of {@code Storage}.
 */
@Mixin(Storage.class)
public interface StorageHolderAccessor {
    /**
     * Generated getter; the name must match the field in Storage exactly or the mixin fails to
     * apply.
     */
    @Accessor("holder")
    StorageHolder minesura$getHolder();
}
