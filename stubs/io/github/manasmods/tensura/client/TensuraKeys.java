// Stand-in for Tensura Reincarnated's client key handling: its menu key and the race ability key.
package io.github.manasmods.tensura.client;

import com.mojang.blaze3d.platform.InputConstants;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.client.screen.MainScreen;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The host's keys: each client tick, a press of the menu key opens the main screen, one of the race key uses the race ability. */
public final class TensuraKeys {
    public static final KeyMapping MAIN_MENU = new KeyMapping("key.tensura.main_menu", InputConstants.Type.KEYSYM, 'M', "key.categories.tensura");
    public static final KeyMapping RACE_ABILITY = new KeyMapping("key.tensura.race_ability", InputConstants.Type.KEYSYM, 'R', "key.categories.tensura");

    private TensuraKeys() {
    }

    public static void register(RegisterKeyMappingsEvent event) {
        event.register(MAIN_MENU);
        event.register(RACE_ABILITY);
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, e -> tick());
    }

    private static void tick() {
        Minecraft mc = Minecraft.getInstance();
        while (MAIN_MENU.consumeClick()) if (mc.player != null) mc.setScreen(new MainScreen());
        // the press reaches the server (in this process: the player's server copy) and uses the race ability there
        while (RACE_ABILITY.consumeClick()) {
            if (mc.player != null && ClientLevel.serverCopy(mc.player) instanceof LivingEntity server) RaceAPI.getRaceFrom(server).activateAbility();
        }
    }
}
