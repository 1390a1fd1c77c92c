package app.demo.cat;

import app.math.Vector;
import app.scripting.Script;
import app.steps.AnimationStep;

public final class CatSnowMeowScene extends CatDemoScene {
    public CatSnowMeowScene() {
        super("CatDemoSnowMeow");
    }

    @Override
    protected void doNextAction() {
        Script.runScript(this, new AnimationStep("idle/yawns_in_profile", true), null, 2, null);
    }

    @Override
    protected void doStart() {
        this.resetActor();
        Vector position = this.getLandscape().getItem(23).getPosition();
        this.getActor().setWorldX(position.getValues()[0] - 100.0F);
        // Offsets from item 23: 100 units back on x and 300 forward on z.
        this.getActor().setWorldZ(position.getValues()[1] + 300.0F);
        this.getActor().setDirection(1);
        // The direction is set first because applyDirection reads it back from the actor.
        this.applyDirection(this.getActor().getDirection());
        this.getActor().setVisible(true);
    }
}
