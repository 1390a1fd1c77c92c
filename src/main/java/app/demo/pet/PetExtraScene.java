/*
 * Sets its weight to 0 when built and plays the "pet/extra" track at start; its empty doNextAction
 * queues nothing further.
 */
package app.demo.pet;

import app.winter.actions.ActorAction;

/** Plays the pet "extra" clip once. */
public final class PetExtraScene extends ActorAction {
    public PetExtraScene() {
        setWeight(0f);
    }

    @Override
    protected void doStart() {
        playTrack("pet/extra");
    }

    @Override
    protected void doNextAction() {
    }
}
