// Stand-in for the native Spine runtime wrapper: one animation played on a track of a
// SpineAnimationState (Java, so that Kotlin callers may use both the property and accessor forms).
package rs.lib.mp.spine;

import java.util.ArrayList;
import java.util.List;

/**
 * Track time runs by the update delta times timeScale; the animation's time is trackTime modulo
 * its duration when looping. Frames are counted from the track start (not wrapped), at
 * frameCount / duration per second. stop() freezes the entry where it is.
 */
public class SpineTrackEntry {
    /** Event types: 0 start, 1 interrupt, 2 end, 3 complete, 5 event (eventName given). */
    public interface Listener {
        void onEvent(SpineAnimationState state, int type, SpineTrackEntry entry, String eventName);
    }

    final SpineAnimationState state;
    final int trackIndex;
    /** Null for an empty animation. */
    final SpineSkeletonData.Animation animation;
    boolean loop;
    boolean reverse;
    float trackTime;
    float delay;
    boolean stopped;
    boolean ended;
    SpineTrackEntry next;
    private float timeScale = 1f;
    private float mixDuration;
    private float alpha = 1f;
    private boolean completeEventRunning;
    private Listener listener;
    private final List<Runnable> onComplete = new ArrayList<>();

    SpineTrackEntry(SpineAnimationState state, int trackIndex, SpineSkeletonData.Animation animation, boolean loop) {
        this.state = state;
        this.trackIndex = trackIndex;
        this.animation = animation;
        this.loop = loop;
    }

    public String getAnimationName() {
        return animation == null ? null : animation.getName();
    }

    public float getTrackTime() {
        return trackTime;
    }

    /** Jumps without firing the events in between. */
    public void setTrackTime(float trackTime) {
        this.trackTime = trackTime;
    }

    /** The animation's duration. */
    public float getTrackDuration() {
        return animation == null ? 0f : animation.getDuration();
    }

    public float getTimeScale() {
        return timeScale;
    }

    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    /** Kept only: mixing is reduced to switching. */
    public float getMixDuration() {
        return mixDuration;
    }

    public void setMixDuration(float mixDuration) {
        this.mixDuration = mixDuration;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isLoop() {
        return loop;
    }

    /** A reversed entry plays its clip from the end to the start. */
    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public int getFrameCount() {
        return animation == null ? 0 : animation.getFrameCount();
    }

    public int getCurrentFrame() {
        float duration = getTrackDuration();
        if (duration <= 0f) {
            return 0;
        }
        int frame = (int) Math.floor(trackTime * getFrameCount() / duration + 1e-4f);
        frame = loop ? frame : Math.min(frame, getFrameCount());
        return reverse ? getFrameCount() - frame : frame;
    }

    public int getFrame() {
        return getCurrentFrame();
    }

    /** Jumps to [frame] without firing the events in between. */
    public void setFrame(int frame) {
        int count = getFrameCount();
        trackTime = count == 0 ? 0f : frame * getTrackDuration() / count;
    }

    public void stop() {
        stopped = true;
    }

    public boolean isPlaying() {
        return !stopped && !ended && (loop || !isComplete());
    }

    public boolean isComplete() {
        return trackTime >= getTrackDuration();
    }

    public boolean isCompleteEventRunning() {
        return completeEventRunning;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        listener = null;
    }

    /** Runs [callback] once, at the next completion. */
    public void runOnComplete(Runnable callback) {
        onComplete.add(callback);
    }

    void fire(int type, String eventName) {
        if (type == 3) {
            completeEventRunning = true;
            try {
                if (listener != null) {
                    listener.onEvent(state, type, this, "");
                }
                List<Runnable> callbacks = new ArrayList<>(onComplete);
                onComplete.clear();
                for (Runnable r : callbacks) {
                    r.run();
                }
            } finally {
                completeEventRunning = false;
            }
        } else if (listener != null) {
            listener.onEvent(state, type, this, eventName);
        }
    }

    @Override
    public String toString() {
        return "SpineTrackEntry(" + trackIndex + ", " + getAnimationName() + ", " + trackTime + ")";
    }
}
