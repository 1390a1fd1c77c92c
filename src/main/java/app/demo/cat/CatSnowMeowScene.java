/*
 * Demo scene that puts the actor near node 23 facing left, then runs a looping-flagged yawn
 * animation step as its next action.
 */
package app.demo.cat;

import app.math.Direction;
import app.math.Vector2;
import app.steps.AnimationStep;

public final class CatSnowMeowScene extends CatDemoScene {
    public CatSnowMeowScene() {
        super("CatDemoSnowMeow");
    }

    @Override
    protected void doNextAction() {
        this.runScript(new AnimationStep("idle/yawns_in_profile", true));
    }

    @Override
    protected void doStart() {
        this.resetActor();
        Vector2 position = this.nodes().node(23).position();
        // The actor is offset from node 23 by 100 to the left in X and 300 added to Z.
        this.getActor().setWorldX(position.values[0] - 100.0F);
        this.getActor().setWorldZ(position.values[1] + 300.0F);
        this.getActor().setDirection(Direction.LEFT);
        // The direction is read back from the actor, so the applied facing matches what was just
        // set.
        this.applyDirection(this.getActor().getDirection());
        this.getActor().setVisible(true);
    }
}
