// Replacement for Architectury's dev.architectury.event.EventResult: pass, or interrupt with a value.
package dev.architectury.event;

/**
 * Only pass and interrupt-true exist here, unlike Architectury, which also has false and default
 * results.
 */
public final class EventResult {
    private static final EventResult PASS = new EventResult(false);
    private static final EventResult TRUE = new EventResult(true);

    private final boolean interrupts;

    private EventResult(boolean interrupts) {
        this.interrupts = interrupts;
    }

    public static EventResult pass() {
        return PASS;
    }

    public static EventResult interruptTrue() {
        return TRUE;
    }

    public boolean interruptsFurtherEvaluation() {
        return interrupts;
    }
}
