/*
 * Holds a gait's settings as plain mutable fields that the walking code reads. The setters change
 * only which clips are used: setLoopAnimation swaps the prefix-based clip for one named in full by
 * clearing animationPrefix, which starts as the gait's name. When a listener factory is set, it
 * makes a Listener from a task.
 */
package motion

import app.task.Task
import rs.lib.mp.spine.SpineTrackEntry

/**
 * A named way of moving (walk, run...): clips "[animationPrefix]/<name>", speed and scale (NaN
 * scale and base speed mean the actor's own), and a per-walk track listener.
 */
open class Gait(val name: String) {
    var speed = 1f
    var isContinuous = false
    var isSilent = false
    var startFrame = 0
    var startTransition: String? = null
    var stopFrame = 0
    var stopTransition: String? = null
    var scale = Float.NaN
    var baseSpeed = Float.NaN
    var animationName: String? = null
    var animationPrefix: String? = name
    private var listenerFactory: ((Task) -> Listener)? = null

    /** The clip played before the loop; null for none. */
    fun setStartAnimation(name: String?) {
        // Only the start transition changes; the start frame is left as it is.
        startTransition = name
    }

    /** The looping clip, by its full name. */
    fun setLoopAnimation(name: String) {
        animationName = name
        animationPrefix = null
    }

    fun listenerFactory(): ((Task) -> Listener)? = listenerFactory

    fun setListenerFactory(factory: ((Task) -> Listener)?) {
        listenerFactory = factory
    }

    /** Told when a walk (re)starts its track and when it finishes. */
    open class Listener {
        /** A walk (re)started from the entry's own frame. */
        open fun onTrackSet(entry: SpineTrackEntry) = onTrackSet(entry, entry.currentFrame)

        /**
         * The default does nothing, and the one-argument form forwards here, so subclasses
         * override this form to receive both kinds of call.
         */
        open fun onTrackSet(entry: SpineTrackEntry, startFrame: Int) {}

        open fun onFinish() {}

        /** The walk track completed loop [loop]. */
        open fun onTrackComplete(entry: SpineTrackEntry, loop: Int) {}
    }
}
