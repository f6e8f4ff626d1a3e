// Stand-in for Architectury's Event: a list of listeners the host runs in order.
package dev.architectury.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    public void unregister(T listener) {
        listeners.remove(listener);
    }

    public boolean isRegistered(T listener) {
        return listeners.contains(listener);
    }

    /** The registered listeners, in registration order (the stand-in host iterates them). */
    public List<T> listeners() {
        return listeners;
    }
}
