// Stand-in for Tensura Reincarnated's TensuraEntityEvents: only what Tensura Minesura calls.
package io.github.manasmods.tensura.event;

import dev.architectury.event.Event;
import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.network.c2s.RequestNamingMenuPacket;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** Tensura's entity events; a listener returning interruptFalse() stops the action. */
public final class TensuraEntityEvents {
    public static final Event<Possession> POSSESSION_EVENT = new Event<>();
    public static final Event<ForceTame> FORCE_TAME_EVENT = new Event<>();
    public static final Event<ForceMovement> FORCE_MOVEMENT_EVENT = new Event<>();
    public static final Event<NamingEvent> NAMING_EVENT = new Event<>();
    public static final Event<SpiritualHurt> SPIRITUAL_HURT_EVENT = new Event<>();

    private TensuraEntityEvents() {
    }

    @FunctionalInterface
    public interface Possession {
        EventResult possess(LivingEntity target, LivingEntity user);
    }

    @FunctionalInterface
    public interface ForceTame {
        EventResult forceTame(LivingEntity target, LivingEntity user, boolean forced);
    }

    @FunctionalInterface
    public interface ForceMovement {
        EventResult forceMovement(LivingEntity target, @Nullable LivingEntity user, @Nullable ManasSkillInstance skill, Vec3 motion);
    }

    /** target is being named (or looked at for naming) by viewer; EP values, type and name may change. */
    @FunctionalInterface
    public interface NamingEvent {
        EventResult naming(LivingEntity target, Player viewer, Changeable<Double> ep, Changeable<Double> requiredEP,
                           Changeable<RequestNamingMenuPacket.NamingType> type, Changeable<String> name);
    }

    /** target takes spiritual damage; the damage may change. */
    @FunctionalInterface
    public interface SpiritualHurt {
        EventResult hurt(LivingEntity target, @Nullable Entity attacker, float amount, float resistance,
                         Changeable<Float> damage, DamageSource source);
    }
}
