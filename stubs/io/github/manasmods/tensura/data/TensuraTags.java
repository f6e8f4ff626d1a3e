// Stand-in for Tensura Reincarnated's TensuraTags: only what Tensura Minesura calls.
package io.github.manasmods.tensura.data;

import io.github.manasmods.tensura.registry.TensuraRegistration;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;

public class TensuraTags {
    public static class DamageTypes {
        public static final TagKey<DamageType> BYPASS_BARRIER =
                TagKey.create(Registries.DAMAGE_TYPE, TensuraRegistration.id("bypass_barrier"));
        public static final TagKey<DamageType> BYPASS_DISTORTION_FIELD =
                TagKey.create(Registries.DAMAGE_TYPE, TensuraRegistration.id("bypass_distortion_field"));
    }
}
