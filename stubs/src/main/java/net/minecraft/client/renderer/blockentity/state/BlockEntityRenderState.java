// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState.
package net.minecraft.client.renderer.blockentity.state;

/** What a block entity renderer extracts for one frame. */
public class BlockEntityRenderState {
    public int lightCoords;
}
