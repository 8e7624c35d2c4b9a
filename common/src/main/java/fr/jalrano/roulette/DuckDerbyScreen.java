package fr.jalrano.roulette;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/**
 * Client screen for the Duck Derby.
 *
 * <p>The art is 366×266: the header, the four duck cards with their names, a hint line, the chip
 * spaces of each lane, the play button, the player inventory and the payout table. Once a single
 * lane is staked, the other ducks and their chip spaces are veiled and the play button is enabled.
 */
public final class DuckDerbyScreen extends CasinoBetScreen<DuckDerbyMenu> {

    private static final Identifier TEXTURE = RouletteMod.id("textures/gui/duck_derby.png");

    /** Duck card x offsets. */
    private static final int[] CARD_X = {13, 65, 117, 169};

    /** Duck card width. */
    private static final int CARD_W = 42;

    /** Duck name: y + color per duck. */
    private static final int NAME_Y = 60;

    private static final int[] NAME_COLOR = {0x2B1D08, 0xF9ECC1, 0x2B2518, 0xF3D88A};
    private static final boolean[] NAME_SHADOW = {false, true, false, true};

    /** Veiled area of a card. */
    private static final int CARD_Y = 27;

    private static final int CARD_H = 44;

    /** Veil over the losing ducks once a single lane is staked. */
    private static final int VEIL = 0xB4313B36;

    /** Hint line, centered over the card band. */
    private static final int HINT_X = 111;

    private static final int HINT_Y = 11;

    /** Color of each duck's name inside the hint line. */
    private static final int[] HINT_COLOR = {
        0xFFD048, 0xFF7070, 0xF2ECD6, 0xAAB6CC
    };

    /** Max width of a duck name (its card width) and of the hint line (the art's status field). */
    private static final int NAME_ROOM = CARD_W - 2;

    private static final int HINT_ROOM = 190;

    private Button playButton;

    public DuckDerbyScreen(DuckDerbyMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        inventoryLabelX = 31;
        inventoryLabelY = 165;
        menu.followDrag(quickCraftSlots);
    }

    @Override
    protected void init() {
        super.init();
        // leftPos is reset after super.init for the 366-wide art. The button is placed after this
        // so it lines up with the art.
        leftPos = windowLeft();
        playButton = addRenderableWidget(Button.builder(Component.translatable("gui.roulettecasino.derby.play"), b -> {
                    if (minecraft != null && minecraft.gameMode != null) {
                        // Button id 0 is sent to the server-side menu. Nothing changes locally.
                        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0);
                    }
                })
                .bounds(leftPos + 76, topPos + 137, 72, 18)
                .build());
        // Set at once so the button is never active for a frame before the first tick.
        updatePlayButton();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        updatePlayButton();
    }

    private void updatePlayButton() {
        if (playButton != null) {
            // Only a single staked lane enables play. None, and DuckDerbyMenu.SEVERAL, both leave
            // it disabled.
            playButton.active = menu.stakedLane() >= 0;
        }
    }

    /**
     * Blends a color 180/255 of the way toward the veil's tone; the alpha byte is left at zero.
     */
    private static int veiled(int argb) {
        // Worked numbers for a channel of 0xF9 against a veil channel of 0x31: 249 + (49 - 249) ×
        // 180 / 255 = 249 - 141 = 108. Integer division rounds toward zero.
        final int amount = 180;
        int veiled = 0;
        // Shifts 0, 8 and 16 cover blue, green and red. Callers must OR in the alpha themselves.
        for (int shift = 0; shift <= 16; shift += 8) {
            int c = (argb >> shift) & 0xFF;
            int v = ((VEIL >> shift) & 0xFF) - c;
            veiled |= (c + v * amount / 255) << shift;
        }
        return veiled;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, leftPos, topPos, 0, 0, 366, 266, 366, 266);

        // Once a single lane is staked, the other ducks and their chip spaces are veiled.
        int staked = menu.stakedLane();
        // The staked >= 0 test in the loop condition means nothing is veiled with no stake or with
        // several.
        for (int lane = 0; staked >= 0 && lane < 4; lane++) {
            if (lane != staked) {
                int cx = leftPos + CARD_X[lane];
                graphics.fill(cx, topPos + CARD_Y, cx + CARD_W, topPos + CARD_Y + CARD_H, VEIL);
                int bx = leftPos + DuckDerbyMenu.BET_X[lane];
                // Covers the lane's three chip rows, from 2 above the first slot to 19 below the
                // top of the last.
                graphics.fill(bx - 2, topPos + DuckDerbyMenu.BET_Y[0] - 2, bx + 19, topPos + DuckDerbyMenu.BET_Y[2] + 19, VEIL);
            }
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        header(graphics, "gui.roulettecasino.derby.header_top", "gui.roulettecasino.derby.header_bottom");
        // Player inventory label, in white.
        graphics.textRenderer().accept(inventoryLabelX, inventoryLabelY, playerInventoryTitle.copy()
                .withStyle(ChatFormatting.WHITE));

        // Duck names centered on their cards; the names of the other ducks are veiled with them.
        int staked = menu.stakedLane();
        for (int i = 0; i < 4; i++) {
            MutableComponent name = Component.translatable("gui.roulettecasino.derby.duck_" + i);
            boolean fade = staked >= 0 && i != staked;
            // Names too wide for their card go through CasinoText.fitted.
            int argb = 0xFF000000 | (fade ? veiled(NAME_COLOR[i]) : NAME_COLOR[i]);
            // Names that fit are centred plainly. Only longer ones are squeezed.
            if (font.width(name) <= NAME_ROOM) {
                graphics.text(font, name, CARD_X[i] + (CARD_W - font.width(name)) / 2, NAME_Y,
                        argb, NAME_SHADOW[i] && !fade);
            } else {
                CasinoText.fitted(graphics, font, name, CARD_X[i] + CARD_W / 2, NAME_Y, NAME_ROOM,
                        argb, NAME_SHADOW[i] && !fade, CasinoText.Align.CENTER);
            }
        }

        // -2: stakes on several lanes.
        MutableComponent hint = staked >= 0
                ? Component.translatable("gui.roulettecasino.derby.picked",
                        Component.translatable("gui.roulettecasino.derby.duck_" + staked).withColor(HINT_COLOR[staked]))
                : Component.translatable(staked == DuckDerbyMenu.SEVERAL
                        ? "gui.roulettecasino.derby.several"
                        : "gui.roulettecasino.derby.pick");
        CasinoText.fitted(graphics, font, hint, HINT_X, HINT_Y, HINT_ROOM,
                staked == DuckDerbyMenu.SEVERAL ? 0xFFFF6B5B : 0xFFFFFFFF, true, CasinoText.Align.CENTER);

        // Payout table: the name on the left, fitted to the room left by the right-aligned (×N).
        String[] names = {"payout", "second"};
        int[] mults = {DuckDerbyBlockEntity.PAYOUT_MULTIPLIER, DuckDerbyBlockEntity.SECOND_MULTIPLIER};
        for (int i = 0; i < 2; i++) {
            MutableComponent name = Component.translatable("gui.roulettecasino.derby." + names[i])
                    .withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD);
            MutableComponent row = Component.literal("×" + mults[i]).withStyle(ChatFormatting.GOLD);
            // Multipliers are right-aligned to x 351. The name then gets what remains, 283 units
            // short of rowX after a 3-unit gap.
            int rowX = 351 - font.width(row);
            fitted(graphics, name, 280, 62 + 14 * i, rowX - 3 - 280, CasinoText.Align.LEFT);
            graphics.textRenderer().accept(rowX, 62 + 14 * i, row);
        }
    }
}
