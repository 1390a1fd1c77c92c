/*
 * Holds the plain state of one node and derives the rest on demand. getWorldTransform recomputes
 * the matrix up the parent chain on every call into one reused array, and getWorldAlpha multiplies
 * alphas up the chain the same way. Colour edits only set a dirty flag; frameUpdate then rebuilds
 * the composite colour transform from the parent's, so a parent must be updated before its
 * children. Pointer events arrive through motion and reach the onMotion listeners, and dispose
 * runs doDispose only once.
 */
package rs.lib.mp.pixi;

import rs.core.thread.ThreadController;
import app.math.Rectangle;
import color.ColorTransforms;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import math.PressPoint;
import rs.core.event.MotionDispatcher;

/**
 * A node of the display tree: position, pivot, scale, rotation (radians), alpha, visibility and
 * a colour transform, composed with the parent's into a world transform (2x3 affine
 * [a, b, tx, c, d, ty]) and a world alpha. Hit tests map stage points through the inverse world
 * transform.
 */
public class DisplayObject {
    private String name;
    private float x;
    private float y;
    private float pivotX;
    private float pivotY;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float rotation;
    private float alpha = 1f;
    private boolean visible = true;
    private boolean enabled = true;
    private boolean interactive;
    private boolean renderable;
    private boolean frameUpdateEnabled;
    private boolean disposed;
    private boolean hit;
    private boolean colorTransformInvalid;
    private int color;
    private float width;
    private float height;
    private Object data;
    private Rectangle hitRect;
    private DisplayObjectContainer parent;
    private List<DisplayObject> dobsDrawnByMyself;
    private Stage stage;
    /**
     * colorTransform is this node's own transform; the composite is what applies after the parents
     * and may be the very same array as colorTransform or as the parent's composite;
     * combinedColorTransform is the private buffer that combine writes into when both exist.
     */
    private float[] colorTransform;
    private float[] compositeColorTransform;
    private float[] combinedColorTransform;
    /**
     * Reused by every getWorldTransform call, so a caller that keeps the result sees it
     * overwritten by the next call.
     */
    private final float[] worldTransform = new float[6];
    private final MotionDispatcher onMotion = new MotionDispatcher();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getPivotX() {
        return pivotX;
    }

    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getScale() {
        // Reports only the x scale, so it says nothing of y once setScaleX and setScaleY differ.
        return scaleX;
    }

