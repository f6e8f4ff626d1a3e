/*
 * Draws a custom sky for the True Name trial dimension as extra geometry at the after-sky stage,
 * with the vanilla sky switched off through SkyType.NONE and fog forced on in a fixed dark colour.
 * onRenderLevelStage first draws an opaque gradient cube of half-size S around the origin, then
 * switches to additive blending and layers a moon, zenith rays, aurora ribbons and stars, each
 * built in its own buffer and drawn at once. Every layer is animated by one shared time value;
 * rays and stars reseed their random source each frame, so their layout stays fixed while only
 * brightness and spin change. The render state changed here is reset at the end.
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
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Dark crimson/violet special effects for the True Name dimension. A crimson dome
 * surrounds the viewer, with a blood-wine moon high in the sky, long streaks of colour
 * (white / purple / red) radiating from the zenith, crimson auroras and scattered stars
 * layered on top.
 */
public class TrueNameDimensionEffects extends DimensionSpecialEffects {
    public static final ResourceLocation EFFECTS_ID = ResourceLocation.fromNamespaceAndPath(
            "tensura_minesura", "true_name_trial");

    /**
     * Half-edge of the sky cube; the moon (radius S-6), the rays (radius S-2) and the star shell
     * (STAR_R) all sit just inside it.
     */
    private static final float S = 64f;
    private static final float STAR_R = 60f;
    /**
     * Number of random candidates, not of drawn stars: drawStars rejects some of them.
     */
    private static final int STAR_COUNT = 650;
    /**
     * Fixed seeds give the same star field and the same ray colours on every frame and in every
     * session.
     */
    private static final long STAR_SEED = 10842L;
    /**
     * Number of rays spread evenly around the zenith; MERID_SEG is the number of line segments in
     * each ray.
     */
    private static final int MERIDIANS = 64;
    private static final int MERID_SEG = 16;
    private static final long RAY_SEED = 7777L;

    public TrueNameDimensionEffects() {
        // NaN cloud height, which vanilla treats as no clouds; SkyType.NONE makes vanilla skip its
        // own sky, so onRenderLevelStage provides all of it.
        super(Float.NaN, true, SkyType.NONE, false, false);
    }

    @Override
    public Vec3 getBrightnessDependentFogColor(Vec3 color, float brightness) {
        // Ignores the incoming colour and brightness, so the fog stays the same dark crimson at
        // every time of day.
        return new Vec3(0.18, 0.03, 0.12);
    }

    @Override
    public boolean isFoggyAt(int x, int y) {
        return true;
    }

    public static void onRegisterEffects(RegisterDimensionSpecialEffectsEvent event) {
        event.register(EFFECTS_ID, new TrueNameDimensionEffects());
    }

    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The listener is called for many stages each frame; drawing only at AFTER_SKY keeps the
        // sky drawn once and behind the terrain.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
        Minecraft mc = Minecraft.getInstance();
        // Any other dimension keeps its normal sky.
        if (mc.level == null || mc.level.dimension() != ModDimensions.TRUE_NAME_TRIAL) return;

        // Wall-clock seconds, wrapped every 1000 s (1e12 ns) before the float conversion to keep
        // precision, then scaled by 0.8; for example 2.5 s past a wrap gives time = 2.0.
        float time = System.nanoTime() % 1_000_000_000_000L / 1e9f * 0.8f;
        // A JOML copy, so the event's matrix is not modified by the vertex transforms below.
        Matrix4f m = new Matrix4f(event.getModelViewMatrix());

        // 1) Crimson dome -----------------------------------------------------
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        // Blending stays off for the dome so it is opaque and covers everything behind it.
        RenderSystem.disableBlend();

        BufferBuilder buf = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        // Two walls at z = S and z = -S, two at x = -S and x = S, plus the top and bottom caps,
        // close the cube around the origin.
        wall(buf, m, -S, S, S, S, time);
        wall(buf, m, S, -S, -S, -S, time);
        wallX(buf, m, -S, -S, S, time);
        wallX(buf, m, S, S, -S, time);
        cap(buf, m, S, time);
        cap(buf, m, -S, time);
        BufferUploader.drawWithShader(buf.buildOrThrow());

