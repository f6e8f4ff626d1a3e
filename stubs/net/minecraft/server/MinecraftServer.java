// Stand-in for Minecraft's MinecraftServer: only what Tensura Minesura calls.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The server: its levels by key (a ServerLevel adds itself when made), the player list, the tick
 * count, game rules, scoreboard, commands, a profile cache and a queue of tasks for the server thread.
 */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameRules gameRules = new GameRules();
    private final Scoreboard scoreboard = new Scoreboard();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private Commands commands;
    private int tickCount;
    private boolean running = true;

    public MinecraftServer() {
    }

    // ---- levels ----

    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return key == null ? null : levels.get(key);
    }

    public ServerLevel overworld() {
        ServerLevel level = levels.get(Level.OVERWORLD);
        if (level == null && !levels.isEmpty()) {
            level = levels.values().iterator().next();
        }
        return level;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return new ArrayList<>(levels.values());
    }

    public Set<ResourceKey<Level>> levelKeys() {
        return levels.keySet();
    }

    // ---- state ----

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    /** Permission level of a profile: its operator level, 0 otherwise. */
    public int getProfilePermissions(com.mojang.authlib.GameProfile profile) {
        return playerList.getOpLevel(profile);
    }

    public int getOperatorUserPermissionLevel() {
        return 4;
    }

    public int getTickCount() {
        return tickCount;
    }

    public boolean isRunning() {
        return running;
    }

    public void halt(boolean wait) {
        running = false;
    }

    public boolean isDedicatedServer() {
        return false;
    }

    public net.minecraft.core.RegistryAccess registryAccess() {
        return net.minecraft.core.RegistryAccess.BUILT_IN;
    }

    // ---- commands ----

    public Commands getCommands() {
        if (commands == null) {
            commands = new Commands();
        }
        return commands;
    }

    /** A source for commands run by the server itself: at the overworld spawn, permission level 4. */
    public CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        Vec3 pos = level == null ? Vec3.ZERO : Vec3.atLowerCornerOf(level.getSharedSpawnPos());
        return new CommandSourceStack(CommandSource.NULL, pos, Vec2.ZERO, level, 4, "Server",
                Component.literal("Server"), this, null);
    }

    // ---- server thread tasks ----

    /** Queues the task; queued tasks run at the end of the current (or next) tick, or by runAllTasks. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public CompletableFuture<Void> submit(Runnable task) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        tasks.add(() -> {
            try {
                task.run();
                future.complete(null);
            } catch (RuntimeException e) {
                future.completeExceptionally(e);
                throw e;
            }
        });
        return future;
    }

    /** Runs every queued task, including ones queued while running. */
    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    // ---- ticking ----

    /** One server tick: ServerTickEvent.Pre, every level ticks, queued tasks run, ServerTickEvent.Post. */
    public void tickServer(BooleanSupplier haveTime) {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(haveTime, this));
        for (ServerLevel level : getAllLevels()) {
            level.tick(haveTime);
        }
        runAllTasks();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(haveTime, this));
    }

    public void tick() {
        tickServer(() -> true);
    }

    /** Writes the saved data of every level (kept in memory). */
    public void saveAllChunks() {
        for (ServerLevel level : getAllLevels()) {
            level.getDataStorage().save();
        }
    }
}
