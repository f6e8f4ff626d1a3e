package com.daltario.tensura_minesura.event;

import com.daltario.tensura_minesura.registry.extra.ExtraSkills;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Magicule Injection: while equipped and a target is in sight, scan the target every 10 ticks and
 * show their magicule as a colored segmented bar on the action bar. Colors go green → yellow → red
 * and the bar turns red with a [FULL] flag once saturated, or an [OVERFILLED] flag above the max.
 * Pure visualization.
 */
public class MagiculeInjectionHandler {
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The target is scanned only every 10 ticks.
        if (player.tickCount % 10 != 0) return;
        if (!ExtraSkills.MAGICULE_INJECTION.get().isInSlot(player)) return;

        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(player, 12.0, true, false);
        if (target == null) return;
        IExistence ex = TensuraStorages.getExistenceFrom(target);
        if (ex == null) return;

        double cur = ex.getMagicule();
        double max = EnergyHelper.getMaxMagicule(target);
        // A zero or negative maximum would break the division, so such targets show nothing.
        if (max <= 0.0) return;

        // The fill is clamped to [0, 1], so an overfilled target still draws a full bar. The
        // excess is reported in the flag instead.
        double fill = Math.max(0.0, Math.min(1.0, cur / max));
        String color = fill >= 0.999 ? "§c" : fill >= 0.75 ? "§e" : "§a";

        StringBuilder bar = new StringBuilder(color);
        // Example: a fill of 0.46 rounds to 5. Five segments take the fill color, then "§8" greys
        // the other five. At 10 the grey code is never appended.
        int filled = (int) Math.round(fill * 10.0);
        for (int i = 0; i < 10; i++) {
            if (i == filled) bar.append("§8");
            bar.append("▮");
        }

        // cur > max is tested directly because the clamped fill cannot tell full from overfilled.
        String full = cur > max ? " §c[OVERFILLED +" + compact(cur - max) + "]"
                : (fill >= 0.999 ? " §c[FULL]" : "");
        player.displayClientMessage(Component.literal("§b✦ " + target.getName().getString()
                + " §7MP " + compact(cur) + "/" + compact(max)
                + " §7[" + bar + "§7]" + full), true);
    }

    private static String compact(double v) {
        // 1_500_000 prints as "1.5M" and 2_340 as "2.3k".
        if (v >= 1_000_000) return String.format("%.1fM", v / 1_000_000);
        if (v >= 1_000) return String.format("%.1fk", v / 1_000);
        // Values below 1000 are truncated, so 999.9 prints as "999".
        return String.valueOf((long) v);
    }
}
