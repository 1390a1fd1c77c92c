/*
 * Turns size changes into a single deferred layout pass: setSize and invalidate only mark the
 * DeferredAction, which later calls doLayout, or calls it at once through validate.
 */
package app.ui;

import kotlin.Unit;
import rs.core.thread.DeferredAction;
import rs.lib.mp.pixi.DisplayObjectContainer;

/**
 * A UI container with a size; a change of size (or invalidate()) lays it out once, before the
 * next frame.
 */
public class Widget extends DisplayObjectContainer {
    private final DeferredAction layout = new DeferredAction(() -> {
        doLayout();
        return Unit.INSTANCE;
    }, "Widget.layout");

    @Override
    public void setSize(float width, float height) {
        // An unchanged size returns before invalidating, so setting the same size again and again
        // schedules no layout.
        if (width == getWidth() && height == getHeight()) {
            return;
        }
        super.setSize(width, height);
        invalidate();
    }

    public void invalidate() {
        layout.invalidate();
    }

    /** Runs a pending layout now, so that the size is final. */
    public void validate() {
        layout.apply();
    }

    public void setBounds(float x, float y, float width, float height) {
        // Moving the widget never invalidates; only the size step can schedule a layout.
        setX(x);
        setY(y);
        setSize(width, height);
    }

    protected void doLayout() {
    }
}
