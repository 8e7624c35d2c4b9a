/*
 * Draws the Fortune Wheel bet container: the full background texture, one tile of the disc sheet
 * chosen by the menu's current segment, the headers, and a right-aligned multiplier column. The
 * play button sends inventory button click 0 for this container, and it is enabled only while at
 * least one bet slot holds an item; that check runs at init and again on every container tick.
 */
package fr.jalrano.roulette;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/// Container screen for the Fortune Wheel: the shared bet layout plus a play button, a picture of
/// the disc at its current segment and the multiplier column.
public final class FortuneWheelScreen extends CasinoBetScreen<FortuneWheelMenu> {
    private static final Identifier TEXTURE = RouletteMod.id("textures/gui/fortune_wheel.png");
    /**
     * Disc sheet laid out as a grid four tiles wide and four tiles tall, each TILE_W by TILE_H.
     */
    private static final Identifier DISCS = RouletteMod.id("textures/gui/fortune_wheel_discs.png");

    /// Multiplier column: top of the first row, row pitch, and the right edge the figures align to.
    public static final int ROW_Y = 52;
    public static final int ROW_PITCH = 20;
    public static final int MULTIPLIER_RIGHT = 351;
    /// Position of the disc picture and the size of one segment tile.
    public static final int DISC_X = 118;
    public static final int DISC_Y = 32;
    public static final int TILE_W = 56;
    public static final int TILE_H = 64;
    /// Width available to the centered bet label.
    public static final int BET_LABEL_ROOM = 80;

    private Button playButton;

    public FortuneWheelScreen(FortuneWheelMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        inventoryLabelX = 31;
        inventoryLabelY = 165;
    }

    @Override
    protected void init() {
        super.init();
        // leftPos is replaced with windowLeft() before the button is placed, so the button's
        // bounds follow that value rather than the one super.init() left.
        leftPos = windowLeft();
        playButton = addRenderableWidget(Button.builder(Component.translatable("gui.roulettecasino.wheel.play"), button -> {
            if (minecraft != null && minecraft.gameMode != null) {
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0);
            }
        }).bounds(leftPos + 76, topPos + 137, 72, 18).build());
        // Sets the button state at once so it is correct before the first container tick.
        updatePlayButton();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        updatePlayButton();
    }

    private void updatePlayButton() {
        boolean hasBet = false;
        for (int i = 0; i < FortuneWheelBlockEntity.SLOTS; i++) {
            hasBet |= menu.getSlot(i).hasItem();
        }
        // playButton is null until init has built it.
        if (playButton != null) {
            playButton.active = hasBet;
        }
    }

    @Override
    public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // The whole 366 by 266 texture is drawn at its native size.
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, leftPos, topPos, 0.0F, 0.0F, 366, 266, 366, 266);
        final int segment = menu.segment();
        // Segment picks a tile row-major across four columns: segment 6 gives column 2, row 1, so
        // the source is (112, 64).
        graphics.blit(RenderPipelines.GUI_TEXTURED, DISCS, leftPos + DISC_X, topPos + DISC_Y,
                (segment % 4) * TILE_W, (segment / 4) * TILE_H, TILE_W, TILE_H, 4 * TILE_W, 4 * TILE_H);
    }

    protected void extractLabels(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        header(graphics, "gui.roulettecasino.wheel.header_top", "gui.roulettecasino.wheel.header_bottom");

        fitted(graphics, Component.translatable("gui.roulettecasino.wheel.bet").withStyle(ChatFormatting.WHITE),
                53, 32, BET_LABEL_ROOM, CasinoText.Align.CENTER);
        graphics.textRenderer().accept(inventoryLabelX, inventoryLabelY, playerInventoryTitle.copy().withStyle(ChatFormatting.WHITE));

        // Each figure ends at MULTIPLIER_RIGHT because its width is subtracted; row 2 sits at y 52
        // + 40 + 5 = 97. Row 0 is yellow and the other rows are gold.
        for (int row = 0; row < FortuneWheelGame.ROW_QUARTERS.length; row++) {
            final MutableComponent text = Component.translatable(FortuneWheelGame.multiplierKey(FortuneWheelGame.ROW_QUARTERS[row]))
                    .withStyle(row == 0 ? ChatFormatting.YELLOW : ChatFormatting.GOLD, ChatFormatting.BOLD);
            graphics.textRenderer().accept(MULTIPLIER_RIGHT - font.width(text), ROW_Y + row * ROW_PITCH + 5, text);
        }
    }
}
