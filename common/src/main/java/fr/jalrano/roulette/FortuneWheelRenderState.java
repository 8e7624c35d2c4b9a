package fr.jalrano.roulette;

import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

/** A fortune wheel's disc, flapper, bulbs and bet panel, as extracted for one frame. */
public final class FortuneWheelRenderState extends CasinoNamedRenderState {
    /** Which way the wheel's front faces, so the rig turns with the model. */
    public Direction facing = Direction.SOUTH;
    /** Cumulative disc rotation, in segments. */
    public double turn;
    /** Current disc speed, which picks the blur frames. */
    public double speed;
    /** The flapper's swing, in degrees. */
    public double flapper;
    /** The disc's flash brightness (1 = normal). */
    public float brightness = 1.0F;
    /** One value (0 = dark, 1 = full on) per bulb around the rim. */
    public final float[] bulbs = new float[FortuneWheelSpin.BULBS];
    /** Whether the result line is showing. */
    public boolean resultShown;
    /** The stop segment's payout, in quarters. */
    public int quarters;
    /** The result's tier, which picks the result line's wording and colour. */
    public FortuneWheelGame.Kind kind = FortuneWheelGame.Kind.NONE;
    /** 0 when the panel has faded out, up to 1 close up. */
    public float panelVisibility;
    /** The stake count in each bet slot (0 = empty). */
    public final int[] counts = new int[FortuneWheelBlockEntity.SLOTS];
    /** Which slots hold a block item (drawn in 3D, not flat). */
    public final boolean[] blockIcons = new boolean[FortuneWheelBlockEntity.SLOTS];
    /** Item render states for the three bet slots. */
    public final ItemStackRenderState[] items = new ItemStackRenderState[FortuneWheelBlockEntity.SLOTS];
    /** Flat icon sprites per slot, or {@code null} when the item is drawn as a model. */
    public final TextureAtlasSprite[] iconSprites = new TextureAtlasSprite[FortuneWheelBlockEntity.SLOTS];

    /**
     * Every slot gets its own CasinoBetIcons.Stake up front, so items never holds null and
     * extraction updates these states in place each frame.
     */
    public FortuneWheelRenderState() {
        for (int i = 0; i < items.length; i++) items[i] = new CasinoBetIcons.Stake();
    }
}
