package yo.lib.mp.gl.landscape.core;

import context.LandscapeContext;
import landscape.Landscape;
import rs.core.event.Signal;
import rs.lib.mp.pixi.DisplayObjectContainer;

/**
 * The landscape's display root: its size, the horizon level (y of the horizon; the ground's y
 * grows with depth toward it, see Projector) and the vector scale (display units per design unit).
 */
public class LandscapeView extends DisplayObjectContainer {
    private final Landscape landscape;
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

    public float getHorizonLevel() {
        return horizonLevel;
    }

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
