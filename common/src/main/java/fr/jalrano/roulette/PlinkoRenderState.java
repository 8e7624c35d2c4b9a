package fr.jalrano.roulette;

import java.util.Arrays;

import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

/** A Plinko machine's lights, balls and bet panel, as extracted for one frame. */
public final class PlinkoRenderState extends CasinoNamedRenderState {
    /** Which way the machine's front faces, so the rig turns with the model. */
    public Direction facing = Direction.SOUTH;
    /** One value (0 = dark, 1 = full on) per lamp. */
    public final float[] lamps = new float[PlinkoGame.PIN_COUNT];
    /** The arrival row's bulbs, the same way. */
    public final float[] bulbs = new float[PlinkoLights.BULBS];
    /** One value (0 = unlit, 1 = fully lit) per pocket, the finish line. */
    public final float[] pockets = new float[PlinkoGame.POCKETS];
    /** Pair n is ball n's (X, Y) position; only the first {@link #ballCount} drawn. */
    public final float[] balls = new float[8];
    public int ballCount;
    /** 0 when the panel has faded out, up to 1 close up. */
    public float panelVisibility;
    /** Item render states for the three bet slots. */
    public final ItemStackRenderState[] items = new ItemStackRenderState[PlinkoBlockEntity.SLOTS];
    /** Flat icon sprites per slot, or {@code null} when the item is drawn as a model. */
    public final TextureAtlasSprite[] iconSprites = new TextureAtlasSprite[PlinkoBlockEntity.SLOTS];
    /** The stake count in each bet slot (0 = empty). */
    public final int[] counts = new int[PlinkoBlockEntity.SLOTS];
    /** Which slots hold a block item (drawn in 3D, not flat). */
    public final boolean[] blockIcons = new boolean[PlinkoBlockEntity.SLOTS];
    /** Where a slot LANDED: its pocket's quarter multiplier, or -1 while in play / empty. */
    public final int[] landed = new int[PlinkoBlockEntity.SLOTS];
    /** Whether the round's result line is showing. */
    public boolean resultShown;
    /** The best payout this round, quarters, the result line's number. */
    public int bestQuarters;
    /** The round's outcome tier, which picks the result line's wording and colour. */
    public PlinkoGame.Kind kind = PlinkoGame.Kind.NONE;

    public PlinkoRenderState() {
        for (int i = 0; i < items.length; i++) items[i] = new CasinoBetIcons.Stake();
        Arrays.fill(landed, -1);
    }
}
