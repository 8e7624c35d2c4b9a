package fr.jalrano.roulette;

import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * What an in-world roulette wheel needs: one resolved icon model per bet slot, a fade value for the bet panel,
 * and the wheel and ball poses of this frame.
 */
public final class RouletteBetRenderState extends CasinoNamedRenderState {
	/**
	 * The four arrays are parallel, indexed by bet slot, and all nine long; changing the slot
	 * count means resizing each one together.
	 */
	public final ItemStackRenderState[] items = new ItemStackRenderState[9];
	/** The flat icon drawn in each cell; null means the item model is drawn instead. */
	public final TextureAtlasSprite[] iconSprites = new TextureAtlasSprite[9];
	public final int[] counts = new int[9];
	/** Whether each stack's model fallback is drawn as a block, undoing the GUI block rotation. */
	public final boolean[] blockIcons = new boolean[9];
	public float visibility;
	/**
	 * The rotor's phase, the ball's track, phase and height, taken from the {@link RouletteSpin.Plan} when a spin
	 * is running.
	 */
	public double phase;
	public double track;
	public double ballPhase;
	public double ballHeight = 12.8;

	/**
	 * After construction no entry of items is null, since the loop covers every slot.
	 */
	public RouletteBetRenderState() {
		// Each slot gets its own stake render state.
		for (int slot = 0; slot < this.items.length; slot++) {
			this.items[slot] = new CasinoBetIcons.Stake();
		}
	}
}
