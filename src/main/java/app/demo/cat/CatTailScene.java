/*
 * Actor action with weight 0.9 that plays the tail walk track each time doNextAction runs.
 */
package app.demo.cat;

import app.winter.actions.ActorAction;

public final class CatTailScene extends ActorAction {
    @Override
    protected void doNextAction() {
        this.playTrack("walk/tracks/tail");
    }

    @Override
    protected void doStart() {
    }

    public CatTailScene() {
        super();
        this.setWeight(0.9F);
    }
}
