// Stand-in for the native Spine runtime wrapper: a skeleton shown in the display tree. It keeps
// the skeleton, its animation state, slot colours and the actors drawn on its slots, and plays
// its tracks by the frame time while it is playing; nothing is drawn.
package rs.lib.mp.spine;

import app.math.Rect;
import app.math.Vector2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import rs.lib.mp.pixi.DisplayObject;

/**
 * Loaded by SpineObjectLoadTask from a pack (a folder of skeleton files and an atlas image).
 * Each frame update of the display tree advances the tracks by the frame's delta time while
 * isLoaded and isPlaying; update(dt) advances them by hand.
 */
public class SpineObject extends DisplayObject {
    /** The atlas image of the pack. */
    public static class Texture {
        private boolean valid = true;

        public boolean isValid() {
            return valid;
        }
    }

    /** Callbacks run after each update. */
    public static class PostUpdate {
        private final List<Runnable> listeners = new ArrayList<>();

        public void add(Runnable listener) {
            listeners.add(listener);
        }

        public void removeAll() {
            listeners.clear();
        }
    }

    private static long lastHandle;

    private final RsSpineManager spineManager;
    private final PostUpdate onPostUpdate = new PostUpdate();
    private final Map<String, float[]> slotColorTransforms = new HashMap<>();
    private final Map<String, DisplayObject> slotActors = new HashMap<>();
    private SpineSkeleton skeleton = new SpineSkeleton(SpineSkeletonData.EMPTY);
    private SpineAnimationState state = new SpineAnimationState(SpineSkeletonData.EMPTY);
    private String packPath;
    private String skeletonName;
    private Texture texture;
    private long skeletonHandle;
    private boolean loaded;
    private boolean playing;
    private boolean useCulling = true;

    public SpineObject(RsSpineManager spineManager) {
        this.spineManager = spineManager;
    }

    public RsSpineManager getSpineManager() {
        return spineManager;
    }

    public SpineSkeleton getSkeleton() {
        return skeleton;
    }

    public SpineAnimationState getState() {
        return state;
    }

    /** The skeleton data, which also takes added events. */
    public SpineSkeletonData getStateData() {
        return skeleton.getData();
    }

    public Texture getTexture() {
        return texture;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /** Kept only: nothing is drawn, so nothing is culled. */
    public boolean getUseCulling() {
        return useCulling;
    }

    public void setUseCulling(boolean useCulling) {
        this.useCulling = useCulling;
    }

    public PostUpdate getOnPostUpdate() {
        return onPostUpdate;
    }

    public int getAtlasSkeletonsHash() {
        return (packPath + "/" + skeletonName).hashCode();
    }

    /** 0 until a skeleton is loaded, then an id of the skeleton instance. */
    public long getSkeletonHandle() {
        return skeletonHandle;
    }

    /** The skeleton file the next load takes (before loading), or a switch to it (after). */
    public void setSkeleton(String name) {
        skeletonName = name;
        if (loaded) {
            setSkeletonData(spineManager.load(packPath + "/" + name));
        }
    }

    String getSkeletonName() {
        return skeletonName;
    }

    void onLoaded(String packPath, String skeletonName, SpineSkeletonData data) {
        this.packPath = packPath;
        this.skeletonName = skeletonName;
        texture = new Texture();
        setSkeletonData(data);
        loaded = true;
    }

    private void setSkeletonData(SpineSkeletonData data) {
        state.clearTracks();
        skeleton = new SpineSkeleton(data);
        state = new SpineAnimationState(data);
        slotColorTransforms.clear();
        slotActors.clear();
        skeletonHandle = ++lastHandle;
    }

    public void update(float dt) {
        state.update(dt);
        for (Runnable r : new ArrayList<>(onPostUpdate.listeners)) {
            r.run();
        }
    }

    @Override
    public void frameUpdate(long time) {
        super.frameUpdate(time);
        if (loaded && playing && !isDisposed()) {
            update(time / 1000f);
        }
    }

    public SpineTrackEntry setAnimation(int trackIndex, String name, boolean loop, boolean append) {
        return append ? state.addAnimation(trackIndex, name, loop, 0f) : state.setAnimation(trackIndex, name, loop);
    }

    public void setEmptyAnimation(int trackIndex, boolean append, float mixDuration) {
        if (append) {
            state.addEmptyAnimation(trackIndex, mixDuration, 0f);
        } else {
            state.setEmptyAnimation(trackIndex, mixDuration);
        }
    }

    /** The bone's setup position; an unknown bone throws. */
    public Vector2 getBonePosition(String name) {
        float[] p = skeleton.getData().getBones().get(name);
        if (p == null) {
            throw new IllegalArgumentException("bone not found: " + name);
        }
        return new Vector2(p[0], p[1]);
    }

    /** Mode 0: the pose of the animation on track 0 (its bounds, or the setup ones); 1: setup pose. */
    public Rect getBounds(int mode) {
        float[] b = skeleton.getData().getBounds();
        SpineTrackEntry current = state.getCurrent(0);
        if (mode == 0 && current != null && current.animation != null && current.animation.getBounds() != null) {
            b = current.animation.getBounds();
        }
        return new Rect(b[0], b[1], b[2], b[3]);
    }

    /** An empty name shows nothing in the slot. */
    public void setAttachment(String slot, String attachment) {
        skeleton.setAttachment(slot, attachment == null || attachment.isEmpty() ? null : attachment);
    }

    public void setSlotAlpha(String slot, float alpha) {
        skeleton.setSlotAlpha(slot, alpha);
    }

    /** The slot is drawn with [ct] (kept as given, or a copy). */
    public void setSlotColorTransform(String slot, float[] ct, boolean copy) {
        slotColorTransforms.put(skeleton.requireSlot(slot), copy ? ct.clone() : ct);
    }

    public void setSlotColorTransform(String slot, float[] ct) {
        setSlotColorTransform(slot, ct, true);
    }

    public float[] getSlotColorTransform(String slot) {
        return slotColorTransforms.get(slot);
    }

    /** Draws [actor] on [bone] in place of the slot; the placement numbers are the caller's. */
    public void attachActorToSlot(String slot, String bone, float mass, float scale, float angBias, float sx, float sy,
            float x, float y, float mixDuration, boolean discardSlot, DisplayObject actor) {
        skeleton.requireSlot(slot);
        getBonePosition(bone);
        slotActors.put(slot, actor);
    }

    public void removeSkeletonFromSlot(String slot) {
        slotActors.remove(slot);
    }

    /** The actor drawn on the slot, if any. */
    public DisplayObject getSlotActor(String slot) {
        return slotActors.get(slot);
    }

    @Override
    protected void doDispose() {
        state.clearTracks();
        slotActors.clear();
        if (texture != null) {
            texture.valid = false;
        }
    }
}
