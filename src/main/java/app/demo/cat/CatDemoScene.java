/*
 * A base for cat scenes that exposes the action's actor, spine actor and track controller to
 * subclasses.
 */
package app.demo.cat;

import app.core.ArenaActor;
import app.winter.actions.ActorAction;
import spine.actor.SpineActor;
import spine.actor.TrackController;

/** A staged cat scene: the subclass places the cat and plays its sequence; a manual scene runs only what it queued. */
public abstract class CatDemoScene extends ActorAction {
    private boolean manual;

    public CatDemoScene(String name) {
        super(name);
    }

    public void setManual(boolean value) {
        manual = value;
    }

    /** The cat without the clips of an earlier scene. */
    protected void resetActor() {
        // Clears every track, not just the body track.
        getActor().clearTracks();
    }

    protected ArenaActor getActor() {
        return actor();
    }

    protected SpineActor getSpineActor() {
        return spineActor();
    }

    protected TrackController getTrackController() {
        return animationState();
    }

    protected void applyDirection(int direction) {
        getActor().setDirection(direction);
    }

    @Override
    protected boolean refill() {
        // A manual scene returns false without asking the base refill; otherwise the base decides.
        return !manual && super.refill();
    }
}
