/*
 * Navigation contract. It navigates to an int target with a boolean flag, reports the resulting
 * ParentRouter through a Listener, and exposes its parent.
 */
package app.navigation;

import app.routing.ParentRouter;

public interface Router {
    void navigate(int target, boolean now, Listener listener);
    ParentRouter getParent();

    interface Listener {
        void onNavigated(ParentRouter router);
    }
}
