// Stand-in for Minecraft's PlayerAdvancements: only what the advancement command needs.
package net.minecraft.server;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;

/** The advancements one player has completed (each has one criterion here); completing one posts AdvancementEarnEvent. */
public class PlayerAdvancements {
    private final Set<ResourceLocation> done = new HashSet<>();
    private ServerPlayer player;

    public void setPlayer(ServerPlayer player) {
        this.player = player;
    }

    /** Completes the advancement; false when it was already done. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        if (!done.add(advancement.id())) return false;
        NeoForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(player, advancement));
        return true;
    }
}
