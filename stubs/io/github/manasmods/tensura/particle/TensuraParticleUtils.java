// Stand-in for Tensura Reincarnated's TensuraParticleUtils: only what Tensura Minesura calls.
package io.github.manasmods.tensura.particle;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import org.joml.Vector3f;

/** Coloured wave and aura particles (here: dust of the colour, as large as the wave). */
public class TensuraParticleUtils {
    /**
     * The alpha, yOffset and flat arguments are ignored in this stub. Vanilla dust also clamps its
     * scale to 0.01–4, so a large wave shows as size-4 dust, unlike Tensura's own wave particles.
     */
    private static ParticleOptions wave(float r, float g, float b, float size) {
        return new DustParticleOptions(new Vector3f(r, g, b), Math.max(0.01F, size));
    }

    public static ParticleOptions getBlueWave(float alpha, float size, float yOffset, boolean flat) {
        return wave(0.2F, 0.4F, 1.0F, size);
    }

    public static ParticleOptions getColorlessWave(float alpha, float size, float yOffset, boolean flat) {
        return wave(1.0F, 1.0F, 1.0F, size);
    }

    public static ParticleOptions getColorlessWave(float alpha, int size) {
        return wave(1.0F, 1.0F, 1.0F, size);
    }

    public static ParticleOptions getPurpleWave(float alpha, float size, float yOffset, boolean flat) {
        return wave(0.6F, 0.2F, 0.9F, size);
    }

    public static ParticleOptions getGoldWave(float alpha, float size, float yOffset, boolean flat) {
        return wave(1.0F, 0.8F, 0.2F, size);
    }

    public static ParticleOptions getRedWave(float alpha, float size, float yOffset, boolean flat) {
        return wave(1.0F, 0.15F, 0.1F, size);
    }

    public static ParticleOptions getBlackAura(float size, float spread, float yOffset) {
        return wave(0.05F, 0.05F, 0.05F, size);
    }
}
