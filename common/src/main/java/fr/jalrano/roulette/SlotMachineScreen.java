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
 * The slot machine's window: the chassis, the three reel faces the menu is showing,
 * the paytable multipliers and one Play button, on top of the shared
 * {@link CasinoBetScreen}.
 */
public final class SlotMachineScreen extends CasinoBetScreen<SlotMachineMenu> {

    private static final Identifier TEXTURE = RouletteMod.id("textures/gui/slot_machine.png");
    /** The reel strip: one column per face, one row per reel. */
    private static final Identifier REELS = RouletteMod.id("textures/gui/slot_machine_reels.png");

    /** The paytable column: one row per tier, multiplier right-aligned. */
    public static final int ROW_Y = 52;
    public static final int ROW_PITCH = 20;
    public static final int MULTIPLIER_RIGHT = 351;

    /** The window that frames the three reels. */
    public static final int REEL_X = 48;
    public static final int REEL_Y = 32;
    public static final int REEL_PITCH = 44;
    public static final int TILE_W = 40;
    public static final int TILE_H = 41;

    /** Width budget for the bet label. */
    public static final int BET_LABEL_ROOM = 180;

    private Button playButton;

    public SlotMachineScreen(SlotMachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Fixed position for the player inventory label on this layout.
        this.inventoryLabelX = 31;
        this.inventoryLabelY = 165;
    }

    @Override
    protected void init() {
        super.init();
        // The window is placed by windowLeft() rather than centred.
        this.leftPos = windowLeft();
        // The button's bounds are read from leftPos, so it has to be built after leftPos is
        // reassigned above, or it would sit at the centred position.
        this.playButton = addRenderableWidget(
                Button.builder(Component.translatable("gui.roulettecasino.slot.play"), btn -> {
                    if (minecraft != null && minecraft.gameMode != null) {
                        // Button id 0 asks the menu for a spin.
                        minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 0);
                    }
                }).bounds(leftPos + 76, topPos + 137, 72, 18).build());
        // Set the enabled state at once so the first frame never shows Play active with nothing
        // staked.
        updatePlayButton();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        updatePlayButton();
    }

    private void updatePlayButton() {
        boolean staked = false;
        // An item in any of the block entity's slots counts as a stake.
        for (int i = 0; i < SlotMachineBlockEntity.SLOTS; i++) staked |= menu.getSlot(i).hasItem();
        // playButton is null until init() has built it.
        if (playButton != null) {
            // Only clickable while a stake is in the bet slot.
            playButton.active = staked;
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        super.extractBackground(g, mouseX, mouseY, delta);
        // The chassis is drawn 1:1, and 366×266 is both the drawn size and the texture size.
        g.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, leftPos, topPos, 0, 0, 366, 266, 366, 266);

        // Each reel shows the face the menu reports, taken from that reel's row of the strip.
        for (int i = 0; i < SlotMachineSpin.REELS; i++) {
            // The source is column face × 40 and row reel × 41 in a 320×123 strip (8 faces by 3
            // reels). menu.face(i) must stay in 0..FACES-1 or the blit samples past the strip.
            g.blit(RenderPipelines.GUI_TEXTURED, REELS,
                    leftPos + REEL_X + i * REEL_PITCH, topPos + REEL_Y,
                    menu.face(i) * TILE_W, i * TILE_H, TILE_W, TILE_H,
                    SlotMachineSpin.FACES * TILE_W, SlotMachineSpin.REELS * TILE_H);
        }

        // The cherry rule is shown as a tooltip while hovering its area.
        int mx = mouseX - leftPos;
        int my = mouseY - topPos;
        // Hover box in window-relative pixels: x 239..355 inclusive, y 152..211. The rule text
        // wraps at 220 pixels.
        if (mx >= 239 && mx <= 355 && my >= 152 && my < 212) {
            g.setTooltipForNextFrame(font,
                    font.split(Component.translatable("gui.roulettecasino.slot.cherry_rule"), 220), mouseX, mouseY);
        }
    }

    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        header(g, "gui.roulettecasino.slot.header_top", "gui.roulettecasino.slot.header_bottom");
        // Label over the payout column.
        fitted(g, Component.translatable("gui.roulettecasino.slot.pay_direction").withStyle(ChatFormatting.GRAY),
                297, 43, 113, CasinoText.Align.CENTER);
        // Label over the staking column.
        fitted(g, Component.translatable("gui.roulettecasino.slot.bet").withStyle(ChatFormatting.WHITE),
                112, 80, BET_LABEL_ROOM, CasinoText.Align.CENTER);

        g.textRenderer().accept(inventoryLabelX, inventoryLabelY, playerInventoryTitle.copy().withStyle(ChatFormatting.WHITE));

        // Payouts right-aligned, one line per tier; the top tier in yellow.
        for (int i = 0; i < SlotMachineGame.PAYTABLE.length; i++) {
            var row = SlotMachineGame.PAYTABLE[i];
            // Row 0 is styled as the top tier, so PAYTABLE must list tiers from the best down.
            MutableComponent pay = Component.literal("×" + row.multiplier())
                    .withStyle(i == 0 ? ChatFormatting.YELLOW : ChatFormatting.GOLD, ChatFormatting.BOLD);
            // Right edge fixed at 351, so a 30-pixel-wide multiplier starts at x 321. Row i's
            // baseline is 57 + 20·i, e.g. row 2 at 97.
            g.textRenderer().accept(MULTIPLIER_RIGHT - font.width(pay), ROW_Y + i * ROW_PITCH + 5, pay);
        }
    }
}
