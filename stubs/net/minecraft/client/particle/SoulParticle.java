// Stand-in for Minecraft's SoulParticle: only what Tensura Minesura calls.
package net.minecraft.client.particle;

import net.minecraft.core.particles.SimpleParticleType;

public class SoulParticle {
    /** The soul particle's provider: keeps the sprite set it animates with. */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        public SpriteSet sprites() {
            return sprites;
        }
    }
}
