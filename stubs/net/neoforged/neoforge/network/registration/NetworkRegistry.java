// Stand-in for NeoForge's NetworkRegistry: the payload types registered through PayloadRegistrar.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Keeps, per payload id, the codec, the handler and the direction; delivers payloads in-process. */
public class NetworkRegistry {
    public enum Direction {
        TO_SERVER,
        TO_CLIENT
    }

    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, Direction direction, String version) {
    }

    private static final Map<ResourceLocation, Registration<?>> REGISTRATIONS = new ConcurrentHashMap<>();

    /**
     * The version is stored but never compared, whereas NeoForge checks payload versions against
     * the other side when a connection is set up.
     */
    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, Direction direction,
            String version) {
        if (REGISTRATIONS.putIfAbsent(type.id(), new Registration<>(codec, handler, direction, version)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " registered twice");
        }
    }

    /**
     * Encodes the payload through its StreamCodec into a buffer, decodes it back and runs the handler with a
     * context whose player() is the given receiver-side player.
     */
    public static void deliver(CustomPacketPayload payload, Direction direction, Player contextPlayer, RegistryAccess access) {
        Registration<?> reg = REGISTRATIONS.get(payload.type().id());
        if (reg == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        if (reg.direction() != direction) {
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent " + direction);
        }
        deliver(reg, payload, contextPlayer, access);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Registration<T> reg, CustomPacketPayload payload,
            Player contextPlayer, RegistryAccess access) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        StreamCodec<RegistryFriendlyByteBuf, T> codec = (StreamCodec<RegistryFriendlyByteBuf, T>) reg.codec();
        codec.encode(buf, (T) payload);
        T received = codec.decode(buf);
        // The context supplies only the player, and the handler runs at once within the sender's
        // call; NeoForge sends the encoded bytes over a connection instead.
        IPayloadContext context = () -> contextPlayer;
        reg.handler().handle(received, context);
    }
}
