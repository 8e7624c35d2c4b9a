package fr.jalrano.roulette;

import java.util.Arrays;

import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

/** Reusable render state for every part of the slot machine. */
public final class SlotMachineRenderState extends CasinoNamedRenderState {
    /**
     * Written again on every extraction; SOUTH only covers the state before the first one.
     */
    public Direction facing = Direction.SOUTH;

    /** Cumulative render-only drum rotation per reel. */
    public final double[] turn = new double[SlotMachineGame.REELS];
    /** Current drum spin speed per reel. */
    public final double[] speed = new double[SlotMachineGame.REELS];

    /** Drum lighting brightness. */
    public float drumBrightness = 1.0F;

    /** Model-space lever rotation, -14 at rest. */
    public double lever = SlotMachineSpin.LEVER_REST;

    /** Top-lamp brightness. */
    public float lamp = 1.0F;

    /** Brightness of each bulb. */
    public final float[] bulbs = new float[SlotMachineSpin.BULBS];

    /** Prize-panel visibility. */
    public float panelVisibility;

    /** The bet stack preview and its icon data. */
    public final ItemStackRenderState[] items = new ItemStackRenderState[SlotMachineBlockEntity.SLOTS];
    /**
     * Refreshed only for non-empty bets while the panel is visible, so stale entries can remain;
     * the panel reads them only where counts is above zero.
     */
    public final TextureAtlasSprite[] iconSprites = new TextureAtlasSprite[SlotMachineBlockEntity.SLOTS];
    /**
     * Written for every slot on every extraction; a zero hides that slot's cell.
     */
    public final int[] counts = new int[SlotMachineBlockEntity.SLOTS];
    public final boolean[] blockIcons = new boolean[SlotMachineBlockEntity.SLOTS];

    /** Whether the result is currently shown. */
    public boolean resultShown;
    /** Symbols shown on the three reels. */
    public final int[] symbols = new int[SlotMachineGame.REELS];
    /** Payout multiplier of the shown result. */
    public int multiplier;
    /** Result payout category used to colour the prize text. */
    public SlotMachineGame.Kind kind = SlotMachineGame.Kind.NONE;

    /**
     * Every item state is a Stake up front because extraction passes these instances to the item
     * model resolver. Bulbs start fully lit.
     */
    public SlotMachineRenderState() {
        for (int i = 0; i < items.length; i++) {
            items[i] = new CasinoBetIcons.Stake();
        }
        Arrays.fill(bulbs, 1.0F);
    }
}
