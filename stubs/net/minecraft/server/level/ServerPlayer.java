// Stand-in for Minecraft's ServerPlayer: only what Tensura Minesura calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stats;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    /** Plain text of every chat or action-bar message sent to this player, in order. */
    public final List<String> received = new ArrayList<>();
    private ServerStatsCounter stats = new ServerStatsCounter();
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;
    private int containerCounter;
    private Component tabListDisplayName;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public boolean hasPermissions(int level) {
        return server.getProfilePermissions(getGameProfile()) >= level;
    }

    public ServerStatsCounter getStats() {
        return stats;
    }

    /** Moves as a living entity; a move along the ground counts as centimetres walked (or sprinted). */
    @Override
    public void aiStep() {
        double x = getX();
        double z = getZ();
        super.aiStep();
        int cm = (int) Math.round(Math.sqrt((getX() - x) * (getX() - x) + (getZ() - z) * (getZ() - z)) * 100.0);
        if (cm > 0 && onGround()) {
            stats.increment(this, Stats.CUSTOM.get(isSprinting() ? Stats.SPRINT_ONE_CM : Stats.WALK_ONE_CM), cm);
        }
    }

    // --- chat -------------------------------------------------------------

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /** Prints "[to NAME] text" (or "[to NAME actionbar] text") and keeps the text in {@link #received}. */
    public void sendSystemMessage(Component message, boolean overlay) {
        String text = message.getString();
        String name = getGameProfile().getName();
        System.out.println((overlay ? "[to " + name + " actionbar] " : "[to " + name + "] ") + text);
        received.add(text);
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        sendSystemMessage(message, overlay);
    }

    /** A sound only this player hears: nothing is played here. */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    // --- names ------------------------------------------------------------

    public void refreshTabListName() {
        // The new name is only stored; the game also sends it to every connected player.
        PlayerEvent.TabListNameFormat event = NeoForge.EVENT_BUS.post(new PlayerEvent.TabListNameFormat(this));
        this.tabListDisplayName = event.getDisplayName();
    }

    public Component getTabListDisplayName() {
        return tabListDisplayName;
    }

    // --- menus ------------------------------------------------------------

    /** Opens the provider's menu as the current container menu; its window id, or empty if none was made. */
    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, (RegistryFriendlyByteBuf) null);
    }

    private OptionalInt openMenu(MenuProvider provider, RegistryFriendlyByteBuf extraData) {
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        // No PlayerContainerEvent.Open is posted and no initMenu runs before the menu is set,
        // unlike NeoForge's server player; closeContainer still posts Close.
        containerMenu = menu;
        connection.send(new ClientboundOpenScreenPacket(containerCounter, menu.getType(), provider.getDisplayName(), extraData));
        return OptionalInt.of(containerCounter);
    }

    /** NeoForge's variant: the extra data for the client menu is written to a buffer, then the menu opens. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        RegistryFriendlyByteBuf extraData = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        extraDataWriter.accept(extraData);
        return openMenu(provider, extraData);
    }

    public void closeContainer() {
        int id = containerMenu.containerId;
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, containerMenu));
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
        if (connection != null) connection.closeMenu(id);
    }

    // --- places -----------------------------------------------------------

    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public ResourceKey<Level> getRespawnDimension() {
        return respawnDimension;
    }

    public float getRespawnAngle() {
        return respawnAngle;
    }

    public boolean isRespawnForced() {
        return respawnForced;
    }

    /** Sets (or with a null pos forgets) the respawn point; with sendMessage a new point is told to the player. */
    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced,
            boolean sendMessage) {
        if (sendMessage && pos != null && !(pos.equals(respawnPosition) && dimension == respawnDimension)) {
            sendSystemMessage(Component.translatable("block.minecraft.set_spawn"));
        }
        if (pos == null) {
            this.respawnDimension = Level.OVERWORLD;
            this.respawnPosition = null;
            this.respawnAngle = 0.0F;
            this.respawnForced = false;
        } else {
            this.respawnDimension = dimension;
            this.respawnPosition = pos.immutable();
            this.respawnAngle = angle;
            this.respawnForced = forced;
        }
    }

    /** Moves the player, into another level if need be (then PlayerChangedDimensionEvent). */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        Level from = level();
        if (from != level) {
            if (from != null) {
                from.removeEntity(this);
            }
            setLevel(level);
            moveTo(x, y, z, yRot, xRot);
            level.addFreshEntity(this);
            if (from != null) {
                NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), level.dimension()));
            }
        } else {
            // A move within one level only sets the position; the game also sends the player's
            // connection a position packet.
            moveTo(x, y, z, yRot, xRot);
        }
    }

    /**
     * relativeMovements is ignored, so each value is absolute and the result is always true; in
     * the game a flagged coordinate or angle is an offset from the current one.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<?> relativeMovements, float yRot,
            float xRot) {
        teleportTo(level, x, y, z, yRot, xRot);
        return true;
    }

    // --- respawn ----------------------------------------------------------

    /**
     * Fills this new player from the old one after death (or from the End): the inventory when kept,
     * everything else when keepEverything, the persisted data, the statistics and the respawn point;
     * then PlayerEvent.Clone.
     */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        Inventory mine = getInventory();
        Inventory theirs = old.getInventory();
        if (keepEverything || level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            for (int i = 0; i < theirs.getContainerSize(); i++) {
                mine.setItem(i, theirs.getItem(i));
            }
            mine.selected = theirs.selected;
        }
        // Experience and the ender chest are not carried over; the game copies the ender chest
        // every time and experience whenever the inventory is kept.
        if (keepEverything) {
            setHealth(old.getHealth());
            getFoodData().setFoodLevel(old.getFoodData().getFoodLevel());
            getFoodData().setSaturation(old.getFoodData().getSaturationLevel());
        }
        CompoundTag oldData = old.getPersistentData();
        if (oldData.contains(PERSISTED_NBT_TAG)) {
            getPersistentData().put(PERSISTED_NBT_TAG, oldData.getCompound(PERSISTED_NBT_TAG).copy());
        }
        stats = old.stats;
        getAbilities().mayfly = old.getAbilities().mayfly;
        getAbilities().instabuild = old.getAbilities().instabuild;
        getAbilities().invulnerable = old.getAbilities().invulnerable;
        setRespawnPosition(old.respawnDimension, old.respawnPosition, old.respawnAngle, old.respawnForced, false);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(this, old, !keepEverything));
    }
}
