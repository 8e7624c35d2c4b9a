// Stand-in for NeoForge's net.neoforged.bus.api.IEventBus.
package net.neoforged.bus.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Unlike NeoForge's bus, this stub has no register method, no priorities and no listeners that
 * receive cancelled events, and buses come from create rather than BusBuilder.
 */
public interface IEventBus {
    /** Host: a new, empty bus. */
    static IEventBus create() {
        List<Consumer<Event>> listeners = new ArrayList<>();
        return new IEventBus() {
            @Override
            public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
                listeners.add(event -> {
                    if (eventType.isInstance(event))
                        listener.accept(eventType.cast(event));
                });
            }

            @Override
            public <T extends Event> T post(T event) {
                for (Consumer<Event> listener : List.copyOf(listeners)) {
                    if (event instanceof ICancellableEvent cancellable && cancellable.isCanceled())
                        break;
                    listener.accept(event);
                }
                return event;
            }
        };
    }

    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    /** Calls the listeners of the event's type in registration order; returns the event. */
    <T extends Event> T post(T event);
}
