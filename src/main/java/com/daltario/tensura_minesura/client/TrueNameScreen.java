/*
 * Name-entry screen with a text field capped at 10 characters and a Confirm button, drawn over a
 * centred background texture with a red title. Confirm trims the text and only if something
 * remains sends it to the server in a submit payload and closes; blank input leaves the screen
 * open with no message. The game is not paused while the screen is open.
 */
package com.daltario.tensura_minesura.client;

import com.daltario.tensura_minesura.network.TrueNameSubmitPayload;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Screen where the player submits their True Name.
 */
public class TrueNameScreen extends Screen {
    /**
     * Drawn at 256x176 from the top-left of a texture of that same size.
     */
    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/gui/true_name_background.png");
    private static final int BG_W = 256;
    private static final int BG_H = 176;

    private EditBox nameBox;

    public TrueNameScreen() {
        super(Component.literal("True Name"));
    }

    @Override
    protected void init() {
        int cx = this.width / 2;
        int cy = this.height / 2;

        // 180 pixels wide starting at cx - 90, so the field is centred horizontally and sits just
        // above the vertical centre.
        this.nameBox = new EditBox(this.font, cx - 90, cy - 12, 180, 20, Component.empty());
        // The limit counts raw characters, including spaces that confirm trims away.
        this.nameBox.setMaxLength(10);
        this.nameBox.setHint(Component.literal("your true name").withStyle(ChatFormatting.DARK_GRAY));
        this.addRenderableWidget(this.nameBox);
        // Focus starts in the field, so the player can type at once.
        this.setInitialFocus(this.nameBox);

        this.addRenderableWidget(Button.builder(Component.literal("Confirm"), b -> this.confirm())
                .bounds(cx - 60, cy + 28, 120, 20).build());
    }

    private void confirm() {
        String name = this.nameBox.getValue().trim();
        // Blank or whitespace-only input is ignored, and the screen stays open.
        if (!name.isEmpty()) {
            PacketDistributor.sendToServer(new TrueNameSubmitPayload(name));
            this.onClose();
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super draws the default backdrop first so the texture lands on top; on a 480x270 screen
        // the texture starts at (112, 47).
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        int x = (this.width - BG_W) / 2;
        int y = (this.height - BG_H) / 2;
        graphics.blit(BACKGROUND, x, y, 0.0F, 0.0F, BG_W, BG_H, BG_W, BG_H);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super draws the background and widgets, so the title drawn afterwards appears on top, 55
        // pixels above centre and above the name field.
        super.render(graphics, mouseX, mouseY, partialTick);
        int cx = this.width / 2;
        graphics.drawCenteredString(this.font,
                Component.literal("True Name").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
                cx, this.height / 2 - 55, 0xFFFFFF);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player world running while the name is being typed.
        return false;
    }
}
