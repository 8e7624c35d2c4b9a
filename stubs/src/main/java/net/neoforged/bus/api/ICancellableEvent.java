// Stand-in for NeoForge's net.neoforged.bus.api.ICancellableEvent.
package net.neoforged.bus.api;

/** A cancelled event reaches no further listener. */
public interface ICancellableEvent {
    default void setCanceled(boolean canceled) {
        ((Event) this).canceled = canceled;
    }

    default boolean isCanceled() {
        return ((Event) this).canceled;
    }
}
