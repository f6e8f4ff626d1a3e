// Stand-in for Tensura Reincarnated's RequestNamingMenuPacket: only what Tensura Minesura calls.
package io.github.manasmods.tensura.network.c2s;

import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** A player asks to name (and so appraise) a target: the server runs NAMING_EVENT before showing the naming menu. */
public class RequestNamingMenuPacket {
    public static enum NamingType {
        ;
    }

    /** What the naming menu would show: the target's name and EP, the EP the naming needs, the naming type (null: none set); refused = a listener stopped it. */
    public record Shown(String name, double ep, double requiredEP, NamingType type, boolean refused) {
    }

    /** Server side of the request: NAMING_EVENT over the target's name and EP (the stand-in asks the target's EP for naming). */
    public static Shown handle(Player viewer, LivingEntity target) {
        double ep = EnergyHelper.getMaxEP(target);
        Changeable<Double> shownEP = Changeable.of(ep);
        Changeable<Double> requiredEP = Changeable.of(ep);
        Changeable<NamingType> type = Changeable.of(null);
        Changeable<String> name = Changeable.of(target.getName().getString());
        boolean refused = false;
        for (TensuraEntityEvents.NamingEvent listener : TensuraEntityEvents.NAMING_EVENT.listeners()) {
            EventResult result = listener.naming(target, viewer, shownEP, requiredEP, type, name);
            if (result.interruptsFurtherEvaluation()) {
                refused = result.isFalse();
                break;
            }
        }
        return new Shown(name.get(), shownEP.get(), requiredEP.get(), type.get(), refused);
    }
}
