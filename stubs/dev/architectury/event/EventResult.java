// Stand-in for Architectury's EventResult: only what Tensura Minesura calls.
package dev.architectury.event;

/** Result of a listener: pass on to the next listener, or stop with true/false/default. */
public final class EventResult {
    private static final EventResult PASS = new EventResult(false, null);
    private static final EventResult INTERRUPT_TRUE = new EventResult(true, Boolean.TRUE);
    private static final EventResult INTERRUPT_FALSE = new EventResult(true, Boolean.FALSE);
    private static final EventResult INTERRUPT_DEFAULT = new EventResult(true, null);

    private final boolean interrupt;
    private final Boolean value;

    private EventResult(boolean interrupt, Boolean value) {
        this.interrupt = interrupt;
        this.value = value;
    }

    public static EventResult pass() {
        return PASS;
    }

    public static EventResult interruptTrue() {
        return INTERRUPT_TRUE;
    }

    public static EventResult interruptFalse() {
        return INTERRUPT_FALSE;
    }

    public static EventResult interruptDefault() {
        return INTERRUPT_DEFAULT;
    }

    public boolean interruptsFurtherEvaluation() {
        return interrupt;
    }

    public Boolean value() {
        return value;
    }

    public boolean isTrue() {
        return Boolean.TRUE.equals(value);
    }

    public boolean isFalse() {
        return Boolean.FALSE.equals(value);
    }

    @Override
    public String toString() {
        return interrupt ? "interrupt(" + value + ")" : "pass";
    }
}
