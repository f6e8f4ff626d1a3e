/*
 * Holds the faction founding form: name and description boxes, buttons that cycle visibility and
 * join policy, a back button and a create button. On opening it asks the server for the player's
 * coins and whether they already lead a faction; applyCreateInfo stores the reply and rebuilds.
 * Creating takes two clicks. The first click validates and arms the confirmation, and the second
 * sends CREATE with the trimmed texts and the two selected indices. Any edit or toggle disarms it.
 * Typed text lives in fields so it survives each rebuild.
 */
package com.daltario.tensura_minesura.feature.faction.client;

import com.daltario.tensura_minesura.client.ui.ScaledScreen;
import com.daltario.tensura_minesura.feature.faction.FactionActionPayload;
import com.daltario.tensura_minesura.feature.trading.CoinFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The founding form — its own screen so the name + description EditBoxes have
 * room.
 */
@OnlyIn(Dist.CLIENT)
public class FactionCreateScreen extends ScaledScreen {

    private static final int W = 400;
    private static final int H = 320;
    /**
     * The selected index goes to the server as a number: visibility 0 or 1, and join policy 0 to 2
     * in the order of POLICY_NAMES.
     */
    private static final String[] VIS_NAMES = {"Public", "Private"};
    private static final String[] POLICY_NAMES = {"Public (open)", "Request", "Invitation only"};

    private int left;
    private int top;

    private EditBox nameBox;
    private EditBox descBox;

    private String nameText = "";
    private String descText = "";
    private int visibility = 0; // PUBLIC
    private int joinPolicy = 2; // INVITE_ONLY

    // Server-authoritative gate, fetched when the screen opens.
    private long myCoins = -1L;
    /**
     * Stays false until the server replies, so the create button is enabled before then.
     */
    private boolean alreadyLeadsFaction = false;
    /** Arm-to-confirm: a single, irreversible tap must be deliberate. */
    private boolean confirming = false;
    /**
     * An empty string means no warning is drawn.
     */
    private String warning = "";

    public FactionCreateScreen() {
        super(Component.literal("Create a Faction"));
        PacketDistributor.sendToServer(
                new FactionActionPayload(FactionActionPayload.QUERY_CREATE_INFO, "", "", 0, 0));
    }

    public void applyCreateInfo(long coins, boolean leads) {
        this.myCoins = coins;
        this.alreadyLeadsFaction = leads;
        // The rebuild recomputes affordability and the button label from the new values.
        rebuildWidgets();
    }

    @Override
    protected void init() {
        float s = uiScale();
        left = (int) ((width / s - W) / 2);
        top = (int) ((height / s - H) / 2);

        nameBox = new EditBox(font, left + W / 2 - 110, top + 60, 220, 18, Component.literal("Faction name"));
        nameBox.setMaxLength(24);
        nameBox.setHint(Component.literal("FACTION NAME"));
        nameBox.setValue(nameText);
        // Editing either text disarms a pending confirmation, so the second click always confirms
        // the values shown.
        nameBox.setResponder(v -> { nameText = v; confirming = false; });
        addRenderableWidget(nameBox);
        descBox = new EditBox(font, left + 40, top + 110, W - 80, 18, Component.literal("Description"));
        descBox.setMaxLength(80);
        descBox.setHint(Component.literal("Description..."));
        descBox.setValue(descText);
        descBox.setResponder(v -> { descText = v; confirming = false; });
        addRenderableWidget(descBox);

        // Each click advances the index modulo the array length, so visibility alternates 0, 1, 0,
        // and a join policy starting at 2 wraps to 0.
        addRenderableWidget(Button.builder(Component.literal("Visibility: " + VIS_NAMES[visibility]),
                        b -> { visibility = (visibility + 1) % VIS_NAMES.length; confirming = false; rebuildWidgets(); })
                .pos(left + 60, top + 175).size(140, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Joining: " + POLICY_NAMES[joinPolicy]),
                        b -> { joinPolicy = (joinPolicy + 1) % POLICY_NAMES.length; confirming = false; rebuildWidgets(); })
                .pos(left + W - 180, top + 175).size(150, 18).build());

        addRenderableWidget(Button.builder(Component.literal("Go back"),
                        b -> Minecraft.getInstance().setScreen(new FactionBrowseScreen(FactionClient.lastSync())))
                .pos(left + 60, top + 225).size(120, 20).build());

        // An unknown balance (-1) is not treated as a block.
        boolean canAfford = myCoins < 0 || myCoins >= 1000L;
        String costLabel = "CREATE   Cost: " + CoinFormat.text(1000L);
        // Label priority: already leading beats an armed confirmation, which beats the cost or
        // can't-afford text.
        String label = alreadyLeadsFaction ? "§cYou already lead a faction"
                : confirming ? "§eSure? Click again to confirm"
                : canAfford ? costLabel : "§c" + costLabel + " — can't afford";
        // canAfford is evaluated once per init and captured by this action, so a balance that
        // arrives later only takes effect after applyCreateInfo rebuilds.
        Button createBtn = Button.builder(Component.literal(label),
                        b -> onCreateClicked(canAfford))
                .pos(left + W - 180, top + 225).size(150, 20).build();
        // Only the leadership check disables the button; a shortfall in coins still lets it be
        // clicked so the warning can explain.
        createBtn.active = !alreadyLeadsFaction;
        addRenderableWidget(createBtn);
    }

