package fr.jalrano.roulette;

import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

/** Extracted render state of the duck derby machine. */
public final class DuckDerbyRenderState extends CasinoNamedRenderState {
    public Direction facing = Direction.SOUTH;
    /** One pose per lane. */
    public final DuckDerbyRace.Pose[] poses = new DuckDerbyRace.Pose[DuckDerbyRace.LANES];
    public float gate;
    public double lightTime;
    public float panelVisibility;
    /** One icon per bet slot. */
    public final ItemStackRenderState[] items = new ItemStackRenderState[DuckDerbyBlockEntity.SLOTS];
    /** Per-slot icon sprites, parallel to {@link #items}. */
    public final TextureAtlasSprite[] iconSprites = new TextureAtlasSprite[DuckDerbyBlockEntity.SLOTS];
    public final int[] counts = new int[DuckDerbyBlockEntity.SLOTS];
    public final boolean[] blockIcons = new boolean[DuckDerbyBlockEntity.SLOTS];
    /**
     * -1 means nothing to show; both are set on every extraction, and the runner-up stays -1 while
     * the winner is -1.
     */
    public int winnerShown = -1, secondShown = -1;

    public DuckDerbyRenderState() {
        // Every slot gets its icon state once here; extraction only updates these objects in
        // place, so none is ever null.
        for (int i = 0; i < items.length; i++) items[i] = new CasinoBetIcons.Stake();
        for (int i = 0; i < poses.length; i++) poses[i] = new DuckDerbyRace.Pose();
    }
}
