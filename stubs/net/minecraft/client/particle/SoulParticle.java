// Stand-in for Minecraft's SoulParticle: only what Tensura Minesura calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.SimpleParticleType;

/** A soul particle, animated with its type's sprite set. */
public class SoulParticle extends Particle {
    private final SpriteSet sprites;

    SoulParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = sprites;
    }

    /** The soul particle's provider: keeps the sprite set it animates with. */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        public SpriteSet sprites() {
            return sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            return new SoulParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }
}
