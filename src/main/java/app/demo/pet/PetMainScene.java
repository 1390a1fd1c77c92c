/*
 * Sets its weight to 0 when built and plays the "pet/main" track at start; its empty doNextAction
 * queues nothing further.
 */
package app.demo.pet;

import app.winter.actions.ActorAction;

/** Plays the pet "main" clip once. */
public final class PetMainScene extends ActorAction {
    public PetMainScene() {
        setWeight(0f);
    }

    @Override
    protected void doStart() {
        playTrack("pet/main");
    }

    @Override
    protected void doNextAction() {
    }
}
