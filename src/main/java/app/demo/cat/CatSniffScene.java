/*
 * Actor action with weight 0.99 that plays the sniff walk track each time doNextAction runs.
 */
package app.demo.cat;

import app.winter.actions.ActorAction;

public final class CatSniffScene extends ActorAction {
    public CatSniffScene() {
        super();
        this.setWeight(0.99F);
    }

    @Override
    protected void doNextAction() {
        this.playTrack("walk/tracks/sniff");
    }

    @Override
    protected void doStart() {
    }
}
