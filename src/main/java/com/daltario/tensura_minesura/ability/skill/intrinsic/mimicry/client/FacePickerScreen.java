/*
 * Builds a non-pausing list of buttons from the client's online-player list, skipping the local
 * player. Clicking a name sends a StealFacePayload for it and closes the screen, while Cancel
 * closes without sending.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.mimicry.client;

import com.daltario.tensura_minesura.ability.skill.intrinsic.mimicry.StealFacePayload;
import com.daltario.tensura_minesura.client.ui.ScaledScreen;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Lists every other online player; clicking one steals their face. */
public class FacePickerScreen extends ScaledScreen {

    public FacePickerScreen() {
        super(Component.literal("Steal a Face"));
    }

    @Override
    protected void init() {
        Minecraft mc = Minecraft.getInstance();
        ClientPacketListener conn = mc.getConnection();
        UUID self = mc.player != null ? mc.player.getUUID() : null;
        // Width and height are divided by uiScale, and all button positions use these divided
        // sizes, the same division the title uses when it is centred.
        float f = uiScale();
        int dw = (int) (width / f);
        int dh = (int) (height / f);
        int x = dw / 2 - 100;
        int y = 40;
        if (conn != null) {
            for (PlayerInfo info : conn.getOnlinePlayers()) {
                UUID id = info.getProfile().getId();
                // Without a local player nothing is skipped, so the player's own entry also
                // appears.
                if (self != null && self.equals(id)) continue;
                String name = info.getProfile().getName();
                addRenderableWidget(Button.builder(Component.literal(name), b -> {
                    // id and name are captured on each loop pass, so each button sends its own
                    // player.
                    PacketDistributor.sendToServer(new StealFacePayload(id, name));
                    onClose();
                }).bounds(x, y, 200, 20).build());
                y += 22;
                // Stops once the next slot would pass dh - 50, so the last button's bottom stays
                // at or above the Cancel button at dh - 30; with dh 240, buttons sit at 40 through
                // 172, seven in all.
                if (y > dh - 50) break;
            }
        }
        addRenderableWidget(Button.builder(Component.literal("\u00A77Cancel"), b -> onClose())
                .bounds(x, dh - 30, 200, 20).build());
    }

    @Override
    protected void renderScaled(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // Widgets are drawn here by hand, then the title at y 18 on top of them.
        for (var renderable : renderables) {
            renderable.render(g, mouseX, mouseY, pt);
        }
        g.drawCenteredString(font, title, (int) (width / uiScale()) / 2, 18, 0xFFAA00FF);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
