package fr.jalrano.roulette;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Blackjack table screen. While betting it shows the full bet card with the payout table; during a
 * hand it switches to a slim panel on the right (dealer hand and total, player hand and total, the
 * stake items, a status line and the Hit / Stand / Double buttons) and turns the view toward the table.
 */
public final class BlackjackScreen extends CasinoBetScreen<BlackjackMenu> {
    private static final Identifier BET_TEXTURE = RouletteMod.id("textures/gui/blackjack.png");
    private static final Identifier PANEL_TEXTURE = RouletteMod.id("textures/gui/blackjack_panel.png");
    private static final Identifier CARDS = RouletteMod.id("textures/entity/blackjack_cards.png");

    // Size of the play panel texture.
    private static final int PANEL_W = 160;
    private static final int PANEL_H = 196;
    // Card rows, stake ledger and status text: top-relative so every element travels with the panel.
    private static final int[] CARDS_Y = { 40, 90 };
    private static final int STAKE_Y = 130, STATUS_Y = 152;
    private static final int BAR_X = 12, BAR_Y = 166, BAR_W = 136, BAR_H = 3; // turn countdown strip
    private static final int BUTTONS_Y = 173;
    private static final int CARD_W = 25, CARD_H = 32;
    /** Default widths of the Hit / Stand / Double buttons. */
    private static final int[] BUTTON_WIDTHS = { 42, 46, 50 };
    // Width budgets for the fitted labels.
    private static final int TITLE_ROOM = 128, LABEL_ROOM = 112, STATUS_ROOM = 138;
    private static final int PLACE_BET_ROOM = 190, PAY_ROOM = 64;
    private static final int STAKE_ROOM = 31, STAKE_SHIFT = 11;
    /**
     * BUTTONS_ROOM equals the sum of the default widths, 42 + 46 + 50 = 138. With two 2 px gaps
     * starting at leftPos + 9, the row ends at 151, inside the 160 px panel.
     */
    private static final int BUTTONS_ROOM = 138, BUTTON_PAD = 8;

    private static final int GOLD = 0xFFFFAA00, YELLOW = 0xFFFFFF55, WHITE = 0xFFFFFFFF;
    private static final int GREEN = 0xFF55FF55, RED = 0xFFFF5555, PALE = 0xFFC8D7C8, NOTE = 0xFFAACDB9;
    // Ticks before a newly dealt card appears.
    private static final int APPEAR_DELAY = 22;
    // Ticks before a revealed card shows its face.
    private static final int FACE_DELAY = 8;
    private static final float AIM_SECONDS = 0.6f;
    private static final float AIM_MAX_SHIFT = 12f;

    // -- controls --
    private Button dealButton;
    private ActionButton hitButton, standButton, doubleButton;

    /**
     * Set only by applyLayout, where it becomes !menu.betting().
     */
    private boolean play;
    private int ticks;
    /** Ticks left before the controls re-enable after a press: the server has to move the state first. */
    private int pressLock;
    /** A hand has started and is waiting on the server before aiming. */
    private boolean aimPending;
    private int aimWait;
    // Measured once, eased in over AIM_SECONDS, never re-chased.
    private boolean aiming;
    private long aimStart;
    private float aimYaw0, aimPitch0, aimYawTurn, aimPitchTurn;

    private final Hand dealerHand = new Hand(), playerHand = new Hand();

    public BlackjackScreen(BlackjackMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        inventoryLabelX = 31;
        inventoryLabelY = 165;
    }

