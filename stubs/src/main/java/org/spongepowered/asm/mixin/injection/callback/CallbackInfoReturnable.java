// Stand-in for Mixin's org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfoReturnable<R> extends CallbackInfo {
    private R returnValue;

    /** Host: the target method's return value so far. */
    public CallbackInfoReturnable(R returnValue) {
        this.returnValue = returnValue;
    }

    public R getReturnValue() {
        return returnValue;
    }

    /** Replaces the return value and cancels the rest of the method. */
    public void setReturnValue(R returnValue) {
        this.returnValue = returnValue;
        cancel();
    }
}