    /** Two-step, irreversible: first tap arms, second tap sends. */
    private void onCreateClicked(boolean canAfford) {
        if (alreadyLeadsFaction) {
            warning = "§cYou already lead a faction — disband it before founding another.";
            confirming = false;
            return;
        }
        String name = nameBox.getValue().trim();
        // The length is checked after trimming, so "  ab  " counts as 2 characters and is
        // rejected.
        if (name.length() < 3 || name.length() > 24) {
            warning = "§cName must be 3–24 characters.";
            confirming = false;
            return;
        }
        if (!canAfford) {
            warning = "§cYou don't have " + CoinFormat.text(1000L) + ".";
            confirming = false;
            return;
        }
        warning = "";
        // The first valid click only arms and relabels the button; nothing is sent until a second
        // valid click.
        if (!confirming) {
            confirming = true;
            rebuildWidgets();
            return;
        }
        String[] visValues = {"PUBLIC", "PRIVATE"};
        String[] policyValues = {"OPEN", "REQUEST", "INVITE_ONLY"};
        // Visibility and join policy go as the two numeric fields, and the trimmed description as
        // the second string.
        PacketDistributor.sendToServer(new FactionActionPayload(FactionActionPayload.CREATE, name,
                descBox.getValue().trim(), visibility, joinPolicy));
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float partial) {
        g.fill(0, 0, width, height, 0xC0101010);
    }

    @Override
    protected void renderScaled(GuiGraphics g, int mx, int my, float partial) {
        g.fill(left, top, left + W, top + H, 0xFF1F2733);
        FactionUiTheme.drawBorder(g, left, top, W, H, 0xFFC9A227);
        g.fill(left + 1, top + 1, left + W - 1, top + 34, 0xFF141A24);

        g.pose().pushPose();
        g.pose().translate(left + W / 2.0D, top + 10, 0);
        g.pose().scale(1.6F, 1.6F, 1F);
        g.drawCenteredString(font, "CREATE A FACTION", 0, 0, 0xFFEDE6D6);
        g.pose().popPose();

        // The balance line is hidden while myCoins is still the −1 "unknown" value.
        if (myCoins >= 0) {
            g.drawString(font, "Your coins: " + CoinFormat.text(myCoins), left + 40, top + 42, 0xFFA9B4C0, false);
        }
        if (!warning.isEmpty()) {
            // The warning is drawn in the gap between the toggle row, which ends at top + 193, and
            // the bottom buttons at top + 225.
            g.drawCenteredString(font, warning, left + W / 2, top + 200, 0xFFE05A4E);
        }
        for (Renderable w : renderables) w.render(g, mx, my, partial);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
