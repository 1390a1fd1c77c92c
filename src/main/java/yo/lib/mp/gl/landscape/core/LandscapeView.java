/*
 * Holds the camera and a projector built on this view; Projector reads this view's width, horizon
 * level and vector scale on every call, so values set here take effect at the next projection.
 */
package yo.lib.mp.gl.landscape.core;

import context.LandscapeContext;
import landscape.Landscape;
import rs.core.event.Signal;
import rs.lib.mp.pixi.DisplayObjectContainer;
import yo.lib.mp.gl.landscape.actor.LandscapeActor;

/**
 * The landscape's display root: its size, the horizon level (y of the horizon; the ground lies
 * below it, nearer lower, see Projector) and the vector scale (display units per design unit),
 * both set from the laid-out size.
 */
public class LandscapeView extends DisplayObjectContainer {
    private final Landscape landscape;
    private static final float WORLD_WIDTH = 2000f;
    private float horizonLevel;
    private float vectorScale = 1f;
    private final Camera camera = new Camera();
    private final Projector projector = new Projector(this);

    /** Told by update() that what the view offers is to be shown again. */
    public final Signal<LandscapeView> onUpdate = new Signal<>();

    public LandscapeView(Landscape landscape) {
        this.landscape = landscape;
    }

    public Landscape getLandscape() {
        return landscape;
    }

    public LandscapeContext getContext() {
        return landscape.getContext();
    }

    /** Shows again what changed in the landscape (its actions, for one). */
    public void update() {
        onUpdate.dispatch(this);
    }

    /** The tint of the ambient light: the context light colour. */
    public int getAmbientTint() {
        return getContext().getLight().getColor();
    }

    /**
     * World x from -1000 to 1000 at depth 0 spans the width; the ground at depth 0 lies at 9/10 of
     * the height. The actors on the view are placed again.
     */
    @Override
    public void setSize(float width, float height) {
        // Runs first so the projections below read the new width.
        super.setSize(width, height);
        // E.g. width 1000 gives 0.5.
        vectorScale = width / WORLD_WIDTH;
        // Needs the new vector scale; e.g. height 800 and camera height 500 give 720 - 250 = 470,
        // and the ground at depth 0 then lies at 470 + 500 × 0.5 = 720.
        horizonLevel = height * 0.9f - camera.getHeight() * vectorScale;
        // Only LandscapeActor children are placed again; other children keep their positions.
        for (Object child : getChildren()) {
            if (child instanceof LandscapeActor) {
                ((LandscapeActor) child).project();
            }
        }
    }

    public float getHorizonLevel() {
        return horizonLevel;
    }

    /**
     * Setting the horizon or vector scale directly places no actor again and lasts until the next
     * setSize.
     */
    public void setHorizonLevel(float horizonLevel) {
        this.horizonLevel = horizonLevel;
    }

    public float getVectorScale() {
        return vectorScale;
    }

    public void setVectorScale(float vectorScale) {
        this.vectorScale = vectorScale;
    }

    public Camera getCamera() {
        return camera;
    }

    /** Projects world ground points onto this view. */
    public Projector getProjector() {
        return projector;
    }
}
