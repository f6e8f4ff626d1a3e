// Stand-in for NeoForge's RegisterParticleProvidersEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.event;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

/**
 * Mod-bus event collecting client particle providers; they go to the client's particle engine. A sprite-set provider
 * gets the sprites its {@code assets/<namespace>/particles/<name>.json} lists, as the game loads them.
 */
public class RegisterParticleProvidersEvent extends Event {
    private static final ResourceLocation ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new LinkedHashMap<>();

    public <T extends net.minecraft.core.particles.ParticleOptions> void registerSpriteSet(
            ParticleType<T> type, ParticleEngine.SpriteParticleRegistration<T> registration) {
        List<TextureAtlasSprite> sprites = sprites(BuiltInRegistries.PARTICLE_TYPE.getKey(type));
        // With lifetime 0 the divisor becomes 1, so the first sprite is picked; the game divides
        // by lifetime itself and throws there.
        ParticleProvider<T> provider = registration.create((age, lifetime) -> sprites.get(age * (sprites.size() - 1) / Math.max(1, lifetime)));
        providers.put(type, provider);
        net.minecraft.client.Minecraft.getInstance().particleEngine.register(type, provider);
    }

    private static List<TextureAtlasSprite> sprites(ResourceLocation id) {
        String path = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        // The texture list is read from the classpath once, when registering; the game fills
        // sprite sets from resource packs on each resource reload.
        try (InputStream in = RegisterParticleProvidersEvent.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("Missing texture list for particle " + id);
            for (JsonElement texture : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("textures"))
                sprites.add(new TextureAtlasSprite(ATLAS, ResourceLocation.parse(texture.getAsString())));
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Could not read " + path, e);
        }
        if (sprites.isEmpty()) throw new IllegalStateException("No textures for particle " + id);
        return sprites;
    }

    public Map<ParticleType<?>, ParticleProvider<?>> getProviders() {
        return Collections.unmodifiableMap(providers);
    }
}
