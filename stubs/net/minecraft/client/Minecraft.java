// Stand-in for Minecraft's Minecraft: only what Tensura Minesura calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The headless client: one instance holding the local player, its level, the open screen, the
 * font and options. Nothing is drawn; screens are initialised, ticked, rendered into a
 * {@link GuiGraphics} that records text, and fed mouse and key input.
 */
public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Font font = new Font();
    public final Options options = new Options();
    public MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
    public final ParticleEngine particleEngine = new ParticleEngine();

    private User user = offlineUser("Player");
    private final Window window = new Window(1920, 1080, 2);
    private final SoundManager soundManager = new SoundManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final Map<ResourceLocation, LayeredDraw.Layer> guiLayers = new LinkedHashMap<>();

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** An account with the offline-mode UUID of that name. */
    public static User offlineUser(String name) {
        return new User(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Window getWindow() {
        return window;
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    /** Runs the task on the client thread: here, at once. */
    public void execute(Runnable task) {
        task.run();
    }

    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    /** Closes the open screen (posting ScreenEvent.Closing) and opens the new one, running its init. */
    public void setScreen(Screen newScreen) {
        Screen old = this.screen;
        if (old != null && newScreen != old) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.removed();
        }
        this.screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** One client tick: ClientTickEvent.Pre, the screen's tick, ClientTickEvent.Post. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Renders the open screen into a fresh GuiGraphics (posting ScreenEvent.Render.Post) and returns it. */
    public GuiGraphics renderScreen(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        if (screen != null) {
            Screen current = screen;
            current.render(graphics, mouseX, mouseY, 1.0F);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(current, graphics, mouseX, mouseY, 1.0F));
        }
        return graphics;
    }

    /**
     * A mouse press on the open screen: ScreenEvent.MouseButtonPressed.Pre, then the screen unless cancelled;
     * what it sends to the server arrives once the press is handled.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (screen == null) return false;
        Screen current = screen;
        return net.neoforged.neoforge.network.PacketDistributor.clientInput(() -> {
            ScreenEvent.MouseButtonPressed.Pre event = new ScreenEvent.MouseButtonPressed.Pre(current, mouseX, mouseY, button);
            if (NeoForge.EVENT_BUS.post(event).isCanceled()) return true;
            boolean handled = current.mouseClicked(mouseX, mouseY, button);
            current.mouseReleased(mouseX, mouseY, button);
            return handled;
        });
    }

    /** A key press on the open screen. */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return screen != null && net.neoforged.neoforge.network.PacketDistributor.clientInput(
                () -> screen.keyPressed(keyCode, scanCode, modifiers));
    }

    /** Typed characters on the open screen, one by one. */
    public boolean typeText(String text) {
        if (screen == null) return false;
        boolean any = false;
        for (char c : text.toCharArray()) {
            any |= net.neoforged.neoforge.network.PacketDistributor.clientInput(() -> screen != null && screen.charTyped(c, 0));
        }
        return any;
    }

    /** Adds a HUD layer (RegisterGuiLayersEvent), drawn above the ones before it. */
    public void addGuiLayer(ResourceLocation id, LayeredDraw.Layer layer) {
        guiLayers.put(id, layer);
    }

    public Map<ResourceLocation, LayeredDraw.Layer> getGuiLayers() {
        return Collections.unmodifiableMap(guiLayers);
    }

    /** Draws the HUD (every GUI layer, in order) into a fresh GuiGraphics and returns it. */
    public GuiGraphics renderGui(DeltaTracker deltaTracker) {
        GuiGraphics graphics = new GuiGraphics(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        for (LayeredDraw.Layer layer : guiLayers.values()) layer.render(graphics, deltaTracker);
        return graphics;
    }
}
