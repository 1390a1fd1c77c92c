// Stand-in for the native Spine runtime wrapper: the animation state of a SpineObject, tracks of
// entries played over time, with mixing reduced to switching.
package rs.lib.mp.spine;

import java.util.ArrayList;
import java.util.List;

/**
 * setAnimation replaces a track's entry and its queue at once; addAnimation queues an entry that
 * starts when the previous one reaches its delay (a delay of 0 or less counts from the previous
 * entry's end, or its next loop end). An empty animation ends the track when it is reached.
 * update(dt) advances each track, firing events (type 5) at their times and complete (type 3) at
 * each end of the animation.
 */
public class SpineAnimationState {
    private final SpineSkeletonData data;
    private final List<SpineTrackEntry> tracks = new ArrayList<>();

    SpineAnimationState(SpineSkeletonData data) {
        this.data = data;
    }

    public boolean hasAnimation(String name) {
        return data.getAnimations().containsKey(name);
    }

    /** 0 for an animation the skeleton lacks. */
    public float getAnimationDuration(String name) {
        SpineSkeletonData.Animation a = data.getAnimations().get(name);
        return a == null ? 0f : a.getDuration();
    }

    public SpineTrackEntry getCurrent(int trackIndex) {
        return trackIndex < tracks.size() ? tracks.get(trackIndex) : null;
    }

    public SpineTrackEntry setAnimation(int trackIndex, String name, boolean loop) {
        SpineTrackEntry entry = new SpineTrackEntry(this, trackIndex, requireAnimation(name), loop);
        setCurrent(trackIndex, entry, true);
        return entry;
    }

    public SpineTrackEntry addAnimation(int trackIndex, String name, boolean loop, float delay) {
        return queue(new SpineTrackEntry(this, trackIndex, requireAnimation(name), loop), delay);
    }

    public void setEmptyAnimation(int trackIndex, float mixDuration) {
        clearTrack(trackIndex);
    }

    public void addEmptyAnimation(int trackIndex, float mixDuration, float delay) {
        queue(new SpineTrackEntry(this, trackIndex, null, false), delay);
    }

    public void setEmptyAnimations(float mixDuration) {
        clearTracks();
    }

    public void clearTracks() {
        for (int i = 0; i < tracks.size(); i++) {
            clearTrack(i);
        }
    }

    public void clearTrack(int trackIndex) {
        setCurrent(trackIndex, null, false);
    }

    private SpineSkeletonData.Animation requireAnimation(String name) {
        SpineSkeletonData.Animation a = data.getAnimations().get(name);
        if (a == null) {
            throw new IllegalArgumentException("animation not found: " + name);
        }
        return a;
    }

    private SpineTrackEntry queue(SpineTrackEntry entry, float delay) {
        SpineTrackEntry last = getCurrent(entry.trackIndex);
        if (last == null) {
            entry.delay = delay;
            setCurrent(entry.trackIndex, entry, false);
            return entry;
        }
        while (last.next != null) {
            last = last.next;
        }
        if (delay <= 0f) {
            float duration = last.getTrackDuration();
            if (duration != 0f) {
                delay += last.loop ? duration * (1 + (int) (last.trackTime / duration)) : Math.max(duration, last.trackTime);
            } else {
                delay = last.trackTime;
            }
        }
        entry.delay = delay;
        last.next = entry;
        return entry;
    }

    /** Ends the track's entry (interrupted when replaced) and drops its queue. */
    private void setCurrent(int trackIndex, SpineTrackEntry entry, boolean interrupt) {
        while (tracks.size() <= trackIndex) {
            tracks.add(null);
        }
        SpineTrackEntry old = tracks.get(trackIndex);
        tracks.set(trackIndex, entry);
        if (old != null) {
            old.ended = true;
            old.next = null;
            if (interrupt) {
                old.fire(1, "");
            }
            old.fire(2, "");
        }
        if (entry != null) {
            entry.fire(0, "");
        }
    }

    void update(float dt) {
        for (int i = 0; i < tracks.size(); i++) {
            SpineTrackEntry entry = tracks.get(i);
            if (entry == null) {
                continue;
            }
            float delta = dt;
            if (entry.delay > 0f) {
                entry.delay -= delta;
                if (entry.delay > 0f) {
                    continue;
                }
                delta = -entry.delay;
                entry.delay = 0f;
            }
            advance(entry, delta);
            // Queued entries take over once the current one reaches their delay.
            while (tracks.get(i) == entry && entry.next != null && entry.trackTime >= entry.next.delay) {
                SpineTrackEntry next = entry.next;
                float overflow = entry.trackTime - next.delay;
                float scale = entry.getTimeScale();
                next.delay = 0f;
                setCurrent(i, next, false);
                entry = next;
                if (entry.animation == null && entry.next == null) {
                    setCurrent(i, null, false);
                } else if (entry.animation != null) {
                    advance(entry, scale == 0f ? 0f : overflow / scale);
                }
            }
        }
    }

    /** Moves the entry's time on, firing its events and completions in order. */
    private void advance(SpineTrackEntry entry, float delta) {
        if (entry.stopped || entry.animation == null) {
            return;
        }
        float t0 = entry.trackTime;
        float t1 = t0 + delta * entry.getTimeScale();
        entry.trackTime = t1;
        if (t1 <= t0) {
            return;
        }
        float duration = entry.animation.getDuration();
        if (duration <= 0f) {
            if (t0 == 0f) {
                entry.fire(3, "");
            }
            return;
        }
        int cycle = (int) (t0 / duration);
        while (!entry.ended) {
            float start = cycle * duration;
            if (start >= t1 || (!entry.loop && cycle > 0)) {
                return;
            }
            float end = start + duration;
            boolean completes = t1 >= end;
            for (SpineSkeletonData.Event e : entry.animation.getEvents()) {
                float time = start + e.getTime();
                if (time >= t0 && (time < t1 || (completes && time <= end))) {
                    entry.fire(5, e.getName());
                    if (entry.ended) {
                        return;
                    }
                }
            }
            if (!completes) {
                return;
            }
            if (t0 < end) {
                entry.fire(3, "");
            }
            cycle++;
        }
    }
}
