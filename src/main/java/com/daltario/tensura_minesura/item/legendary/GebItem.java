/*
 * Sets up the earth legendary blade on the LegendaryWeaponItem base; its held ability skips
 * LegendaryShot and places a spike entity itself, choosing its own position, damage and height.
 */
package com.daltario.tensura_minesura.item.legendary;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.magic.spike.DripstoneSpikeEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** Geb: an earth-cored legendary blade; its held ability raises an earth spike a few blocks ahead. */
public class GebItem extends LegendaryWeaponItem {

    public GebItem() {
        super(17, -3.0f, ChatFormatting.GOLD, 10, false);
    }

    @Override
    protected ResourceKey<DamageType> meleeElement() {
        return TensuraDamageTypes.EARTH_ELEMENTAL;
    }

    @Override
    protected String abilityName() {
        return "Earth Spike";
    }

    @Override
    protected void fireAbility(ServerLevel level, Player player, ItemStack stack) {
        Vec3 look = player.getLookAngle();
        // Only the horizontal parts of the unit look vector are scaled, so the spike stays at foot
        // height and its distance shrinks with pitch: looking level puts it 4 blocks out, looking
        // 60° up or down only 4 × cos 60° = 2 blocks.
        Vec3 at = player.position().add(look.x * 4.0, 0.0, look.z * 4.0);
        DripstoneSpikeEntity spike = new DripstoneSpikeEntity(level, player);
        spike.setPos(at);
        spike.setDamage(40.0F);
        spike.setHeight(4.0f);
        level.addFreshEntity(spike);
    }
}
