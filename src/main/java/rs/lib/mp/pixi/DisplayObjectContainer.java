/*
 * Keeps an ordered child list and forwards tree-wide changes to it: the stage root, colour
 * invalidation, frame updates and disposal each handle the container itself and then walk its
 * children. Adding a child first detaches it from any old parent, then sets its parent and stage
 * and marks its colour dirty before doAdded runs.
 */
package rs.lib.mp.pixi;

import app.math.Rectangle;
import java.util.ArrayList;
import java.util.List;

/** A display object with children, drawn and hit tested in order (last on top). */
public class DisplayObjectContainer extends DisplayObject {
    private final List<DisplayObject> children = new ArrayList<>();
    private Rectangle clipRect;

    public List<DisplayObject> getChildren() {
        return children;
    }

    public DisplayObject getChildAt(int index) {
        return children.get(index);
    }

    public DisplayObject getChildByNameOrNull(String name) {
        for (DisplayObject child : children) {
            // The first child whose name equals the argument wins; a child with no name never
            // matches.
            if (name.equals(child.getName())) {
                return child;
            }
        }
        return null;
    }

    public void addChild(DisplayObject child) {
        addChildAt(child, -1);
    }

    /** Index -1 appends. */
    public void addChildAt(DisplayObject child, int index) {
        DisplayObjectContainer old = child.getParent();
        // Re-adding to the same container also goes through removal, so the child moves to the new
        // index instead of appearing twice.
        if (old != null) {
            old.removeChild(child);
        }
        if (index == -1) {
            children.add(child);
        } else {
            children.add(index, child);
        }
        child.setParent(this);
        // The child takes this container's stage, null when off stage, and passes it down its own
        // subtree; the colour is marked dirty so its composite picks up the new parent.
        child.setStageRoot(getStage());
        child.applyColorTransform();
        child.doAdded();
    }

    public void removeChild(DisplayObject child) {
        if (!children.remove(child)) {
            return;
        }
        child.setParent(null);
        child.setStageRoot(null);
    }

    /** Clips drawing and hit testing of the children (local coordinates). */
    public Rectangle getClipRect() {
        return clipRect;
    }

    public void setClipRect(Rectangle clipRect) {
        this.clipRect = clipRect;
    }

    @Override
    public boolean hitTest(float x, float y) {
        // With no hit rectangle, the clip rectangle serves as the hit area; with neither, nothing
        // is hit.
        if (getHitRect() == null && clipRect != null) {
            return clipRect.contains(x, y);
        }
        return super.hitTest(x, y);
    }

    @Override
    public void setStageRoot(Stage stage) {
        super.setStageRoot(stage);
        for (DisplayObject child : children) {
            child.setStageRoot(stage);
        }
    }

    @Override
    public void applyColorTransform() {
        super.applyColorTransform();
        for (DisplayObject child : children) {
            child.applyColorTransform();
        }
    }

    @Override
    public void frameUpdate(long time) {
        // The container updates itself first so each child's composite reads an already refreshed
        // parent; a copy of the list is walked so updates may add or remove children.
        super.frameUpdate(time);
        for (DisplayObject child : new ArrayList<>(children)) {
            child.frameUpdate(time);
        }
    }

    @Override
    protected void doDispose() {
        for (DisplayObject child : new ArrayList<>(children)) {
            child.dispose();
        }
    }
}
