package com.daltario.tensura_minesura.event;

import com.daltario.tensura_minesura.registry.ultimate.UltimateSkills;
import com.daltario.tensura_minesura.registry.unique.UniqueSkills;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The Light Bearer: while The Light Bearer or Ultimate Solstice is equipped, the player projects a
 * light source that follows them around. A level-15 {@link Blocks#LIGHT} block is placed at the
 * player's head or feet and moved as they move. It is removed when the effect ends (unequip /
 * death / log-out) so nothing lingers in the world.
 */
public class LightBearerHandler {
    private static final BlockState LIGHT_STATE = Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, 15);
    /**
     * Each player maps to the single light block they currently own. The dimension is stored with
     * it so the block is removed from the right level. Entries are dropped on unequip, death and
     * logout.
     */
    private static final Map<UUID, GlobalPos> ACTIVE_LIGHTS = new HashMap<>();

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.serverLevel();
        // Death or removal counts as not bearing, so the light is cleared in those cases too.
        boolean bearing = player.isAlive() && !player.isRemoved()
                && (UniqueSkills.THE_LIGHT_BEARER.get().isInSlot(player)
                || UltimateSkills.ULTIMATE_SOLSTICE.get().isInSlot(player));
        if (!bearing) {
            clearLight(player);
            return;
        }

        // crown the player with a drifting ring of end-rod light motes (passive flourish)
        if (player.tickCount % 3 == 0) {
            // The ring turns 0.15 rad per tick, so a full turn takes about 42 ticks (2π / 0.15 ≈
            // 41.9). Its three motes sit 120° apart at radius 0.6.
            double spin = player.tickCount * 0.15;
            for (int i = 0; i < 3; i++) {
                double a = spin + i * (Math.PI * 2.0 / 3.0);
                level.sendParticles(ParticleTypes.END_ROD,
                        player.getX() + Math.cos(a) * 0.6, player.getY() + player.getBbHeight() * 0.5,
                        player.getZ() + Math.sin(a) * 0.6, 1, 0, 0.04, 0, 0);
            }
        }

        BlockPos target = bestLightPos(level, player);
        GlobalPos current = ACTIVE_LIGHTS.get(player.getUUID());

        // already glowing at the right place in this dimension — nothing to do
        if (current != null && current.dimension().equals(level.dimension())
                && current.pos().equals(target)) return;

        // moved (or changed dimension): drop the old block, then place/keep tracking the new one
        removeLight(player.getServer(), current);
        // A null target means head, above-head and feet are all occupied. The old light is already
        // removed and the entry dropped, so the next tick tries again.
        if (target != null) {
            // UPDATE_ALL notifies neighbours and clients so the lighting change shows.
            level.setBlock(target, LIGHT_STATE, Block.UPDATE_ALL);
            ACTIVE_LIGHTS.put(player.getUUID(), GlobalPos.of(level.dimension(), target));
        } else {
            ACTIVE_LIGHTS.remove(player.getUUID());
        }
    }

    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) clearLight(player);
    }

    // Prefer head level, then one block higher, then feet level.
    private static BlockPos bestLightPos(ServerLevel level, ServerPlayer player) {
        // The eye height is floored to a block. For example, eyes at y = 65.62 give block y = 65.
        BlockPos head = BlockPos.containing(player.getX(), player.getEyeY(), player.getZ());
        if (canLight(level, head)) return head;
        BlockPos above = head.above();
        if (canLight(level, above)) return above;
        BlockPos feet = player.blockPosition();
        if (canLight(level, feet)) return feet;
        return null;
    }

    private static boolean canLight(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // An existing light block counts as free so it can be reused. Anything else, water
        // included, is never replaced.
        return state.isAir() || state.is(Blocks.LIGHT);
    }

    private static void clearLight(ServerPlayer player) {
        // The entry is removed before removeLight runs, so repeated calls while not bearing find
        // nothing and do nothing.
        removeLight(player.getServer(), ACTIVE_LIGHTS.remove(player.getUUID()));
    }

    // Only ever removes a Blocks.LIGHT — never clobbers real terrain.
    private static void removeLight(MinecraftServer server, GlobalPos gp) {
        if (server == null || gp == null) return;
        ServerLevel level = server.getLevel(gp.dimension());
        // If another block has taken the spot, it is left in place and only the map entry is gone.
        if (level != null && level.getBlockState(gp.pos()).is(Blocks.LIGHT)) {
            level.setBlock(gp.pos(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }
}
