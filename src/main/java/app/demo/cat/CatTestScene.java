/*
 * Manual test scene. It resets the actor, places it at position 0 with an empty animation and left
 * facing, then queues a GoCommand to 5 followed by a 10000 WaitStep.
 */
package app.demo.cat;

import app.command.GoCommand;
import app.math.Direction;
import app.steps.WaitStep;

import spine.actor.SpineActor;

public final class CatTestScene extends CatDemoScene {
    public CatTestScene() {
        super("cat_test");
    }

    @Override
    protected void doNextAction() {
    }

    @Override
    protected void doFinish() {
    }

    @Override
    protected void doStart() {
        this.setManual(true);
        this.resetActor();
        this.setupScene();
    }

    private final void setupScene() {
        // Placement and the empty animation come before the direction and scripts, so the commands
        // start from a known pose.
        this.placeActor(0);
        this.getSpineActor().setEmptyAnimation(0);
        this.applyDirection(Direction.LEFT);
        GoCommand command = new GoCommand(5);
        // Both flags are set before the command is queued, so the run sees them from the start.
        command.setWithStop(true);
        command.setExact(true);
        this.runScript(command);
        this.runScript(new WaitStep(10000L));
    }
}