        // 2) Additive layers --------------------------------------------------
        RenderSystem.enableBlend();
        // Source-alpha, one is additive: each layer only brightens what is under it, scaled by its
        // alpha, so zero alpha adds nothing.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);

        drawMoon(m, time);
        drawRays(m, time);
        drawAuroras(m, time);
        drawStars(m, time);

        // Restore state
        RenderSystem.lineWidth(1.0f);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    /**
     * Emits a side wall between corners (x0, z0) and (x1, z1) as two stacked quads; wallX does the
     * same for a wall at a fixed x.
     */
    private static void wall(BufferBuilder buf, Matrix4f m, float x0, float x1, float z0, float z1, float time) {
        // Split at the horizon so the colour gradient is sampled at y = 0.
        vert(buf, m, x0, -S, z0, time);
        vert(buf, m, x1, -S, z1, time);
        vert(buf, m, x1,  0f, z1, time);
        vert(buf, m, x0,  0f, z0, time);

        vert(buf, m, x0,  0f, z0, time);
        vert(buf, m, x1,  0f, z1, time);
        vert(buf, m, x1,  S, z1, time);
        vert(buf, m, x0,  S, z0, time);
    }

    private static void wallX(BufferBuilder buf, Matrix4f m, float x, float z0, float z1, float time) {
        vert(buf, m, x, -S, z0, time);
        vert(buf, m, x, -S, z1, time);
        vert(buf, m, x,  0f, z1, time);
        vert(buf, m, x,  0f, z0, time);

        vert(buf, m, x,  0f, z0, time);
        vert(buf, m, x,  0f, z1, time);
        vert(buf, m, x,  S, z1, time);
        vert(buf, m, x,  S, z0, time);
    }

    private static void cap(BufferBuilder buf, Matrix4f m, float y, float time) {
        vert(buf, m, -S, y, -S, time);
        vert(buf, m,  S, y, -S, time);
        vert(buf, m,  S, y,  S, time);
        vert(buf, m, -S, y,  S, time);
    }

    private static void vert(BufferBuilder buf, Matrix4f m, float x, float y, float z, float time) {
        // Horizon (y≈0) is a pulsing crimson; it fades to dark violet towards the top
        // and to near-black towards the bottom.
        float n = Mth.clamp(Math.abs(y) / S, 0f, 1f);
        // pulse swings between 0 and 0.12 with a period of 2π time units, about 7.9 s of real
        // time.
        float pulse = (Mth.sin(time) * 0.5f + 0.5f) * 0.12f;
        float r, g, b;
        if (y >= 0f) {
            // Example at the top (n = 1): k = 1, giving r = 0.08, g = 0, b = 0.22; at the horizon
            // with the pulse at its peak, r = 0.62 + 0.12 = 0.74.
            float k = (float) Math.pow(n, 1.2);
            r = Mth.lerp(k, 0.62f + pulse, 0.08f);
            g = Mth.lerp(k, 0.06f, 0.0f);
            b = Mth.lerp(k, 0.18f, 0.22f);
        } else {
            r = Mth.lerp(n, 0.62f + pulse, 0.10f);
            g = Mth.lerp(n, 0.06f, 0.0f);
            b = Mth.lerp(n, 0.18f, 0.06f);
        }
        // Channels are truncated to 0–255 and alpha is 255, so the dome is fully opaque.
        buf.addVertex(m, x, y, z).setColor((int) (r * 255), (int) (g * 255), (int) (b * 255), 255);
    }

    // -----------------------------------------------------------------------
    // Blood-wine moon (disc just inside the dome)
    // -----------------------------------------------------------------------

