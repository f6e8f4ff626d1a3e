package com.daltario.tensura_minesura.item.legendary;

import io.github.manasmods.tensura.entity.TensuraProjectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

/** The held ability of the projectile legendary blades: the projectile flies from the wielder's eyes where they look. */
final class LegendaryShot {
    private LegendaryShot() {
    }

    static void loose(ServerLevel level, Player player, TensuraProjectile projectile) {
        projectile.setSpeed(2.0F);
        projectile.setDamage(40.0F);
        projectile.setNoGravity(true);
        projectile.setPos(player.getEyePosition().add(0.0D, -0.25, 0.0D).add(player.getLookAngle().normalize()));
        projectile.shootFromRot(player.getLookAngle());
        level.addFreshEntity(projectile);
    }
}
