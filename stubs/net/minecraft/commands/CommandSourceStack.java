// Stand-in for Minecraft's CommandSourceStack: who runs a command (server, level, position, entity, permission level).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final CommandSource source;
    private final Vec2 rotation;
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final Entity entity;
    private final int permissionLevel;
    private final String textName;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity, int permissionLevel, String textName) {
        this(CommandSource.NULL, position, Vec2.ZERO, level, permissionLevel, textName, server, entity, false);
    }

    public CommandSourceStack(CommandSource source, Vec3 position, Vec2 rotation, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, Entity entity) {
        // The displayName argument is dropped, so getDisplayName rebuilds it from textName, unlike
        // Minecraft, which keeps the given component.
        this(source, position, rotation, level, permissionLevel, textName, server, entity, false);
    }

    private CommandSourceStack(CommandSource source, Vec3 position, Vec2 rotation, ServerLevel level, int permissionLevel,
                               String textName, MinecraftServer server, Entity entity, boolean silent) {
        this.source = source;
        // A null rotation or position becomes zero here, unlike Minecraft, which stores the
        // arguments as given.
        this.rotation = rotation == null ? Vec2.ZERO : rotation;
        this.server = server;
        this.level = level;
        this.position = position == null ? Vec3.ZERO : position;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.silent = silent;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec2 getRotation() {
        return rotation;
    }

    public CommandSource getSource() {
        return source;
    }

    public Vec3 getPosition() {
        return position;
    }

    public Entity getEntity() {
        return entity;
    }

    public Entity getEntityOrException() throws CommandSyntaxException {
        if (entity == null) throw new CommandSyntaxException("An entity is required to run this command here");
        return entity;
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer p ? p : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public boolean isPlayer() {
        return entity instanceof ServerPlayer;
    }

    public String getTextName() {
        return textName;
    }

    public Component getDisplayName() {
        return Component.literal(textName);
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(source, position, rotation, level, permissionLevel, textName, server, entity, true);
    }

    public CommandSourceStack withPermission(int level) {
        return new CommandSourceStack(source, position, rotation, this.level, level, textName, server, entity, silent);
    }

    public CommandSourceStack withMaximumPermission(int level) {
        return level > permissionLevel ? withPermission(level) : this;
    }

    public CommandSourceStack withEntity(Entity e) {
        return new CommandSourceStack(source, position, rotation, level, permissionLevel, textName, server, e, silent);
    }

    public CommandSourceStack withPosition(Vec3 pos) {
        return new CommandSourceStack(source, pos, rotation, level, permissionLevel, textName, server, entity, silent);
    }

    public CommandSourceStack withLevel(ServerLevel l) {
        return new CommandSourceStack(source, position, rotation, l, permissionLevel, textName, server, entity, silent);
    }

    /** Prints "[cmd] text" unless the output is suppressed. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        // Prints to standard output and ignores broadcastToAdmins, unlike Minecraft, which sends
        // the message to the source and may echo it to operators.
        if (!silent) System.out.println("[cmd] " + message.get().getString());
    }

    /** Prints "[cmd error] text" unless the output is suppressed. */
    public void sendFailure(Component message) {
        // Prints to standard output instead of sending the message to the source, as Minecraft
        // does.
        if (!silent) System.out.println("[cmd error] " + message.getString());
    }

    public void sendSystemMessage(Component message) {
        if (!silent) System.out.println("[cmd] " + message.getString());
    }
}
