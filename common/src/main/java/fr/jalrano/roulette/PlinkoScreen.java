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
 * The Plinko client screen: the bet slots, a play button and the payout of each row.
 */
public final class PlinkoScreen extends CasinoBetScreen<PlinkoMenu> {
	private static final Identifier TEXTURE = RouletteMod.id("textures/gui/plinko.png");

	/** Pixel gap between two payout rows. */
	public static final int ROW_PITCH = 20;
	public static final int ROW_Y = 52;
	/** Right edge of the payout labels. */
	public static final int MULTIPLIER_RIGHT = 351;
	/** Left edge and room of the centred "Bet" caption. */
	public static final int BET_LABEL_X = 52;
	public static final int BET_LABEL_ROOM = 72;
	/** Room for each one-ball label beside the bet slots. */
	public static final int ONE_BALL_ROOM = 31;

	/** The play button. Greyed out when the bet slots hold nothing. */
	private Button playButton;

	public PlinkoScreen(PlinkoMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		this.inventoryLabelX = 31;
		this.inventoryLabelY = 165;
	}

	@Override
	protected void init() {
		super.init();
		// Set before the play button is built, because the button's bounds are taken from leftPos.
		this.leftPos = windowLeft();
		this.playButton = this.addRenderableWidget(Button
				.builder(Component.translatable("gui.roulettecasino.plinko.play"),
						button -> {
							if (this.minecraft != null && this.minecraft.gameMode != null) {
								// Sends button id 0 for this container; nothing is sent while
								// there is no game mode.
								this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 0);
							}
						})
				.bounds(this.leftPos + 76, this.topPos + 137, 72, 18)
				.build());
		// Sets the initial state at once instead of waiting for the first tick.
		this.updatePlayButton();
	}

	@Override
	protected void containerTick() {
		super.containerTick();
		// Re-checked every tick so the button follows items moved into or out of the bet slots.
		this.updatePlayButton();
	}

	/**
	 * Only the first PlinkoBlockEntity.SLOTS menu slots count, so items in the player inventory
	 * never enable the button.
	 */
	private void updatePlayButton() {
		boolean hasItems = false;
		for (int slotIndex = 0; slotIndex < PlinkoBlockEntity.SLOTS; slotIndex++) {
			hasItems |= this.menu.getSlot(slotIndex).hasItem();
		}
		// Null until init has built the button.
		if (this.playButton != null) {
			this.playButton.active = hasItems;
		}
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
		super.extractBackground(guiGraphics, mouseX, mouseY, partialTick);
		guiGraphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, this.leftPos, this.topPos, 0.0F, 0.0F, 366, 266, 366, 266);
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
		header(guiGraphics, "gui.roulettecasino.plinko.header_top", "gui.roulettecasino.plinko.header_bottom");

		// The centred caption is fitted to its own room.
		fitted(guiGraphics, Component.translatable("gui.roulettecasino.plinko.bet").withStyle(ChatFormatting.WHITE),
				BET_LABEL_X, 32,
				BET_LABEL_ROOM, CasinoText.Align.CENTER);
		MutableComponent oneBall = Component.translatable("gui.roulettecasino.plinko.one_ball").withStyle(ChatFormatting.WHITE);
		for (int y : PlinkoMenu.BET_Y) {
			fitted(guiGraphics, oneBall, 31, y + 4,
					ONE_BALL_ROOM, CasinoText.Align.LEFT);
		}
		// The inventory panel's title.
		guiGraphics.textRenderer().accept(this.inventoryLabelX, this.inventoryLabelY,
				this.playerInventoryTitle.copy().withStyle(ChatFormatting.WHITE));

		// The payout per row, the top row in yellow.
		for (int row = 0; row < PlinkoGame.ROW_QUARTERS.length; row++) {
			MutableComponent text = Component.translatable(PlinkoGame.multiplierKey(PlinkoGame.ROW_QUARTERS[row]))
					.withStyle(row == 0 ? ChatFormatting.YELLOW : ChatFormatting.GOLD, ChatFormatting.BOLD);
			// Right-aligned to MULTIPLIER_RIGHT.
			guiGraphics.textRenderer().accept(MULTIPLIER_RIGHT - this.font.width(text), ROW_Y + 5 + row * ROW_PITCH, text);
		}
	}
}
