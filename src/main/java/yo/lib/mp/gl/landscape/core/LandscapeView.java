package yo.lib.mp.gl.landscape.core;

import context.LandscapeContext;
import landscape.Landscape;
import rs.lib.mp.pixi.DisplayObjectContainer;

/**
 * The landscape's display root: its size, the horizon level (y of the horizon, from the top)
 * and the vector scale (display units per design unit).
 */
public class LandscapeView extends DisplayObjectContainer {
    private final Landscape landscape;
    private float horizonLevel;
    private float vectorScale = 1f;
    private final Camera camera = new Camera();
    private final Projector projector = new Projector(this);

    public LandscapeView(Landscape landscape) {
        this.landscape = landscape;
    }

    public Landscape getLandscape() {
        return landscape;
    }

    public LandscapeContext getContext() {
        return landscape.getContext();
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