    @Override
    protected void init() {
        super.init();
        dealButton = addRenderableWidget(Button.builder(
                Component.translatable("gui.roulettecasino.blackjack.deal"),
                button -> press(BlackjackMenu.DEAL)).bounds(0, 0, 72, 18).build());
        hitButton = addRenderableWidget(new ActionButton(
                BUTTON_WIDTHS[0], Component.translatable("gui.roulettecasino.blackjack.hit"), button -> press(BlackjackMenu.HIT)));
        standButton = addRenderableWidget(new ActionButton(
                BUTTON_WIDTHS[1], Component.translatable("gui.roulettecasino.blackjack.stand"), button -> press(BlackjackMenu.STAND)));
        doubleButton = addRenderableWidget(new ActionButton(
                BUTTON_WIDTHS[2], Component.translatable("gui.roulettecasino.blackjack.double"), button -> press(BlackjackMenu.DOUBLE)));
        hitButton.setTooltip(Tooltip.create(Component.translatable("gui.roulettecasino.blackjack.hit_tip")));
        standButton.setTooltip(Tooltip.create(Component.translatable("gui.roulettecasino.blackjack.stand_tip")));
        doubleButton.setTooltip(Tooltip.create(Component.translatable("gui.roulettecasino.blackjack.double_tip")));
        applyLayout();
    }

    /** Betting shows the full 366x266 card; play shows the right-side panel. */
    private void applyLayout() {
        play = !menu.betting();
        if (play) {
            // The panel's right edge is kept 8 px from the screen edge; panelShift assumes the
            // same width - PANEL_W - 8.
            leftPos = width - PANEL_W - 8;
            // Centred vertically, but never closer than 4 px to the top on short windows.
            topPos = Math.max(4, (height - PANEL_H) / 2);
            ActionButton[] btns = { hitButton, standButton, doubleButton };
            int[] wanted = buttonWidths(font,
                    hitButton.getMessage(), standButton.getMessage(), doubleButton.getMessage());
            int x = leftPos + 9;
            for (int i = 0; i < btns.length; i++) {
                btns[i].setWidth(wanted[i]);
                btns[i].setPosition(x, topPos + BUTTONS_Y);
                x += wanted[i] + 2;
            }
        } else {
            leftPos = windowLeft();
            topPos = (height - 266) / 2;
            dealButton.setPosition(leftPos + 76, topPos + 137);
        }
        dealButton.visible = !play;
        hitButton.visible = play;
        standButton.visible = play;
        doubleButton.visible = play;
    }

    /**
     * Button widths for the three action buttons, fitted to their translated labels. If every label
     * fits its default width the defaults are used; otherwise the widths are spread over the strip.
     */
    static int[] buttonWidths(Font font, Component... labels) {
        // Expects at most one label per BUTTON_WIDTHS entry. The default path returns all three
        // widths whatever the label count.
        int[] wanted = new int[labels.length];
        int sum = 0;
        boolean fitsAll = true;
        for (int i = 0; i < labels.length; i++) {
            wanted[i] = font.width(labels[i]) + BUTTON_PAD;
            sum += wanted[i];
            // Each label is checked against its own default, so one long label sends all three
            // buttons to the spread path.
            fitsAll &= wanted[i] <= BUTTON_WIDTHS[i];
        }
        if (fitsAll) return BUTTON_WIDTHS.clone();
        // Scale down only if the labels overflow the strip, otherwise stretch evenly to fill it.
        int avail = BUTTONS_ROOM;
        int[] out = new int[labels.length];
        int total = 0;
        for (int i = 0; i < labels.length; i++) {
            // Labels wider than 138 px in total shrink in proportion: wanted 50, 40, 60 (sum 150)
            // become 46, 36, 55. Otherwise each button gets an equal share of the spare room: 30,
            // 30, 60 become 36, 36, 66.
            out[i] = sum <= avail ? wanted[i] + (avail - sum) / labels.length : wanted[i] * avail / sum;
            total += out[i];
        }
        // Rounding leftovers go to the last button, so the widths always add up to exactly
        // BUTTONS_ROOM. In the example above 46 + 36 + 55 = 137, so Double gets 56.
        out[labels.length - 1] += avail - total;
        return out;
    }

    @Override protected boolean showsBetList() { return !play; }