    private static void drawMoon(Matrix4f m, float time) {
        // Fixed direction from the origin toward the moon, high in the sky.
        double dx = 0.30, dy = 0.82, dz = 0.40;
        // The length is sqrt(0.09 + 0.6724 + 0.16) ≈ 0.960, so the unit direction is about (0.312,
        // 0.854, 0.416).
        double dl = Math.sqrt(dx * dx + dy * dy + dz * dz);
        dx /= dl; dy /= dl; dz /= dl;

        float R = S - 6f; // just inside the dome
        float cx = (float) (dx * R);
        float cy = (float) (dy * R);
        float cz = (float) (dz * R);

        // Basis perpendicular to the moon direction.
        double ax = dy, ay = -dx, az = 0;
        double al = Math.sqrt(ax * ax + ay * ay + az * az);
        // a = (dy, -dx, 0) is horizontal and perpendicular to d; it is zero only when d points
        // straight up, hence the fallback. b = d × a completes the pair, so the disc lies facing
        // the origin.
        if (al < 1e-4) { ax = 1; ay = 0; az = 0; al = 1; }
        ax /= al; ay /= al; az /= al;
        double bx = dy * az - dz * ay;
        double by = dz * ax - dx * az;
        double bz = dx * ay - dy * ax;

        // pulse runs from 0.8 to 1.0, so the halo radius varies from 17.6 to 22 and the core from
        // 6.4 to 8.
        float pulse = 0.9f + 0.1f * Mth.sin(time * 0.8f);
        // Outer halo — dark blood red.
        disc(m, cx, cy, cz, ax, ay, az, bx, by, bz, 22f * pulse, 230, 30, 25, 150, 0);
        // Inner coral → fade (bright "moon" centre).
        disc(m, cx, cy, cz, ax, ay, az, bx, by, bz, 8f * pulse, 255, 120, 95, 255, 70);
    }

