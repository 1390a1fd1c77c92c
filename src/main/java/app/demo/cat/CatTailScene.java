package app.demo.cat;

import app.scripting.Script;
import app.winter.actions.ActorAction;

public final class CatTailScene extends ActorAction {
    @Override
    protected void doNextAction() {
        Script.playTrack(this, "walk/tracks/tail", false, false, 6, null);
    }

    @Override
    protected void doStart() {
    }

    public CatTailScene() {
        super(null, 1, null);
        // Weight 0.9; every next action replays the tail track.
        this.setWeight(0.9F);
    }
}
