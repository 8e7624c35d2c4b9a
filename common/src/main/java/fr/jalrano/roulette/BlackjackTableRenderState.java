package fr.jalrano.roulette;

import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

/** A blackjack table's dealer, cards and stake panel, as extracted for one frame. */
public final class BlackjackTableRenderState extends CasinoNamedRenderState {
    /** Which way the table faces, so the dealer, cards and panel turn with it. */
    public Direction facing = Direction.SOUTH;
    /** The dealer's clock and gesture, posed by the model at submit time. */
    public final BlackjackDealerModel.State dealer = new BlackjackDealerModel.State();
    /** The brightest light of the table and the two blocks the dealer stands on. */
    public int dealerLight;
    /** The table's synced state; null until the first extract. */
    public BlackjackTableState view;
    /** Game time plus the partial tick, the cards' and gestures' clock. */
    public double now;
    /** 0 when the panel has faded out, up to 1 close up. */
    public float panelVisibility;
    /** How many stake kinds the panel shows (0 to 3). */
    public int stakeKinds;
    /** The hand totals shown on the panel, or -1 when none. */
    public int playerTotal = -1, dealerTotal = -1;
    /** The shown result's code, 0 while the round is open. */
    public int result;
    /** The player who holds the table, empty when nobody does. */
    public String owner = "";
    /** The count of each stake kind. */
    public final int[] stakeCounts = new int[3];
    /** Which stake kinds are block items (drawn in 3D, not flat). */
    public final boolean[] stakeBlocks = new boolean[3];
    /** Item render states for the three stake kinds. */
    public final ItemStackRenderState[] stakeItems = new ItemStackRenderState[3];
    /** Flat icon sprites per stake kind, or {@code null} when the item is drawn as a model. */
    public final TextureAtlasSprite[] stakeSprites = new TextureAtlasSprite[3];

    public BlackjackTableRenderState() {
        for (int i = 0; i < stakeItems.length; i++) stakeItems[i] = new CasinoBetIcons.Stake();
    }
}