    /**
     * Triangle fan: the centre vertex carries aCenter and every rim vertex aRim, so alpha fades
     * linearly outward; 45 rim vertices are emitted, with i = seg repeating the i = 0 point to
     * close the ring.
     */
    private static void disc(Matrix4f m, float cx, float cy, float cz,
                             double ax, double ay, double az, double bx, double by, double bz,
                             float radius, int r, int g, int b, int aCenter, int aRim) {
        BufferBuilder buf = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_FAN,
                DefaultVertexFormat.POSITION_COLOR);
        buf.addVertex(m, cx, cy, cz).setColor(r, g, b, aCenter);
        int seg = 44;
        for (int i = 0; i <= seg; i++) {
            float ang = (float) i / seg * (float) (Math.PI * 2);
            float ca = Mth.cos(ang) * radius;
            float sa = Mth.sin(ang) * radius;
            float x = cx + (float) (ax * ca + bx * sa);
            float y = cy + (float) (ay * ca + by * sa);
            float z = cz + (float) (az * ca + bz * sa);
            buf.addVertex(m, x, y, z).setColor(r, g, b, aRim);
        }
        BufferUploader.drawWithShader(buf.buildOrThrow());
    }

    // -----------------------------------------------------------------------
    // Light rays radiating from the zenith (line strips along the dome)
    // -----------------------------------------------------------------------

    private static void drawRays(Matrix4f m, float time) {
        // Reseeded each frame and read three times per ray in a fixed order, so ray i keeps its
        // phase, speed and colour from frame to frame.
        RandomSource rng = RandomSource.create(RAY_SEED);
        RenderSystem.lineWidth(2.0f);
        // DEBUG_LINES treats each pair of vertices as a separate segment, so each segment is
        // emitted with both of its endpoints.
        BufferBuilder buf = Tesselator.getInstance().begin(VertexFormat.Mode.DEBUG_LINES,
                DefaultVertexFormat.POSITION_COLOR);

        int count = MERIDIANS;
        // The whole fan of rays rotates by 0.035 rad per unit of time.
        float spin = time * 0.035f;
        float R = S - 2f;
        // phi is the angle from straight up: rays start 0.05 rad from the zenith and end at 1.85
        // rad, about 16° below the horizon.
        float startPhi = 0.05f;
        float endPhi = 1.85f;

        for (int i = 0; i < count; i++) {
            float a = (float) i / count * (float) (Math.PI * 2) + spin;
            float cosA = Mth.cos(a);
            float sinA = Mth.sin(a);
            float phase = rng.nextFloat() * 6.2832f;
            float speed = 0.8f + rng.nextFloat() * 1.6f;
            float roll = rng.nextFloat();
            // tw lies between 0.55 and 1.0 and scales both colour and alpha.
            float tw = 0.55f + 0.45f * (Mth.sin(time * speed + phase) * 0.5f + 0.5f);

            int r, g, b;
            // With roll uniform in [0, 1), about 20% of rays are pale white, 18% violet and 62%
            // red.
            if (roll < 0.20f) {                 // pale pinkish white
                r = (int) (255 * tw); g = (int) (205 * tw); b = (int) (215 * tw);
            } else if (roll < 0.38f) {          // violet
                r = (int) (180 * tw); g = (int) (70 * tw); b = (int) (255 * tw);
            } else {                            // blood red
                r = (int) (245 * tw); g = (int) (50 * tw); b = (int) (65 * tw);
            }

            // Junction-free strip: emit as LINES segments along the polyline.
            float prevX = 0f, prevY = 0f, prevZ = 0f;
            int prevA = 0;
            boolean has = false;
            int segs = MERID_SEG;
            for (int s = 0; s <= segs; s++) {
                float f = (float) s / segs;
                float phi = Mth.lerp(f, startPhi, endPhi);
                float sp = Mth.sin(phi), cp = Mth.cos(phi);
                // Spherical coordinates at radius R, so every point lies on a sphere inside the
                // cube.
                float x = sp * cosA * R;
                float y = cp * R;
                float z = sp * sinA * R;
                // Brightest mid-way, fading toward both ends.
                float edge = Mth.sin(f * (float) Math.PI);
                // Example with tw = 1: mid-ray (f = 0.5, edge = 1) gives alpha 210; at either end
                // (edge = 0) it gives 210 × 0.35 = 73.
                int alpha = (int) (210 * tw * (0.35f + 0.65f * edge));
                // The first point is only stored; 17 points give 16 segments, or 32 vertices per
                // ray.
                if (has) {
                    buf.addVertex(m, prevX, prevY, prevZ).setColor(r, g, b, prevA);
                    buf.addVertex(m, x, y, z).setColor(r, g, b, alpha);
                }
                prevX = x; prevY = y; prevZ = z; prevA = alpha; has = true;
            }
        }
        BufferUploader.drawWithShader(buf.buildOrThrow());
    }

    // -----------------------------------------------------------------------
    // Crimson auroras (vertical ribbons around the viewer)
    // -----------------------------------------------------------------------

    private static final int[][] AURORA_COLORS = {
            {235, 45, 60},   // crimson
            {150, 50, 235},  // violet
            {210, 35, 140},  // magenta
    };
    private static final int AURORA_RIBBONS = 6;
    private static final int AURORA_SEGMENTS = 28;

    private static void drawAuroras(Matrix4f m, float time) {
        BufferBuilder buf = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_COLOR);

        for (int r = 0; r < AURORA_RIBBONS; r++) {
            // Colours cycle through the three entries: ribbons 0 and 3 are crimson, 1 and 4
            // violet, 2 and 5 magenta.
            int[] c = AURORA_COLORS[r % AURORA_COLORS.length];
            // Alternate ribbons drift in opposite directions around the viewer.
            float dir = (r % 2 == 0) ? 1f : -1f;
            float baseAngle = (float) r / AURORA_RIBBONS * (float) (Math.PI * 2) + time * 0.05f * dir;
            // Base radii run from 42 (ribbon 0) to 57 (ribbon 5), all inside the dome.
            float radius = 42f + r * 3f; // ring of ribbons around the viewer
            // Bases repeat at heights 5, 8 and 11.
            float yBase = 5f + (r % 3) * 3f;     // staggered base heights
            // Each ribbon spans 1 rad of angle centred on baseAngle.
            float arc = 1.0f;
            // bright lies between 0.6 and 1.0, so the bottom alpha aBot lies between 120 and 200.
            float bright = 0.6f + 0.4f * (Mth.sin(time * 0.9f + r * 2.1f) * 0.5f + 0.5f);
            int aBot = (int) (200 * bright);

            for (int s = 0; s < AURORA_SEGMENTS; s++) {
                float f0 = (float) s / AURORA_SEGMENTS;
                float f1 = (float) (s + 1) / AURORA_SEGMENTS;
                float a0 = baseAngle + (f0 - 0.5f) * arc;
                float a1 = baseAngle + (f1 - 0.5f) * arc;

                // Heights lie between 14 and 38 and form a wave along the ribbon that moves over
                // time.
                float h0 = 26f + 12f * Mth.sin(time * 0.7f + r * 1.3f + f0 * 6.5f);
                float h1 = 26f + 12f * Mth.sin(time * 0.7f + r * 1.3f + f1 * 6.5f);
                // The radius wobbles by up to ±7 along the ribbon, giving a curtain-like fold.
                float r0 = radius + 7f * Mth.sin(time * 0.5f + f0 * 4f + r);
                float r1 = radius + 7f * Mth.sin(time * 0.5f + f1 * 4f + r);

                float x0 = Mth.cos(a0) * r0, z0 = Mth.sin(a0) * r0;
                float x1 = Mth.cos(a1) * r1, z1 = Mth.sin(a1) * r1;

                // sin(f0·π) makes the bottom alpha 0 at the ribbon's start and highest mid-way;
                // both bottom vertices of a segment share it, so the fade steps segment by
                // segment.
                int aB = (int) (aBot * Mth.sin(f0 * (float) Math.PI));

                buf.addVertex(m, x0, yBase, z0).setColor(c[0], c[1], c[2], aB);
                buf.addVertex(m, x1, yBase, z1).setColor(c[0], c[1], c[2], aB);
                // Top vertices have zero alpha, so each quad fades out upward.
                buf.addVertex(m, x1, yBase + h1, z1).setColor(c[0], c[1], c[2], 0);
                buf.addVertex(m, x0, yBase + h0, z0).setColor(c[0], c[1], c[2], 0);
            }
        }
        BufferUploader.drawWithShader(buf.buildOrThrow());
    }

    // -----------------------------------------------------------------------
    // Stars: pale white with ember accents
    // -----------------------------------------------------------------------

    private static void drawStars(Matrix4f m, float time) {
        // Reseeded each frame, so the same stars appear in the same places on every frame.
        RandomSource rng = RandomSource.create(STAR_SEED);
        BufferBuilder buf = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        int count = STAR_COUNT;
        float R = STAR_R;

        for (int i = 0; i < count; i++) {
            // A random point in the cube [-1, 1]³; keeping only points inside the unit ball gives
            // roughly uniform directions.
            double dx = rng.nextFloat() * 2 - 1;
            double dy = rng.nextFloat() * 2 - 1;
            double dz = rng.nextFloat() * 2 - 1;
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // All seven values are drawn before any rejection, so every candidate consumes the
            // same numbers; moving the continue earlier would change which stars appear.
            float twPhase = rng.nextFloat() * 6.2832f;
            float twSpeed = 1.5f + rng.nextFloat() * 2.5f;
            // Half-size from 0.35 to 1.35, so a star quad's side is 0.7 to 2.7 units.
            float size = 0.35f + rng.nextFloat() * 1.0f;
            boolean ember = rng.nextFloat() < 0.30f;

            // Points too near the centre would give unstable normalised directions, and points
            // outside the ball would bias toward the cube's corners.
            if (len < 0.15 || len > 1.0) continue;
            dx /= len; dy /= len; dz /= len;
            // Keeps only directions above or just below the horizon.
            if (dy < -0.05) continue;

            float px = (float) (dx * R), py = (float) (dy * R), pz = (float) (dz * R);

            // Same perpendicular basis as the moon, so each star quad faces the origin.
            double ax = dy, ay = -dx, az = 0;
            double al = Math.sqrt(ax * ax + ay * ay + az * az);
            if (al < 1e-4) { ax = 1; ay = 0; az = 0; al = 1; }
            ax /= al; ay /= al; az /= al;
            double bx = dy * az - dz * ay;
            double by = dz * ax - dx * az;
            double bz = dx * ay - dy * ax;

            // tw lies between 0.5 and 1.0 and scales colour and alpha together.
            float tw = 0.5f + 0.5f * (Mth.sin(time * twSpeed + twPhase) * 0.5f + 0.5f);
            int r, g, b;
            if (ember) {
                r = (int) (255 * tw); g = (int) (60 * tw); b = (int) (40 * tw);
            } else {
                r = (int) (225 * tw); g = (int) (230 * tw); b = (int) (255 * tw);
            }
            int a = (int) (255 * tw);

            // The corners go round the square in order, as QUADS mode needs.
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
        // The corner is p + fa·a + fb·b, an offset within the plane facing the origin.
        float x = px + (float) (ax * fa + bx * fb);
        float y = py + (float) (ay * fa + by * fb);
        float z = pz + (float) (az * fa + bz * fb);
        buf.addVertex(m, x, y, z).setColor(r, g, b, a);
    }
}
