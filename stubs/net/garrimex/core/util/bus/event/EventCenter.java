// Stand-in for the help-chat SDK's net.garrimex.core.util.bus.event.EventCenter: an event of the SDK's bus
// carrying one piece of data.
package net.garrimex.core.util.bus.event;

public class EventCenter<T> {
    private final T event;

    public EventCenter(T event) {
        this.event = event;
    }

    public T getEvent() {
        return event;
    }
}
