package com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;

/** The bounty reward chest: a plain 9×3 chest over the pending rewards, so they can be taken out. */
public class RewardChestMenu extends ChestMenu {

    public RewardChestMenu(int containerId, Inventory inv, SimpleContainer container) {
        super(MenuType.GENERIC_9x3, containerId, inv, container, 3);
    }
}
