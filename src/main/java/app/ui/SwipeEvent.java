/*
 * Event of type "swipe" carrying a flag that starts true and that any receiver can read or clear.
 */
package app.ui;

import rs.core.event.Event;

public final class SwipeEvent extends Event {
    private boolean swipeEnabled;

    public SwipeEvent() {
        super("swipe");
        this.swipeEnabled = true;
    }

    public final boolean isSwipeEnabled() {
        return this.swipeEnabled;
    }

    public final void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }
}
