// Stand-in for Minecraft's net.minecraft.world.InteractionResult.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    SUCCESS_SERVER,
    CONSUME,
    FAIL,
    PASS,
    /** A block's useItemOn result asking the host to try useWithoutItem next. */
    PASS_TO_DEFAULT_BLOCK_ACTION;

    public boolean consumesAction() {
        return this == SUCCESS || this == SUCCESS_SERVER || this == CONSUME;
    }
}
