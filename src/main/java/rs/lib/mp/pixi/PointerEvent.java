/*
 * Holds one pointer event as it is routed through display objects. The action code, position and
 * click count are fixed at construction. Handlers record drag state per axis, whether the event is
 * discardable, the hit target, the press point and whether to keep bubbling. isPress and isRelease
 * treat the first pointer and any further pointer alike.
 */
package rs.lib.mp.pixi;

import math.PressPoint;

/**
 * A pointer event in stage coordinates. The type is the Android MotionEvent action code: 0 (down)
 * and 5 (pointer down) are presses, 1 (up) and 6 (pointer up) releases.
 */
public class PointerEvent {
    private final int type;
    private final float x;
    private final float y;
    /**
     * Stored exactly as passed to the constructor.
     */
    private final int clickCount;
    private boolean discardable;
    /**
     * Drag is kept per axis, so a horizontal drag can be told apart from a vertical one.
     */
    private boolean draggedX;
    private boolean draggedY;
    private PressPoint pressPoint;
    /**
     * The display object the event was routed to; null until setTarget is called.
     */
    private DisplayObject target;
    /**
     * False by default, so the event stops at the first interactive parent that gets it unless a
     * handler sets this.
     */
    private boolean keepPropagating;

    public PointerEvent(int type, float x, float y, int clickCount) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.clickCount = clickCount;
    }

    public int getType() {
        return type;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getClickCount() {
        return clickCount;
    }

    public boolean isPress() {
        // Any other code, such as a move, is neither a press nor a release.
        return type == 0 || type == 5;
    }

    public boolean isRelease() {
        return type == 1 || type == 6;
    }

    /** The rest of the gesture may be handed to the stage (scrolling). */
    public boolean isDiscardable() {
        return discardable;
    }

    /**
     * False unless a handler sets it.
     */
    public void setDiscardable(boolean discardable) {
        this.discardable = discardable;
    }

    public boolean isDraggedX() {
        return draggedX;
    }

    public void setDraggedX(boolean draggedX) {
        this.draggedX = draggedX;
    }

    public boolean isDraggedY() {
        return draggedY;
    }

    public void setDraggedY(boolean draggedY) {
        this.draggedY = draggedY;
    }

    public void setPressPoint(PressPoint pressPoint) {
        this.pressPoint = pressPoint;
    }

    public DisplayObject getTarget() {
        return target;
    }

    public void setTarget(DisplayObject target) {
        this.target = target;
    }

    /** A handler sets this to let the event bubble on to the next interactive parent. */
    public boolean getKeepPropagating() {
        return keepPropagating;
    }

    public void setKeepPropagating(boolean keepPropagating) {
        this.keepPropagating = keepPropagating;
    }
}
