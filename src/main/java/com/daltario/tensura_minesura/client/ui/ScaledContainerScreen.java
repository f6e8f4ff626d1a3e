package com.daltario.tensura_minesura.client.ui;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Base of the mod's container screens. They lay out at the vanilla GUI scale (a scale of 1), so this adds
 * nothing to the container screen; subclasses set the image size in their constructor and place widgets in init.
 */
public abstract class ScaledContainerScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {

    protected ScaledContainerScreen(T menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }
}
