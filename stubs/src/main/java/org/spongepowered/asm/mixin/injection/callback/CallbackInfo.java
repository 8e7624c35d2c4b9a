// Stand-in for Mixin's org.spongepowered.asm.mixin.injection.callback.CallbackInfo.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    private boolean cancelled;

    /**
     * Sets the flag unchecked, while Mixin throws when the callback isn't cancellable.
     */
    public void cancel() {
        cancelled = true;
    }

    /** Host. */
    public boolean isCancelled() {
        return cancelled;
    }
}