    /** Sets both axes. */
    public void setScale(float scale) {
        scaleX = scale;
        scaleY = scale;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getWorldAlpha() {
        // Example: alpha 0.5 under a parent at 0.6 whose own parent is at 1 gives 0.3; the product
        // is recomputed up the chain on each call.
        return parent == null ? alpha : alpha * parent.getWorldAlpha();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public boolean isRenderable() {
        return renderable;
    }

    public void setRenderable(boolean renderable) {
        this.renderable = renderable;
    }

    /** Local size, set by setSize/setWidth/setHeight. */
    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setSize(float width, float height) {
        setWidth(width);
        setHeight(height);
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public DisplayObjectContainer getParent() {
        return parent;
    }

    void setParent(DisplayObjectContainer parent) {
        this.parent = parent;
    }

    public Stage getStage() {
        return stage;
    }

    public Stage requireStage() {
        // Any object without a stage fails here, so getThreadController fails off stage too.
        if (stage == null) {
            throw new IllegalStateException("not on stage, " + this);
        }
        return stage;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    /** Sets the stage of this object and its whole subtree. */
    public void setStageRoot(Stage stage) {
        // Here only this object's stage is set; DisplayObjectContainer overrides it to pass the
        // stage down to its children.
        this.stage = stage;
    }

    public boolean isOnStage() {
        return stage != null;
    }

    /** The stage thread's queue: the renderer runs what is posted there at its next frame. */
    public ThreadController getThreadController() {
        return requireStage().getRenderer().getRenderThread();
    }

    // Colour: 8 values, multipliers r, g, b, a then offsets r, g, b, a.

    public int getColor() {
        return color;
    }

    /** 0xRRGGBB, written into the multiplier slots of the colour transform as 0..1 (a tint). */
    public void setColor(int color) {
        this.color = color;
        // Only the three colour multipliers change, while the alpha multiplier and the offsets
        // keep their values. Example: 0xFF8000 gives r 1.0, g 128/255 ≈ 0.502 and b 0.
        float[] ct = requestColorTransform();
        ct[0] = ((color >> 16) & 255) / 255f;
        ct[1] = ((color >> 8) & 255) / 255f;
        ct[2] = (color & 255) / 255f;
        // Only marks the change; the composite used for drawing stays stale until the next
        // frameUpdate.
        applyColorTransform();
    }

    /** The local colour transform, created as the identity on first request, for edits in place. */
    public float[] requestColorTransform() {
        if (colorTransform == null) {
            colorTransform = ColorTransforms.create();
        }
        return colorTransform;
    }

    /** Marks the colour transform changed, so the next frame recomputes the composite. */
    public void applyColorTransform() {
        colorTransformInvalid = true;
    }

    public float[] getColorTransform() {
        return colorTransform;
    }

    public void setColorTransform(float[] colorTransform) {
        // The array is kept by reference, so later edits by the caller reach this object but still
        // need applyColorTransform to take effect.
        this.colorTransform = colorTransform;
        applyColorTransform();
    }

    public float[] getCompositeColorTransform() {
        return compositeColorTransform;
    }

    public void setCompositeColorTransform(float[] compositeColorTransform) {
        this.compositeColorTransform = compositeColorTransform;
    }

    public boolean isColorTransformInvalid() {
        return colorTransformInvalid;
    }

    public void setColorTransformInvalid(boolean colorTransformInvalid) {
        this.colorTransformInvalid = colorTransformInvalid;
    }

    /** The composite is the local transform combined with the parent's composite. */
    public void updateCompositeColorTransform() {
        // Reads the parent's composite as it stands now, so the parent must be refreshed first in
        // the frame; DisplayObjectContainer.frameUpdate does itself before its children.
        float[] parentCt = parent == null ? null : parent.getCompositeColorTransform();
        if (parentCt == null || colorTransform == null) {
            // With only one side present, the composite is that array itself, shared rather than
            // copied: the parent's when this node has none, this node's own when the parent has
            // none, and null when neither exists.
            compositeColorTransform = parentCt == null ? colorTransform : parentCt;
        } else {
            if (combinedColorTransform == null) {
                combinedColorTransform = ColorTransforms.create();
            }
            // With both present, combine writes into this node's own buffer, created once and
            // reused every frame after.
            compositeColorTransform = ColorTransforms.combine(colorTransform, parentCt, combinedColorTransform);
        }
        colorTransformInvalid = false;
    }

    /** Parent world x local; local = translate(x, y) rotate scale translate(-pivot). */
    public float[] getWorldTransform() {
        // Rotation and scale form the linear part, and the translation subtracts the pivot mapped
        // through it so the pivot lands at (x, y). Example: no rotation, scale 2, pivot (10, 0)
        // and x 100 give a = 2 and tx = 100 - 20 = 80, and the pivot maps to 2 * 10 + 80 = 100.
        float cos = (float) Math.cos(rotation);
        float sin = (float) Math.sin(rotation);
        float a = cos * scaleX;
        float b = -sin * scaleY;
        float c = sin * scaleX;
        float d = cos * scaleY;
        float tx = x - (a * pivotX + b * pivotY);
        float ty = y - (c * pivotX + d * pivotY);
        float[] w = worldTransform;
        if (parent == null) {
            w[0] = a;
            w[1] = b;
            w[2] = tx;
            w[3] = c;
            w[4] = d;
            w[5] = ty;
            return w;
        }
        // Recurses up the parent chain on every call, so the cost grows with depth; p is the
        // parent's own reused array, which is read before this node's array is written.
        float[] p = parent.getWorldTransform();
        w[0] = p[0] * a + p[1] * c;
        w[1] = p[0] * b + p[1] * d;
        w[2] = p[0] * tx + p[1] * ty + p[2];
        w[3] = p[3] * a + p[4] * c;
        w[4] = p[3] * b + p[4] * d;
        w[5] = p[3] * tx + p[4] * ty + p[5];
        return w;
    }

    /** Maps a local point to stage coordinates; local and out may be the same point. */
    public void localToGlobal(PressPoint local, PressPoint out) {
        float[] w = getWorldTransform();
        float[] l = local.getCoords();
        float x = w[0] * l[0] + w[1] * l[1] + w[2];
        float y = w[3] * l[0] + w[4] * l[1] + w[5];
        // Both coordinates are computed before either is written, which is what lets local and out
        // be the same point.
        out.getCoords()[0] = x;
        out.getCoords()[1] = y;
    }

    // Hit testing

    public Rectangle getHitRect() {
        return hitRect;
    }

    public void setHitRect(Rectangle hitRect) {
        this.hitRect = hitRect;
    }

    public boolean wantHitTest() {
        return hitRect != null;
    }

    /** Local coordinates. */
    public boolean hitTest(float x, float y) {
        return hitRect != null && hitRect.contains(x, y);
    }

    /** Stage coordinates, mapped through the inverse world transform. */
    public boolean globalHitTest(float x, float y) {
        // A zero determinant, such as scale 0 on one axis, has no inverse, so nothing is hit.
        float[] w = getWorldTransform();
        float det = w[0] * w[4] - w[1] * w[3];
        if (det == 0f) {
            return false;
        }
        // Inverts the 2x2 part: the translation is subtracted, then the adjugate is applied and
        // divided by det. Example: scale 2, no rotation and tx 80 map stage x 100 to local (2 *
        // 20) / 4 = 10.
        float dx = x - w[2];
        float dy = y - w[5];
        return hitTest((w[4] * dx - w[1] * dy) / det, (w[0] * dy - w[3] * dx) / det);
    }

    /** Objects this one draws itself, hit tested before its children. */
    public List<DisplayObject> getDobsDrawnByMyself() {
        if (dobsDrawnByMyself == null) {
            dobsDrawnByMyself = new ArrayList<>();
        }
        return dobsDrawnByMyself;
    }

    public boolean isHit() {
        return hit;
    }

    /** Whether the pointer is over this (pressed) object. */
    public void setHit(boolean hit) {
        this.hit = hit;
    }

    public MotionDispatcher getOnMotion() {
        return onMotion;
    }

    /** Hands a pointer event to this object's motion listeners. */
    public void motion(PointerEvent e) {
        onMotion.dispatch(e);
    }

    // Lifecycle

    protected void doAdded() {
    }

    public boolean isFrameUpdateEnabled() {
        return frameUpdateEnabled;
    }

    public void setFrameUpdateEnabled(boolean frameUpdateEnabled) {
        this.frameUpdateEnabled = frameUpdateEnabled;
    }

    /** Refreshes a changed colour transform, then runs doFrameUpdate when enabled. */
    public void frameUpdate(long time) {
        // The colour refresh runs every frame even with frame updates disabled; only doFrameUpdate
        // depends on the flag.
        if (colorTransformInvalid) {
            updateCompositeColorTransform();
        }
        if (frameUpdateEnabled) {
            doFrameUpdate();
        }
    }

    protected void doFrameUpdate() {
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        // A repeated dispose returns here, so doDispose runs at most once per object.
        if (disposed) {
            return;
        }
        disposed = true;
        doDispose();
    }

    protected void doDispose() {
    }

    @Override
    public String toString() {
        // Example: a ColorBox named badge prints ColorBox(badge), and an unnamed one prints just
        // ColorBox.
        return getClass().getSimpleName() + (name != null ? "(" + name + ")" : "");
    }
}
