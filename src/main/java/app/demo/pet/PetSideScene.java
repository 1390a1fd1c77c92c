/*
 * Sets its weight to 0 when built and plays the "pet/side" track at start; its empty doNextAction
 * queues nothing further.
 */
package app.demo.pet;

import app.winter.actions.ActorAction;

/** Plays the pet "side" clip once. */
public final class PetSideScene extends ActorAction {
    public PetSideScene() {
        setWeight(0f);
    }

    @Override
    protected void doStart() {
        playTrack("pet/side");
    }

    @Override
    protected void doNextAction() {
    }
}
