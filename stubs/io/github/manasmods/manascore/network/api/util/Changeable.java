// Stand-in for ManasCore's Changeable: only what Tensura Minesura calls.
package io.github.manasmods.manascore.network.api.util;

/** A value listeners may read and replace; the host reads it back afterwards. */
public class Changeable<T> {
    private final T original;
    private T value;

    protected Changeable(T value) {
        this.original = value;
        this.value = value;
    }

    public static <T> Changeable<T> of(T value) {
        return new Changeable<>(value);
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }

    public boolean isEmpty() {
        return value == null;
    }

    public boolean isPresent() {
        return value != null;
    }

    public boolean hasChanged() {
        return original == null ? value != null : !original.equals(value);
    }
}
