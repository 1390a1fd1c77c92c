/*
 * Keeps one process-wide boolean flag and announces changes to it through a shared Signal.
 */
package app.core;

import rs.core.event.Signal;

public final class ToggleState {
    public static final ToggleState INSTANCE = new ToggleState();
    private static boolean enabled;
    private static Signal changeSignal = new Signal();

    private ToggleState() {
    }

    public static final boolean isEnabled() {
        return enabled;
    }

    public static final void setEnabled(boolean value) {
        // Setting the same value again returns early, so the signal fires once per real change
        // rather than once per call.
        if (enabled == value) {
            return;
        }

        enabled = value;
        // The field is written before dispatching, so a listener that calls isEnabled reads the
        // new value.
        changeSignal.dispatch(null);
    }

    public final Signal getChangeSignal() {
        return changeSignal;
    }

}