    /** Clicks outside only count while betting; during a hand they are ignored. */
    @Override protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop) {
        return !play && super.hasClickedOutside(mouseX, mouseY, guiLeft, guiTop);
    }

    private void press(int id) {
        // Presses are ignored while a previous one is still locked, so a double click sends one
        // action.
        if (pressLock > 0 || minecraft == null || minecraft.gameMode == null) return;
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        pressLock = 6; // ~300 ms
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        ticks++;
        if (pressLock > 0) pressLock--;
        // play holds !betting, so equality means the menu's phase flipped since the last layout.
        if (menu.betting() == play) { // phase flip swaps the layout; a hand just started -> aim, once
            boolean startedHand = !menu.betting();
            applyLayout();
            if (startedHand) {
                aimPending = true;
                aimWait = 0;
            }
        }
        if (aimPending) { // aim once the menu allows it, give up after 10 ticks
            if (menu.can(BlackjackMenu.FLAG_AIM)) {
                startAim();
                aimPending = false;
            } else if (++aimWait > 10) {
                aimPending = false;
            }
        }
        // ticks starts at 0 when the screen opens, so cards arriving in its first 3 ticks appear
        // without delays.
        boolean instant = ticks < 4; // reopened mid-hand: show the current hand now, no staggered re-animation
        dealerHand.update(menu.cards(true), ticks, instant);
        playerHand.update(menu.cards(false), ticks, instant);
        dealButton.active = menu.hasBet() && pressLock == 0;
        // Actions also wait for pressLock, so the buttons grey out until the server has had time
        // to answer.
        boolean live = menu.phase() == BlackjackMenu.PHASE_TURN && pressLock == 0;
        hitButton.active = live && menu.can(0);
        standButton.active = live && menu.can(1);
        doubleButton.active = live && menu.can(2)
                // greyed out when the player's items cannot cover the extra stake
                && (minecraft == null || minecraft.player == null || menu.canAffordDouble(
                        minecraft.player.getInventory().getNonEquipmentItems()));
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (play && menu.phase() == BlackjackMenu.PHASE_TURN) {
            int key = event.input();
            // Keyboard shortcuts for the three actions during the player's turn.
            if ((key == 72 || key == 84 || key == 49) && hitButton.active) {
                press(BlackjackMenu.HIT);
                return true;
            }
            if ((key == 83 || key == 82 || key == 50) && standButton.active) {
                press(BlackjackMenu.STAND);
                return true;
            }
            if ((key == 68 || key == 51) && doubleButton.active) {
                press(BlackjackMenu.DOUBLE);
                return true;
            }
        }
        return super.keyPressed(event);
    }

    /** Snapshots the target angles once; the turn is then eased in by {@link #stepAim}. */
    private void startAim() {
        LocalPlayer player = minecraft == null ? null : minecraft.player;
        if (player == null) return;
        // Menu data carries angles in tenths of a degree.
        float view = menu.data(BlackjackMenu.D_AIM_YAW) / 10f
                + panelShift(menu.data(BlackjackMenu.D_AIM_SPREAD) / 10f);
        float pitch = Mth.clamp(menu.data(BlackjackMenu.D_AIM_PITCH) / 10f, -60f, 60f);
        aimYaw0 = player.getYRot();
        aimPitch0 = player.getXRot();
        aimYawTurn = Mth.wrapDegrees(view - aimYaw0); // shortest way: yaw is unbounded
        aimPitchTurn = pitch - aimPitch0;
        aimStart = System.nanoTime();
        aiming = true;
    }

    /** Margin kept between the panel's left edge and the view centre, in screen halves. */
    private static final double AIM_MARGIN = 0.05;

    /**
     * Extra yaw added to the seat view: the given turn minus the angle the panel already covers on
     * the right of the screen at the current FOV, kept between 0 and AIM_MAX_SHIFT degrees.
     */
    private float panelShift(float fallbackTurn) {
        if (minecraft == null || width <= 0 || height <= 0) return 0f;
        // Half-width of the view at unit distance: tan of half the FOV, scaled by the aspect
        // ratio.
        double half = Math.tan(Math.toRadians(minecraft.options.fov().get()) / 2) * width / height;
        double panelRight = (double) (width - PANEL_W - 8) / width;
        // The panel's left edge in screen halves from the centre (-1 left, +1 right), minus the
        // margin. At 854x480 the panel starts at 686, 686 / 854 = 0.803, so excess = 0.556.
        double excess = 2 * panelRight - 1 - AIM_MARGIN;
        // This subtracts the yaw the view already leaves clear of the panel. At FOV 70, half =
        // 0.700 x 1.779 = 1.246 and atan(0.556 x 1.246) = 34.7 degrees, so a spread of 40 gives
        // 5.3. A negative excess counts as 0.
        return (float) Mth.clamp(fallbackTurn - Math.toDegrees(Math.atan(Math.max(0, excess) * half)),
                0, AIM_MAX_SHIFT);
    }

    private void stepAim() {
        if (!aiming) return;
        LocalPlayer player = minecraft == null ? null : minecraft.player;
        if (player == null) {
            aiming = false;
            return;
        }
        // Wall-clock time rather than ticks, so the turn stays smooth between ticks; t = 0.5 after
        // 300 ms.
        float t = Mth.clamp((System.nanoTime() - aimStart) / (AIM_SECONDS * 1_000_000_000f), 0f, 1f);
        float eased = t * t * (3f - 2f * t); // smoothstep
        float d;
        // Rotation is set to an absolute target each frame, so mouse movement during the ease is
        // overwritten until t reaches 1.
        player.setYRot(player.getYRot() + (d = aimYaw0 + aimYawTurn * eased - player.getYRot()));
        // The previous-tick rotation moves by the same amount, so partial-tick interpolation does
        // not swing the view back toward the old angle.
        player.yRotO += d;
        player.setXRot(player.getXRot() + (d = aimPitch0 + aimPitchTurn * eased - player.getXRot()));
        player.xRotO += d;
        if (t >= 1f) aiming = false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        stepAim();
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // In play only the panel texture is drawn; the inherited background runs only while
        // betting.
        if (play) {
            graphics.blit(RenderPipelines.GUI_TEXTURED, PANEL_TEXTURE,
                    leftPos, topPos, 0, 0, PANEL_W, PANEL_H, PANEL_W, PANEL_H);
            return;
        }
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.blit(RenderPipelines.GUI_TEXTURED, BET_TEXTURE,
                leftPos, topPos, 0, 0, 366, 266, 366, 266);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (play) {
            extractPanel(graphics);
            return;
        }
        extractBetLabels(graphics);
    }

    private static Component bold(String key) {
        return Component.translatable(key).withStyle(ChatFormatting.BOLD);
    }

    /** Shrinks labels to their width budgets when translated text is longer. */
    private void centered(GuiGraphicsExtractor graphics, Component text, int centerX, int y, int color, int maxWidth) {
        CasinoText.fitted(graphics, font, text, centerX, y, maxWidth, color, true, CasinoText.Align.CENTER);
    }

    private void left(GuiGraphicsExtractor graphics, Component text, int x, int y, int color, int maxWidth) {
        CasinoText.fitted(graphics, font, text, x, y, maxWidth, color, true, CasinoText.Align.LEFT);
    }

    private void extractBetLabels(GuiGraphicsExtractor graphics) {
        centered(graphics, Component.translatable("gui.roulettecasino.blackjack.place_bet"), 111, 11, WHITE, PLACE_BET_ROOM);
        centered(graphics, bold("gui.roulettecasino.blackjack.header_top"), 297, 17, GOLD, 113);
        centered(graphics, bold("gui.roulettecasino.blackjack.header_bottom"), 297, 29, YELLOW, 113);
        String[] suffix = { "blackjack", "win", "push" };
        for (int row = 0; row < 3; row++) {
            int y = 54 + row * 47;
            left(graphics, bold("gui.roulettecasino.blackjack.pay_" + suffix[row]), 287, y + 6, WHITE, PAY_ROOM);
            left(graphics, Component.translatable("gui.roulettecasino.blackjack.pay_" + suffix[row] + "_note"),
                    287, y + 17, NOTE, PAY_ROOM);
            left(graphics, bold("gui.roulettecasino.blackjack.odds_" + suffix[row]), 287, y + 27, GOLD, PAY_ROOM);
        }
        graphics.text(font, playerInventoryTitle.copy().withStyle(ChatFormatting.WHITE),
                inventoryLabelX, inventoryLabelY, WHITE, true);
    }

    private void extractPanel(GuiGraphicsExtractor graphics) {
        centered(graphics, bold("gui.roulettecasino.blackjack.title"), 80, 14, GOLD, TITLE_ROOM);
        int phase = menu.phase();

        // Card values are masked while turning, so the badge totals only what is shown.
        int dealerShown = dealerHand.visible(ticks), playerShown = playerHand.visible(ticks);
        List<Integer> dealer = dealerHand.values(dealerShown, ticks);
        List<Integer> player = playerHand.values(playerShown, ticks);

        left(graphics, Component.translatable("gui.roulettecasino.blackjack.dealer"), 11, 30, PALE, LABEL_ROOM);
        left(graphics, Component.translatable("gui.roulettecasino.blackjack.you"), 11, 80, PALE, LABEL_ROOM);
        if (dealerShown > 0) badge(graphics, 149, 28, BlackjackCards.total(dealer));
        if (playerShown > 0) badge(graphics, 149, 78, BlackjackCards.total(player));
        hand(graphics, 13, CARDS_Y[0] + 2, dealer);
        hand(graphics, 13, CARDS_Y[1] + 2, player);

        Component stake = Component.translatable("gui.roulettecasino.blackjack.stake");
        // A stake label wider than 31 px pushes the item row right by up to 11 px, and the label
        // may use that extra room.
        int stakeShift = Mth.clamp(font.width(stake) - STAKE_ROOM, 0, STAKE_SHIFT);
        left(graphics, stake, 13, STAKE_Y + 5, PALE, STAKE_ROOM + STAKE_SHIFT);
        // Bit value 8 of the flags marks a doubled stake.
        boolean doubled = (menu.data(BlackjackMenu.D_FLAGS) & 8) != 0;
        List<ItemStack> bets = new ArrayList<>();
        for (int slot = 0; slot < BlackjackMenu.BET_SLOTS; slot++) {
            ItemStack bet = menu.bets().getItem(slot);
            if (!bet.isEmpty()) bets.add(bet);
        }
        // -- once settled, each stake shows its own win or loss --
        int result = menu.data(BlackjackMenu.D_RESULT);
        int mult = menu.data(BlackjackMenu.D_PAYOUT);
        // Until a nonzero result code arrives, the stakes keep their plain look with stack counts.
        boolean settled = phase == BlackjackMenu.PHASE_RESULT && result != 0;
        for (int index = 0; index < bets.size(); index++) {
            ItemStack bet = bets.get(index);
            if (settled) {
                // mult counts halves, rounded down. 3 items at mult 5 give 15 / 2 - 3 = +4, at
                // mult 2 give 0, and at mult 0 give -3.
                int delta = bet.getCount() * mult / 2 - bet.getCount();
                String text = delta > 0 ? "+" + delta : delta == 0 ? "0" : Integer.toString(delta);
                int color = delta > 0 ? GREEN : delta == 0 ? WHITE : RED;
                // Up to two stacks get a bold delta beside them, unless a long stake label and the
                // x2 marker leave no room for it.
                if (bets.size() <= 2 && (stakeShift == 0 || !doubled)) {
                    // 44 px per stack leaves room for the delta to its right.
                    int itemX = 48 + stakeShift + 44 * index;
                    graphics.item(bet, itemX, STAKE_Y + 1);
                    graphics.text(font, Component.literal(text).withStyle(ChatFormatting.BOLD),
                            itemX + 19, STAKE_Y + 5, color, true);
                } else {
                    // Right-aligned under the stack so it stays inside its slot.
                    int itemX = 48 + stakeShift + 28 * index;
                    graphics.item(bet, itemX, STAKE_Y + 1);
                    graphics.text(font, text, itemX + 17 - font.width(text), STAKE_Y + 10, color, true);
                }
            } else {
                int x = 48 + stakeShift + 22 * index;
                graphics.item(bet, x, STAKE_Y + 1);
                graphics.itemDecorations(font, bet, x, STAKE_Y + 1);
            }
        }
        if (doubled) { // the multiplier rides the stake row
            Component x2 = Component.literal("x2").withStyle(ChatFormatting.BOLD);
            // Right-aligned so its right edge sits at x 148.
            graphics.text(font, x2, 148 - font.width(x2), STAKE_Y + 5, YELLOW, true);
        }

        // -- status line --
        Component status;
        int statusColor = WHITE;
        if (settled) {
            // The result code or the phase number is appended to the translation key, so each
            // value needs its own lang entry.
            status = bold("gui.roulettecasino.blackjack.result_" + result);
            statusColor = resultColor(result);
        } else if (phase == BlackjackMenu.PHASE_TURN) {
            status = bold("gui.roulettecasino.blackjack.status_" + phase);
            statusColor = GOLD;
        } else {
            status = Component.translatable("gui.roulettecasino.blackjack.status_" + phase);
        }
        centered(graphics, status, 80, STATUS_Y + 2, statusColor, STATUS_ROOM);
        int turnLeft = menu.data(BlackjackMenu.D_TURN_LEFT);
        // The strip is full at 150 or more and turns red at 38 or less; 75 fills 68 of 136 px.
        if (phase == BlackjackMenu.PHASE_TURN && turnLeft > 0)
            graphics.fill(BAR_X, BAR_Y, BAR_X + Math.min(BAR_W, BAR_W * turnLeft / 150),
                    BAR_Y + BAR_H, turnLeft > 38 ? 0xFFE0A030 : 0xFFD04040);
    }

    private static int resultColor(int result) {
        // Case values line up with the BlackjackRound.Result codes: 1 and 2 are wins, 3 blackjack,
        // 4 to 6 losses. Pushes and unknown codes stay white.
        return switch (result) {
            case 1, 2 -> GREEN;
            case 3 -> YELLOW;
            case 4, 5, 6 -> RED;
            default -> WHITE;
        };
    }

    /** Running total in a small box; red past 21. */
    private void badge(GuiGraphicsExtractor graphics, int right, int top, int count) {
        Component text = Component.literal(Integer.toString(count)).withStyle(ChatFormatting.BOLD);
        // At least 22 px wide; wider text grows the box leftward from the fixed right edge.
        int w = Math.max(font.width(text) + 8, 22);
        int x0 = right - w;
        graphics.fill(x0, top, right + 1, top + 11, 0xFF64462A);
        graphics.fill(x0 + 1, top + 1, right, top + 10, 0xFF113C2F);
        graphics.text(font, text, x0 + (w + 1 - font.width(text)) / 2, top + 2,
                count > 21 ? RED : YELLOW, true);
    }

    private void hand(GuiGraphicsExtractor graphics, int x, int y, List<Integer> cards) {
        int count = cards.size();
        if (count == 0) return;
        // Cards overlap once they no longer fit 28 px apart. The last card's left edge stays
        // within 111 px, so 6 cards sit 22 px apart.
        int step = count < 2 ? CARD_W + 3 : Math.min(CARD_W + 3, 111 / (count - 1));
        for (int index = 0; index < count; index++) {
            int card = cards.get(index);
            // -1 is a face-down card: drawn with the card back
            int rank = card == BlackjackCards.HIDDEN ? BlackjackCardGeometry.BACK_COLUMN : BlackjackCards.rank(card);
            int suit = card == BlackjackCards.HIDDEN ? 0 : BlackjackCards.suit(card);
            graphics.blit(RenderPipelines.GUI_TEXTURED, CARDS,
                    x + index * step, y, rank * CARD_W, suit * CARD_H, CARD_W, CARD_H, 14 * CARD_W, 4 * CARD_H);
        }
    }

    /** Tracks the cards of one hand over time so new cards and reveals can be staggered. */
    private static final class Hand {
        private final int[] value = new int[BlackjackMenu.MAX_CARDS];
        private final int[] shownAt = new int[BlackjackMenu.MAX_CARDS]; // tick at which each slot appears; 0 = at once
        // tick at which a revealed card shows its face; 0 = at once
        private final int[] faceAt = new int[BlackjackMenu.MAX_CARDS];
        private int count;

        void update(int[] next, int now, boolean instant) {
            // Any shorter list, including an empty one, starts over, so every card of the new deal
            // gets its appear delay.
            if (next.length < count) count = 0; // a shorter hand means a new deal
            for (int i = 0; i < next.length; i++) {
                // Only new slots and a face-down card turning up are taken; any other change in a
                // known slot is ignored.
                if (i >= count) {
                    value[i] = next[i];
                    // 0 means shown at once, since the tick count never goes below 0.
                    shownAt[i] = instant ? 0 : now + APPEAR_DELAY;
                    faceAt[i] = 0;
                } else if (value[i] == BlackjackCards.HIDDEN && next[i] != BlackjackCards.HIDDEN) {
                    value[i] = next[i];
                    faceAt[i] = instant ? 0 : now + FACE_DELAY;
                }
            }
            count = next.length;
        }

        /** Cards already on screen. Islands of early arrivals above an in-flight card are not shown. */
        int visible(int now) {
            int shown = count;
            while (shown > 0 && shownAt[shown - 1] > now) shown--;
            return shown;
        }

        /** Renderable values: face-downs and cards mid-turn show their back (-1). */
        List<Integer> values(int shown, int now) {
            List<Integer> out = new ArrayList<>();
            for (int i = 0; i < shown; i++)
                out.add(value[i] == BlackjackCards.HIDDEN || now < faceAt[i] ? BlackjackCards.HIDDEN : value[i]);
            return out;
        }
    }

    /** Flat action button whose label is fitted to the button's own width. */
    private static final class ActionButton extends Button.Plain {
        ActionButton(int width, Component message, OnPress onPress) {
            super(0, 0, width, 17, message, onPress, DEFAULT_NARRATION);
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            int x = getX(), y = getY(), w = getWidth(), h = getHeight();
            // Disabled buttons never show the hover colours.
            boolean focused = active && isHoveredOrFocused();
            int frame = !active ? 0xFF4A4A3E : focused ? 0xFFFFDE7C : 0xFF9D6D31;
            int fill = !active ? 0xFF22332B : focused ? 0xFF1D6849 : 0xFF184A37;
            int top = !active ? 0xFF2D4137 : focused ? 0xFF5EA66D : 0xFF3F7E58;
            int lower = !active ? 0xFF1A2721 : 0xFF193B2C;
            graphics.fill(x, y, x + w, y + h, 0xFF16271F);
            graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, frame);
            graphics.fill(x + 2, y + 2, x + w - 2, y + h - 2, fill);
            graphics.fill(x + 3, y + 3, x + w - 3, y + 4, top);
            graphics.fill(x + 3, y + h - 4, x + w - 3, y + h - 3, lower);
            // -- the label fits this button, never overflows --
            Font font = Minecraft.getInstance().font;
            Component label = getMessage();
            int color = active ? 0xFFFFFFFF : 0xFF828C82;
            // A label that fits is drawn plainly and centred; only a too-wide label goes through
            // fitting. The shadow follows active, so disabled labels are flat.
            if (font.width(label) <= w - 8)
                graphics.text(font, label, x + (w - font.width(label)) / 2, y + (h - 8) / 2, color, active);
            else
                CasinoText.fitted(graphics, font, label, x + w / 2, y + (h - 8) / 2, w - 8,
                        color, active, CasinoText.Align.CENTER);
        }
    }
}
