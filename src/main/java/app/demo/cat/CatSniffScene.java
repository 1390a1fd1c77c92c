package app.demo.cat;

import app.scripting.Script;
import app.winter.actions.ActorAction;

public final class CatSniffScene extends ActorAction {
    public CatSniffScene() {
        super(null, 1, null);
        // Weight 0.99; every next action replays the sniff track.
        this.setWeight(0.99F);
    }

    @Override
    protected void doNextAction() {
        Script.playTrack(this, "walk/tracks/sniff", false, false, 6, null);
    }

    @Override
    protected void doStart() {
    }
}
