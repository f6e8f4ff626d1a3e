/*
 * Runs a client-side timing minigame in which 50 notes fall down one lane and the player presses
 * space as each reaches the hit line. The constructor builds the whole note schedule up front.
 * renderScaled draws each frame and also advances the game: it marks overdue notes as missed,
 * detects the end and computes the score. keyPressed grades hits against the same timing windows.
 * Once the result has shown, the score goes to the server in a single DivinForgeSubmitPayload, and
 * only after that does ESC close the screen.
 */
package com.daltario.tensura_minesura.ability.skill.unique.divinforge.client;

import com.daltario.tensura_minesura.ability.skill.unique.divinforge.network.DivinForgeSubmitPayload;
import com.daltario.tensura_minesura.client.ui.ScaledScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class ForgeRhythmScreen extends ScaledScreen {

    private static final int W = 300;
    private static final int H = 230;
    private static final int LANE_W = 40;
    /**
     * Horizontal offset of the lane centre from the panel's left edge, so the lane sits in the
     * middle of the panel.
     */
    private static final int LANE_X_OFF = W / 2;
    private static final int HIT_ZONE_CY = H - 62;
    private static final int ZONE_HALF = 22;
    private static final int PERF_HALF = 7;
    private static final int NOTE_SPAWN_Y = H - H + 22;
    private static final int NOTE_H = 10;
    private static final int NOTE_W = 36;
    /**
     * Pixels a note's top edge moves from spawn until its centre reaches the hit line: 168 - 22 -
     * 5 = 141.
     */
    private static final int TRAVEL_H = HIT_ZONE_CY - NOTE_SPAWN_Y - NOTE_H / 2;
    private static final int COUNTDOWN_MS = 3000;
    private static final int TOTAL_NOTES = 50;
    private static final int RESULT_DELAY = 1500;

    private static final int C_BG = 0xFF0A0200;
    private static final int C_LANE = 0xFF180600;
    private static final int C_BORDER = 0xFFAA3300;
    private static final int C_FIRE = 0xFFFF6600;
    private static final int C_EMBER = 0xFFFF4400;
    private static final int C_GOLD = 0xFFFFAA00;
    private static final int C_WHITE = 0xFFFFEECC;
    private static final int C_GRAY = 0xFFCC9966;
    private static final int C_HIT = 0xFF44FF44;
    private static final int C_MISS = 0xFFFF3322;
    private static final int C_PERF = 0xFFFFFF44;
    private static final int C_NOTE_FAST = 0xFFFFEE00;
    private static final int C_NOTE_MED = 0xFFFF6600;
    private static final int C_NOTE_SLOW = 0xFFCC2200;

    /**
     * Kept from the constructor argument; nothing in this class reads it.
     */
    private final int storedMag;
    private final long startTime;
    private final List<NoteState> notes = new ArrayList<>();

    private String lastFeedback = "";
    private int lastFeedbackColor = C_WHITE;
    /**
     * Starts at 0, so the 600 ms feedback check fails until showFeedback first runs; hitFlashTime
     * works the same way with its 180 ms check.
     */
    private long lastFeedbackTime = 0;

    private long hitFlashTime = 0;
    private int hitFlashColor = C_WHITE;

    private int perfects = 0, goods = 0, misses = 0;
    private boolean gameOver = false;
    private long gameOverTime = 0;
    private int finalScore = 0;
    private boolean submitted = false;

    public ForgeRhythmScreen(int storedMag) {
        super(Component.literal("Forge Ritual"));
        this.storedMag = storedMag;
        this.startTime = System.currentTimeMillis();
        generateNotes();
    }

    /**
     * Notes are spaced 350–749 ms apart, starting at 3000 ms so the first one spawns as the
     * countdown ends. Each note's travel time falls into one of three bands. A roll below 0.28
     * (28%) gives 550–749 ms and speed 0. A roll below 0.65 (37%) gives 900–1199 ms and speed 1.
     * Anything else (35%) gives 1300–1799 ms and speed 2.
     */
    private void generateNotes() {
        var rng = new Random();
        long spawnOffset = COUNTDOWN_MS;
        for (int i = 0; i < TOTAL_NOTES; i++) {
            float r = rng.nextFloat();
            int travel, speed;
            if (r < 0.28f) {
                travel = 550 + rng.nextInt(200);
                speed = 0;
            } else if (r < 0.65f) {
                travel = 900 + rng.nextInt(300);
                speed = 1;
            } else {
                travel = 1300 + rng.nextInt(500);
                speed = 2;
            }
            notes.add(new NoteState(spawnOffset, travel, speed));
            spawnOffset += 350 + rng.nextInt(400);
        }
    }

    @Override
    protected void init() {}

    @Override
    protected void renderScaled(GuiGraphics gfx, int mx, int my, float partialTick) {
        long now = System.currentTimeMillis();
        long elapsed = now - startTime;
        float f = uiScale();
        // Centres the W by H panel in scaled units, because the screen's width and height are
        // divided by the UI scale first.
        int px = (int) ((width / f - W) / 2f), py = (int) ((height / f - H) / 2f);

        gfx.fill(px, py, px + W, py + H, C_BG);
        drawBorder(gfx, px, py, W, H, C_BORDER);

        gfx.drawCenteredString(font, "\u00a76\u2692 DIVINE FORGE RITUAL \u2692",
                px + W / 2, py + 5, C_FIRE);

        int laneX = px + LANE_X_OFF - LANE_W / 2;
        gfx.fill(laneX, py + 18, laneX + LANE_W, py + H - 8, C_LANE);
        drawBorder(gfx, laneX, py + 18, LANE_W, H - 18 - 8, 0xFF331100);

        int zoneCy = py + HIT_ZONE_CY;
        gfx.fill(laneX - 4, zoneCy - ZONE_HALF, laneX + LANE_W + 4, zoneCy + ZONE_HALF, 0x2200CC00);
        gfx.fill(laneX - 1, zoneCy - PERF_HALF, laneX + LANE_W + 1, zoneCy + PERF_HALF, 0x22FFFF00);
        gfx.fill(laneX - 6, zoneCy - 1, laneX + LANE_W + 6, zoneCy + 1, 0xFF55FF55);
        gfx.drawString(font, "\u00a7a\u2192", laneX - 14, zoneCy - 3, C_HIT, false);

        if (now - hitFlashTime < 180) {
            // The flash fades linearly over 180 ms, starting from alpha 80 out of 255, and is
            // tinted with the colour of the last press.
            float alpha = 1f - (now - hitFlashTime) / 180f;
            int a = (int) (alpha * 80) << 24;
            gfx.fill(laneX - 3, zoneCy - ZONE_HALF, laneX + LANE_W + 3, zoneCy + ZONE_HALF, a | (hitFlashColor & 0x00FFFFFF));
        }

        if (elapsed < COUNTDOWN_MS) {
            // Shows 3, 2, then 1 for elapsed values 0–999, 1000–1999 and 2000–2999 ms. The text
            // also grows from 2.5x to 2.9x within each second.
            int cd = (int) (3 - elapsed / 1000);
            String cdStr = cd > 0 ? String.valueOf(cd) : "FORGE!";
            float scale = 2.5f + 0.4f * ((elapsed % 1000) / 1000f);
            gfx.pose().pushPose();
            gfx.pose().translate(px + W / 2f, py + H / 2f, 0);
            gfx.pose().scale(scale, scale, 1f);
            gfx.drawCenteredString(font, "\u00a76" + cdStr, 0, -4, C_GOLD);
            gfx.pose().popPose();
        }

        for (NoteState note : notes) {
            long sinceSpawn = now - (startTime + note.spawnOffsetMs);
            if (sinceSpawn < 0) continue;

            // Hit windows are the zone sizes converted from pixels to this note's travel time
            int goodWinMs = ZONE_HALF * note.travelMs / TRAVEL_H;
            int perfWinMs = PERF_HALF * note.travelMs / TRAVEL_H;
            // Misses are detected here during rendering, so a note only counts as missed on a
            // frame drawn after its good window has closed.
            if (!note.hit && !note.missed && sinceSpawn > note.travelMs + goodWinMs) {
                note.missed = true; misses++;
                showFeedback("MISS", C_MISS);
            }
            if (note.hit || note.missed) continue;

            // frac runs from 0 at spawn to 1 at arrival. At 1, noteY is py+163 and the note centre
            // lands exactly on zoneCy at py+168.
            float frac = (float) sinceSpawn / note.travelMs;
            int noteY = py + NOTE_SPAWN_Y + (int) (frac * TRAVEL_H);
            // Notes below the panel's bottom edge (py+226) are not drawn, even though they can
            // still be waiting for the miss check.
            if (noteY > py + H - 4) continue;

            int noteX = laneX + 2;
            int noteColor = note.speed == 0 ? C_NOTE_FAST : note.speed == 1 ? C_NOTE_MED : C_NOTE_SLOW;

            int noteCenterY = noteY + NOTE_H / 2;
            boolean inZone = noteCenterY >= (zoneCy - ZONE_HALF) && noteCenterY <= (zoneCy + ZONE_HALF);
            if (inZone) {
                // While inside the zone, the note switches between fire orange and its speed
                // colour every 80 ms.
                long pulse = (now / 80) % 2;
                noteColor = pulse == 0 ? C_FIRE : noteColor;
            }

            gfx.fill(noteX, noteY, noteX + NOTE_W, noteY + NOTE_H, noteColor);
            drawBorder(gfx, noteX, noteY, NOTE_W, NOTE_H, 0xFFFFCC44);
        }

        gfx.drawString(font, "\u00a77P:\u00a7e" + perfects + " \u00a77G:\u00a7a" + goods + " \u00a77M:\u00a7c" + misses,
                px + 8, py + 20, C_GRAY, false);
        // Progress counts every note that is settled, whether hit or missed, so the bar fills
        // completely only at game end.
        int done = (int) notes.stream().filter(n -> n.hit || n.missed).count();
        int barPW = 85, barPY = py + H - 18;
        gfx.fill(px + 8, barPY, px + 8 + barPW, barPY + 8, 0xFF220600);
        gfx.fill(px + 8, barPY, px + 8 + (int) ((float) barPW * done / TOTAL_NOTES), barPY + 8, C_EMBER);
        gfx.drawString(font, done + "/" + TOTAL_NOTES, px + 8 + barPW + 5, barPY + 1, C_GRAY, false);

        gfx.fill(px + W - 72, py + 20, px + W - 6, py + 58, 0xFF1A0400);
        drawBorder(gfx, px + W - 72, py + 20, 66, 38, 0xFF441100);
        gfx.drawString(font, "\u00a7eYellow=Fast", px + W - 70, py + 22, C_NOTE_FAST, false);
        gfx.drawString(font, "\u00a76Orange=Med", px + W - 70, py + 32, C_NOTE_MED, false);
        gfx.drawString(font, "\u00a7cRed=Slow", px + W - 70, py + 42, C_NOTE_SLOW, false);

        if (elapsed >= COUNTDOWN_MS && !gameOver) {
            gfx.drawCenteredString(font, "\u00a7f[ SPACE ] to hit!",
                    px + W / 2, py + H - 30, C_WHITE);
        }

        if (now - lastFeedbackTime < 600) {
            float a = 1f - (now - lastFeedbackTime) / 600f;
            int alpha = (int) (a * 255) << 24;
            gfx.drawCenteredString(font, lastFeedback, px + W / 2, zoneCy - 28, lastFeedbackColor | alpha);
        }

        if (!gameOver) {
            // Runs once, because gameOver latches. The score is frozen at the moment the last note
            // is settled.
            boolean allDone = notes.stream().allMatch(n -> n.hit || n.missed);
            if (allDone) {
                gameOver = true;
                gameOverTime = now;
                finalScore = computeScore();
            }
        }

        if (gameOver) {
            // The submitted flag makes sure the payload is sent on just one frame, the first one
            // drawn after the 1500 ms delay.
            if (now - gameOverTime >= RESULT_DELAY) {
                renderResult(gfx, px, py, finalScore);
                if (!submitted) {
                    submitted = true;
                    PacketDistributor.sendToServer(new DivinForgeSubmitPayload(finalScore));
                }
            } else {
                gfx.drawCenteredString(font, "\u00a76Channelling forge energy...",
                        px + W / 2, py + H / 2, C_FIRE);
            }
        }

        // Draws any widgets in renderables on top of the game; init adds none.
        for (var child : renderables) child.render(gfx, mx, my, partialTick);
    }

    private void renderResult(GuiGraphics gfx, int px, int py, int score) {
        gfx.fill(px + 18, py + 28, px + W - 18, py + H - 18, 0xE8080200);
        drawBorder(gfx, px + 18, py + 28, W - 36, H - 46, C_BORDER);
        gfx.drawCenteredString(font, "\u00a76\u2692 FORGE COMPLETE \u2692", px + W / 2, py + 36, C_FIRE);
        // The tier is chosen by score: 80 or more is Legendary, 50–79 is Epic, and anything lower
        // is Common.
        String tierStr = score >= 80 ? "\u00a76\u2605 LEGENDARY" : score >= 50 ? "\u00a75\u25c6 EPIC" : "\u00a77\u25cf COMMON";
        gfx.drawCenteredString(font, "Score: \u00a7e" + score + " \u00a7f/ 100", px + W / 2, py + 56, C_WHITE);
        gfx.drawCenteredString(font, tierStr, px + W / 2, py + 73, C_WHITE);
        gfx.drawCenteredString(font,
                "\u00a77P:\u00a7e" + perfects + " \u00a77G:\u00a7a" + goods + " \u00a77M:\u00a7c" + misses,
                px + W / 2, py + 90, C_GRAY);
        gfx.drawCenteredString(font, "\u00a7fEffect applied to your weapon!",
                px + W / 2, py + 106, C_WHITE);
        gfx.drawCenteredString(font, "\u00a77Press ESC to close", px + W / 2, py + 122, C_GRAY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // keyCode 32 is the GLFW space key. After game over, space falls through to the default
        // handling.
        if (keyCode == 32 && !gameOver) {
            long now = System.currentTimeMillis();
            long elapsed = now - startTime;
            // Presses during the countdown are consumed but have no effect.
            if (elapsed < COUNTDOWN_MS) return true;
            NoteState best = null;
            long bestDelta = Long.MAX_VALUE;
            // Picks the unsettled note whose arrival time is nearest to the press, as long as it
            // lies within that note's good window. The strict comparison means that on a tie, the
            // earlier note in the list wins.
            for (NoteState n : notes) {
                if (n.hit || n.missed) continue;
                long arrival = startTime + n.spawnOffsetMs + n.travelMs;
                long delta = Math.abs(now - arrival);
                int goodWinMs = ZONE_HALF * n.travelMs / TRAVEL_H;
                if (delta <= goodWinMs && delta < bestDelta) {
                    best = n; bestDelta = delta;
                }
            }
            if (best != null) {
                int perfWinMs = PERF_HALF * best.travelMs / TRAVEL_H;
                best.hit = true;
                hitFlashTime = now;
                // A perfect hit needs a delta strictly below the perfect window, while the good
                // window also accepts a delta equal to its limit. With travelMs 900, a delta of 43
                // ms is perfect and 44 ms is good.
                if (bestDelta < perfWinMs) {
                    perfects++; showFeedback("PERFECT!", C_PERF); hitFlashColor = C_PERF;
                } else {
                    goods++; showFeedback("GOOD", C_HIT); hitFlashColor = C_HIT;
                }
            } else {
                // A press with no note in range shows MISS and flashes red, but does not increment
                // misses.
                showFeedback("MISS", C_MISS);
                hitFlashColor = C_MISS;
                hitFlashTime = now;
            }
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void showFeedback(String key, int color) {
        // The three known keys get a Minecraft colour-code prefix; any other key is shown as it
        // is.
        lastFeedback = switch (key) {
            case "PERFECT!" -> "\u00a7ePERFECT!";
            case "GOOD" -> "\u00a7aGOOD";
            case "MISS" -> "\u00a7cMISS";
            default -> key;
        };
        lastFeedbackColor = color;
        lastFeedbackTime = System.currentTimeMillis();
    }

    private int computeScore() {
        // A perfect is worth 10 points and a good 6, out of a maximum of 500. For example, 30
        // perfects and 15 goods give 390, which becomes 100*390/500 = 78.
        int raw = perfects * 10 + goods * 6;
        return Math.min(100, (int) (100f * raw / (TOTAL_NOTES * 10f)));
    }

    @Override
    public void renderBackground(GuiGraphics gfx, int mx, int my, float pt) {
        renderTransparentBackground(gfx);
    }

    /**
     * The game world keeps running behind this screen, so the game clock is never paused.
     */
    @Override public boolean isPauseScreen() { return false; }

    @Override
    public boolean shouldCloseOnEsc() {
        // ESC is ignored until the score has been sent to the server.
        return submitted;
    }

    /**
     * Draws a one-pixel outline just inside the given rectangle using four fills.
     */
    private void drawBorder(GuiGraphics gfx, int x, int y, int w, int h, int color) {
        gfx.fill(x, y, x + w, y + 1, color);
        gfx.fill(x, y + h - 1, x + w, y + h, color);
        gfx.fill(x, y, x + 1, y + h, color);
        gfx.fill(x + w - 1, y, x + w, y + h, color);
    }

    /**
     * Per-note timing and state. spawnOffsetMs is measured from startTime, speed (0, 1 or 2) only
     * chooses the colour, and hit and missed are each set at most once.
     */
    private static class NoteState {
        final long spawnOffsetMs;
        final int travelMs;
        final int speed;
        boolean hit = false;
        boolean missed = false;

        NoteState(long spawnOffsetMs, int travelMs, int speed) {
            this.spawnOffsetMs = spawnOffsetMs;
            this.travelMs = travelMs;
            this.speed = speed;
        }
    }
}
