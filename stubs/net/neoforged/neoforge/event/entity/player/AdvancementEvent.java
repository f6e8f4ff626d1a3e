// Stand-in for NeoForge's AdvancementEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

/**
 * Events about a player's advancements. getEntity() is typed LivingEntity (not Player) because the mod
 * tests it with "instanceof Player p", which Java 17 rejects on an expression already typed Player.
 */
public abstract class AdvancementEvent extends LivingEvent {
    private final AdvancementHolder advancement;

    protected AdvancementEvent(Player player, AdvancementHolder advancement) {
        super(player);
        this.advancement = advancement;
    }

    public AdvancementHolder getAdvancement() {
        return advancement;
    }

    /** Posted when a player completes an advancement. */
    public static class AdvancementEarnEvent extends AdvancementEvent {
        public AdvancementEarnEvent(Player player, AdvancementHolder earned) {
            super(player, earned);
        }
    }
}
