/*
 * Client-side look of the Walpurgis dimension: fixed fog colour, a hand-drawn sky and ambient
 * particles. onRegisterEffects installs the effects object; onRenderLevelStage then draws, once
 * the sky stage is done, an opaque rainbow dome and an additive layer of aurora ribbons and stars,
 * all in camera space from the copied model-view matrix. Animation comes from a wall-clock value
 * passed down to each geometry method, and the star field is rebuilt from a fixed seed every
 * frame, so no state is kept between frames. onClientTick spawns drifting particles around the
 * local player each unpaused tick.
 */
package com.daltario.tensura_minesura.client;

import com.daltario.tensura_minesura.registry.dimension.ModDimensions;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Walpurgis sky/fog colours plus the dimension sky: a rotating rainbow
 * dome fading to dark purple away from the horizon, additive aurora
 * ribbons, a twinkling star dome with lilac accents, and drifting
 * particles around the player.
 */
public class WalpurgisDimensionEffects extends DimensionSpecialEffects {

    /**
     * Key passed to event.register in onRegisterEffects; a dimension picks up these effects only
     * if its type names this id.
     */
    public static final ResourceLocation EFFECTS_ID =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "walpurgis");

    // Sky dome radius.
    private static final float DOME_RADIUS = 64F;
    // Starfield radius, star count and fixed seed.
    private static final float STAR_R = 60F;
    /**
     * Number of candidate directions tried, not stars drawn: rejected candidates draw nothing.
     */
    private static final int STAR_COUNT = 700;
    /**
     * Fixed so every frame regenerates the same field.
     */
    private static final long STAR_SEED = 41321L;

    public WalpurgisDimensionEffects() {
        // No cloud layer (NaN height), ground true, SkyType.NONE so vanilla draws no sky of its
        // own, and no forced bright lightmap or constant ambient light.
        super(Float.NaN, true, DimensionSpecialEffects.SkyType.NONE, false, false);
    }

    /**
     * Ignores the incoming colour and brightness, so the fog stays the same at any time of day.
     */
    @Override
    public Vec3 getBrightnessDependentFogColor(Vec3 color, float brightness) {
        // Dark blue-purple.
        return new Vec3(0.05D, 0.02D, 0.09D);
    }

    @Override
    public boolean isFoggyAt(int x, int y) {
        return false;
    }

    /**
     * Registers a fresh instance under EFFECTS_ID.
     */
    public static void onRegisterEffects(RegisterDimensionSpecialEffectsEvent event) {
        event.register(EFFECTS_ID, new WalpurgisDimensionEffects());
    }

    /**
     * RGB in 0..255, picked by ribbon index modulo 3, so ribbons 0..4 get colours 0,1,2,0,1.
     */
    private static final int[][] AURORA_COLORS = {
            {80, 220, 180}, {150, 90, 235}, {200, 100, 210}
    };
    private static final int AURORA_RIBBONS = 5;
    private static final int AURORA_SEGMENTS = 28;

    // --- Sky -------------------------------------------------------------

    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires for several stages; drawing at any other stage would paint the sky over
        // terrain.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) {
            return;
        }
        var mc = Minecraft.getInstance();
        if (mc.level == null || mc.level.dimension() != ModDimensions.WALPURGIS) {
            return;
        }
        // Animation clock in (slowed) seconds.
        float time = (System.nanoTime() % 1_000_000_000_000L) / 1.0e9F * 0.8F;
        // No translation is applied, so the dome, ribbons and stars stay centred on the camera and
        // never get closer.
        Matrix4f m = new Matrix4f(event.getModelViewMatrix());

        // Without depth writes, terrain drawn after this stage is never hidden behind the sky.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        // Culling is off because the dome is seen from inside, and the star quads' winding is not
        // controlled.
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);

        // Opaque dome (the rainbow).
        RenderSystem.disableBlend();
        BufferBuilder buf = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        dome(buf, m, time);
        BufferUploader.drawWithShader(buf.buildOrThrow());

        // Additive translucent layer: aurora ribbons and stars.
        RenderSystem.enableBlend();
        // SRC_ALPHA/ONE adds colour scaled by alpha, so alpha 0 adds nothing and the draw order of
        // auroras and stars does not matter.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        drawAuroras(m, time);
        drawStars(m, time); // time drives the twinkling

        // Restores blend, cull, depth and shader colour so later rendering is unaffected.
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
    }

    // --- Geometry --------------------------------------------------------

    private static void dome(BufferBuilder buf, Matrix4f m, float time) {
        // Each slice spans 7.5 degrees; with three bands per slice the dome is 144 quads.
        int slices = 48;
        for (int i = 0; i < slices; i++) {
            float a0 = (float) i / (float) slices * Mth.TWO_PI;
            float a1 = (float) (i + 1) / (float) slices * Mth.TWO_PI;
            float x0 = Mth.cos(a0) * DOME_RADIUS;
            float z0 = Mth.sin(a0) * DOME_RADIUS;
            float x1 = Mth.cos(a1) * DOME_RADIUS;
            float z1 = Mth.sin(a1) * DOME_RADIUS;
            // Below the horizon.
            band(buf, m, x0, z0, x1, z1, a0, a1, -64F, 0F, time);
            // Above the horizon, split into a low and an upper band.
            band(buf, m, x0, z0, x1, z1, a0, a1, 0F, 28.8F, time);
            // Colour is interpolated linearly between vertex rings, so the extra ring at 28.8
            // (0.45 of the radius) samples the curved fade once more: there n is 0.45 and k is
            // about 0.51, so the colour is roughly halfway to dark purple.
            band(buf, m, x0, z0, x1, z1, a0, a1, 28.8F, 64F, time);
        }
    }

    /**
     * Neighbouring slices pass the same angle and height for a shared edge, so edge colours match
     * and the dome has no seams.
     */
    private static void band(BufferBuilder buf, Matrix4f m, float x0, float z0, float x1, float z1,
                             float a0, float a1, float yBot, float yTop, float time) {
        vert(buf, m, x0, yBot, z0, a0, time);
        vert(buf, m, x1, yBot, z1, a1, time);
        vert(buf, m, x1, yTop, z1, a1, time);
        vert(buf, m, x0, yTop, z0, a0, time);
    }

    /**
     * Example: angle pi at time 10 gives hue 0.5 plus 0.12 = 0.62; the hue makes a full turn every
     * 83.3 clock units.
     */
    private static void vert(BufferBuilder buf, Matrix4f m, float x, float y, float z, float angle, float time) {
        // Hue follows the angle around the dome and slowly rotates over time.
        float hue = (angle / Mth.TWO_PI + time * 0.012F) % 1.0F;
        if (hue < 0F) {
            hue += 1.0F;
        }

        // Soft rainbow base colour for this angle.
        int rainbow = Mth.hsvToRgb(hue, 0.55F, 0.42F);
        float rr = ((rainbow >> 16) & 255) / 255F;
        float rg = ((rainbow >> 8) & 255) / 255F;
        float rb = (rainbow & 255) / 255F;

        // Height as a fraction of the dome radius: 0 at the horizon,
        // 1 at the top and bottom of the dome.
        float n = Mth.clamp(Math.abs(y) / DOME_RADIUS, 0F, 1F);
        float r;
        float g;
        float b;
        // At y 0 this branch gives k 0 and the full rainbow; at y 64 k is 1 and the colour is the
        // dark purple target.
        if (y >= 0F) {
            float k = (float) Math.pow(n, 0.85D);
            r = Mth.lerp(k, rr, 0.05F);
            g = Mth.lerp(k, rg, 0.015F);
            b = Mth.lerp(k, rb, 0.11F);
        } else {
            // Below the horizon: fades faster into a near-black purple.
            float k = (float) Math.pow(n, 0.6D);
            r = Mth.lerp(k, rr, 0.02F);
            g = Mth.lerp(k, rg, 0.005F);
            b = Mth.lerp(k, rb, 0.05F);
        }
        // Both lerp ends lie in 0..1, so the truncated channels stay in 0..255.
        buf.addVertex(m, x, y, z).setColor((int) (r * 255F), (int) (g * 255F), (int) (b * 255F), 255);
    }

    // --- Aurora ribbons --------------------------------------------------

    private static void drawAuroras(Matrix4f m, float time) {
        // All 5 ribbons of 28 segments go into one buffer and one draw of 140 quads.
        BufferBuilder buf = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        for (int r = 0; r < AURORA_RIBBONS; r++) {
            int[] c = AURORA_COLORS[r % AURORA_COLORS.length];
            // Even ribbons drift one way around the sky and odd ones the other.
            float dir = (r % 2 == 0) ? 1F : -1F;
            // Ribbons start 72 degrees apart and turn 0.04 radians per clock unit.
            float baseAngle = (float) r / AURORA_RIBBONS * Mth.TWO_PI + time * 0.04F * dir;
            // Radii 40, 44, 48, 52, 56, plus or minus 6 of sway below.
            float radius = 40F + r * 4F;
            // Bases at 14, 19, 24, 14, 19.
            float yBase = 14F + (r % 3) * 5F;
            // Each ribbon pulses in brightness at its own phase.
            float bright = 0.5F + 0.4F * (Mth.sin(time * 0.8F + r * 2.1F) * 0.5F + 0.5F);
            int aBot = (int) (150 * bright);
            for (int s = 0; s < AURORA_SEGMENTS; s++) {
                float f0 = (float) s / AURORA_SEGMENTS;
                float f1 = (float) (s + 1) / AURORA_SEGMENTS;
                // f runs 0..1, so each ribbon spans one radian centred on baseAngle.
                float a0 = baseAngle + (f0 - 0.5F);
                float a1 = baseAngle + (f1 - 0.5F);
                // Each ribbon's height undulates at its own phase.
                float h0 = 22F + 10F * Mth.sin(time * 0.6F + r * 1.3F + f0 * 6.5F);
                float h1 = 22F + 10F * Mth.sin(time * 0.6F + r * 1.3F + f1 * 6.5F);
                // Radial position wanders too, so ribbons sway back and forth.
                float r0 = radius + 6F * Mth.sin(time * 0.45F + f0 * 4F + r);
                float r1 = radius + 6F * Mth.sin(time * 0.45F + f1 * 4F + r);
                float x0 = Mth.cos(a0) * r0;
                float z0 = Mth.sin(a0) * r0;
                float x1 = Mth.cos(a1) * r1;
                float z1 = Mth.sin(a1) * r1;
                // Alpha envelope along the ribbon: ends fade out; the top
                // edge is fully transparent.
                int aB = (int) (aBot * Mth.sin(f0 * Mth.PI));
                buf.addVertex(m, x0, yBase, z0).setColor(c[0], c[1], c[2], aB);
                buf.addVertex(m, x1, yBase, z1).setColor(c[0], c[1], c[2], aB);
                // Top alpha 0 with interpolation fades each ribbon upward.
                buf.addVertex(m, x1, yBase + h1, z1).setColor(c[0], c[1], c[2], 0);
                buf.addVertex(m, x0, yBase + h0, z0).setColor(c[0], c[1], c[2], 0);
            }
        }
        BufferUploader.drawWithShader(buf.buildOrThrow());
    }

    // --- Starfield: twinkling stars --------------------------------------

    private static void drawStars(Matrix4f m, float time) {
        // The same seed each frame gives the same candidates, so only the twinkle changes over
        // time.
        RandomSource rng = RandomSource.create(STAR_SEED);
        BufferBuilder buf = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        for (int i = 0; i < STAR_COUNT; i++) {
            // Random direction; points outside the unit ball or too close
            // to its centre are rejected.
            double dx = rng.nextFloat() * 2F - 1F;
            double dy = rng.nextFloat() * 2F - 1F;
            double dz = rng.nextFloat() * 2F - 1F;
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Draw the twinkle/size/colour values unconditionally so the rng
            // sequence (and hence the whole field) never shifts.
            float twPhase = rng.nextFloat() * 6.2832F;
            float twSpeed = 1.2F + rng.nextFloat() * 2.2F;
            float size = 0.3F + rng.nextFloat() * 0.9F;
            boolean lilac = rng.nextFloat() < 0.25F;
            // Rejection happens only after all seven draws, so each candidate uses the same amount
            // of the sequence.
            if (len < 0.15D || len > 1D) {
                continue;
            }
            dx /= len;
            dy /= len;
            dz /= len;
            // Keep them above the horizon.
            if (dy < -0.05D) {
                continue;
            }
            float px = (float) (dx * STAR_R);
            float py = (float) (dy * STAR_R);
            float pz = (float) (dz * STAR_R);
            // Orthonormal tangent frame — a quad facing the dome centre.
            double ax = dy, ay = -dx, az = 0D; // a = dir × z
            double al = Math.sqrt(ax * ax + ay * ay + az * az);
            if (al < 1.0e-4D) { // direction along the z axis: pick another tangent
                ax = 1D;
                ay = 0D;
                az = 0D;
                al = 1D;
            }
            ax /= al;
            ay /= al;
            az /= al;
            // dir and a are unit and orthogonal, so b is unit too and the quad is a square of side
            // 2*size, 0.6..2.4 blocks.
            double bx = dy * az - dz * ay; // b = dir × a
            double by = dz * ax - dx * az;
            double bz = dx * ay - dy * ax;

            // tw ranges 0.45..1.
            float tw = 0.45F + 0.55F * (Mth.sin(time * twSpeed + twPhase) * 0.5F + 0.5F);
            int r;
            int g;
            int b;
            if (lilac) {
                r = (int) (195F * tw);
                g = (int) (150F * tw);
                b = (int) (255F * tw);
            } else {
                r = (int) (225F * tw);
                g = (int) (230F * tw);
                b = (int) (255F * tw);
            }
            // Alpha scales the additive colour again, so the dimmest moment is about 0.45*0.45,
            // roughly 0.2, of the brightest.
            int a = (int) (235F * tw);

            // Corners go round the square in order, as QUADS mode needs.
            corner(buf, m, px, py, pz, ax, ay, az, bx, by, bz, -size, -size, r, g, b, a);
            corner(buf, m, px, py, pz, ax, ay, az, bx, by, bz, size, -size, r, g, b, a);
            corner(buf, m, px, py, pz, ax, ay, az, bx, by, bz, size, size, r, g, b, a);
            corner(buf, m, px, py, pz, ax, ay, az, bx, by, bz, -size, size, r, g, b, a);
        }
        BufferUploader.drawWithShader(buf.buildOrThrow());
    }

    private static void corner(BufferBuilder buf, Matrix4f m, float px, float py, float pz,
                               double ax, double ay, double az, double bx, double by, double bz,
                               float fa, float fb, int r, int g, int b, int a) {
        // Offsets the centre within the plane spanned by a and b.
        float x = px + (float) (ax * fa + bx * fb);
        float y = py + (float) (ay * fa + by * fb);
        float z = pz + (float) (az * fa + bz * fb);
        buf.addVertex(m, x, y, z).setColor(r, g, b, a);
    }

    // --- Wandering fog and sparkles ---------------------------------------

    private static final Vector3f[] DRIFT_COLORS = {
            new Vector3f(0.72F, 0.52F, 0.95F), // lilac
            new Vector3f(0.45F, 0.85F, 0.8F),  // aurora teal
            new Vector3f(0.9F, 0.55F, 0.85F),  // rose
            new Vector3f(0.85F, 0.8F, 0.55F),  // gold dust
    };

    public static void onClientTick(ClientTickEvent.Post event) {
        var mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Skipping while paused keeps particles from piling up in a frozen world.
        if (player == null || mc.level == null || mc.isPaused()) {
            return;
        }
        if (mc.level.dimension() != ModDimensions.WALPURGIS) {
            return;
        }
        RandomSource rng = player.getRandom();

        // Tinted dust motes drifting down (gold only rarely), plus an
        // occasional rising End Rod glint.
        for (int i = 0; i < 3; i++) {
            if (rng.nextFloat() >= 0.65F) {
                continue;
            }
            // Gold is in range only when the first roll is under 0.1, so a mote is gold 2.5
            // percent of the time.
            Vector3f c = DRIFT_COLORS[rng.nextInt(rng.nextFloat() < 0.1F ? DRIFT_COLORS.length : 3)];
            // Spawns in a 44-block square around the player, from 2 blocks below to 16 above its
            // feet.
            double x = player.getX() + (rng.nextDouble() - 0.5D) * 44D;
            double y = player.getY() - 2D + rng.nextDouble() * 18D;
            double z = player.getZ() + (rng.nextDouble() - 0.5D) * 44D;
            // Scale 0.9 and a small downward initial velocity.
            mc.level.addParticle(new DustParticleOptions(c, 0.9F), x, y, z, 0D, -0.03D, 0D);
        }
        // At 18 percent per tick, about 3.6 glints per second at 20 ticks a second.
        if (rng.nextFloat() < 0.18F) {
            double x = player.getX() + (rng.nextDouble() - 0.5D) * 36D;
            double y = player.getY() + rng.nextDouble() * 10D;
            double z = player.getZ() + (rng.nextDouble() - 0.5D) * 36D;
            mc.level.addParticle(ParticleTypes.END_ROD, x, y, z, 0D, 0.015D, 0D);
        }
    }
}
