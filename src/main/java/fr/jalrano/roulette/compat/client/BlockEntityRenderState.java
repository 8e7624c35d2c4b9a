package fr.jalrano.roulette.compat.client;

/** Render state shared by block entities: the packed light to draw with. */
public class BlockEntityRenderState {
    /**
     * Packed light, with the two lanes in the low and high 16 bits as LightCoordsUtil.max treats
     * them.
     */
    public int lightCoords;
}
