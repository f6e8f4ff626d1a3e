/*
 * Shared base for Lord-tier spiritual magics. Each subclass passes only its element, and the base
 * fixes the spirit level to LORD, a mastery cap of 1000, a gold-styled display name and an icon
 * path under this mod's namespace.
 */
package com.daltario.tensura_minesura.ability.magic.lord;

import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Base Lord-level magic for the Minesura addon.
 * Extends SpiritualMagic with Lord spirit level for custom textures and naming.
 */
public abstract class BaseLordMagic extends SpiritualMagic {

    public BaseLordMagic(Element element) {
        super(element, SpiritLevel.LORD);
    }

    @Override
    public int getMaxMastery() {
        return 1000;
    }

    @Override
    public @Nullable MutableComponent getColoredName() {
        MutableComponent name = super.getName();
        return name == null ? null : name.withStyle(ChatFormatting.GOLD);
    }

    @Override
    public @Nullable ResourceLocation getSkillIcon() {
        ResourceLocation id = getRegistryName();
        // A registry path of foo gives tensura_minesura:textures/skill/foo.png, and with no
        // registry name the path falls back to unknown.
        String path = id == null ? "unknown" : id.getPath();
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/skill/" + path + ".png");
    }
}
