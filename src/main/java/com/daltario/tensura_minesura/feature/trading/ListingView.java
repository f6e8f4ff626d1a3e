/*
 * Immutable snapshot of a listing's item, price, stock and per-player limit.
 */
package com.daltario.tensura_minesura.feature.trading;

import net.minecraft.world.item.ItemStack;

public record ListingView(ItemStack item, long price, int stock, int limit) {}
