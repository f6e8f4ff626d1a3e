/*
 * Hooks another mod's main class, if it is loaded, to keep its instance in RandomJoinSpawnBridge
 * and to push back that mod's first spawn search for a newly joined player. Both hooks use require
 * = 0, so a missing target skips injection instead of failing. The delay is applied by reflection:
 * read the private searchManager field, fetch or create the player's job through
 * getOrCreate(UUID), then set its public nextTryTick. Any reflection failure leaves that mod's
 * timing unchanged.
 */
package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.core.RandomJoinSpawnBridge;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Atrasa o inicio da busca de spawn da mod externa {@code randomjoinspawnspacingplayer}
 * por {@value #DELAY_TICKS} ticks.
 */
@Pseudo
@Mixin(targets = "com.smockeur.randomjoinspawnspacingplayer.RandomJoinSpawnSpacingPlayer", remap = false)
public abstract class RandomJoinSpawnDelayMixin {

    /**
     * At the standard 20 ticks per second, this is 5 seconds.
     */
    private static final int DELAY_TICKS = 100;

    /**
     * Runs at the end of the constructor, so the object stored in the bridge is fully built.
     * Inside the mixin, "this" is that mod's instance.
     */
    @Inject(method = "<init>", at = @At("TAIL"), require = 0)
    private void minesura$captureInstance(IEventBus bus,
                                          ModContainer container,
                                          CallbackInfo ci) {
        RandomJoinSpawnBridge.modInstance = this;
    }

    /**
     * Runs after the onFirstJoin body, so the tick it writes replaces whatever retry tick that
     * body left on the job.
     */
    @Inject(method = "onFirstJoin", at = @At("TAIL"), require = 0)
    private void minesura$delaySpawnSearch(PlayerEvent.PlayerLoggedInEvent event,
                                            CallbackInfo ci) {
        try {
            // Only server-side players have a server tick count to schedule against.
            if (!(event.getEntity() instanceof ServerPlayer player)) {
                return;
            }

            // getDeclaredField looks only in the runtime class itself, and setAccessible opens the
            // private field.
            Field searchManagerField = this.getClass().getDeclaredField("searchManager");
            searchManagerField.setAccessible(true);
            Object searchManager = searchManagerField.get(this);
            if (searchManager == null) {
                return;
            }

            // getMethod and, below, getField find only public members.
            Method getOrCreate = searchManager.getClass().getMethod("getOrCreate", UUID.class);
            Object job = getOrCreate.invoke(searchManager, player.getUUID());
            if (job == null) {
                return;
            }

            Field nextTryTick = job.getClass().getField("nextTryTick");
            // For example, a join at server tick 2000 sets the first try to tick 2100.
            int currentTick = player.getServer().getTickCount();
            nextTryTick.setInt(job, currentTick + DELAY_TICKS);
        } catch (ReflectiveOperationException ignored) {
        }
    }
}
