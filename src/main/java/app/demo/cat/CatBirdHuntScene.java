/*
 * Demo scene that places the actor to the left of scene node 8, facing right, and starts the tree
 * bird-catch animation part-way through instead of at its beginning.
 */
package app.demo.cat;

import app.math.Direction;
import app.math.Vector2;

import rs.lib.mp.spine.SpineTrackEntry;

import spine.actor.AnimationParams;

public final class CatBirdHuntScene extends CatDemoScene {
    public CatBirdHuntScene() {
        super("CatDemoBirdHunt");
    }

    @Override
    protected void doNextAction() {
    }

    @Override
    protected void doStart() {
        this.resetActor();
        Vector2 position = this.nodes().node(8).position();
        // The actor starts 120 units left of node 8 in X. The node's second coordinate becomes
        // world Z.
        this.getActor().setWorldX(position.values[0] - 120.0F);
        this.getActor().setWorldZ(position.values[1]);
        this.getActor().setDirection(Direction.RIGHT);
        this.applyDirection(Direction.RIGHT);
        this.getActor().setVisible(true);
        SpineTrackEntry entry = this.getTrackController().play(0, new AnimationParams("scene/tree/up_catch_bird", false, 0.0F, false, 1.0F));
        // Seeking below needs the entry, so a null result becomes an IllegalStateException.
        if (entry == null) {
            throw new IllegalStateException("Required value was null.");
        } else {
            // This starts the track at 120 / 30 = 4.0 rather than at 0.
            entry.setTrackTime(120 / 30.0F);
        }
    }
}
