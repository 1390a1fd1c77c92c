/*
 * Plays clips through the actor: play resolves the request, checks the skeleton, then queues the
 * clip, reuses the running entry or starts the clip; fadeOut and clear both stop a track over a
 * mix.
 */
package spine.actor

import rs.lib.mp.spine.SpineTrackEntry

/** Plays clips on an actor's tracks by [AnimationParams], each first passed through [resolve]. */
class TrackController(private val actor: SpineActor, private val resolve: (Int, AnimationParams) -> AnimationParams = { _, p -> p }) {
    /** Null if the skeleton lacks the clip; the running entry if it plays already, unless alwaysSet. */
    fun play(track: Int, asked: AnimationParams): SpineTrackEntry? {
        val params = resolve(track, asked)
        if (!actor.spineObject.state.hasAnimation(params.name)) return null
        // Queued clips skip the already-playing check below, so queuing the clip that plays now
        // still adds it again.
        if (params.queue) return actor.setAnimation(track, params.name, params.loop, true).also { it.setReverse(params.reverse) }
        val current = actor.trackEntries[track]
        // Example: asking for walk while walk plays returns the running entry untouched, keeping
        // its own reverse and time scale; with alwaysSet it restarts, and any other name starts at
        // once.
        if (!params.alwaysSet && current != null && current.animationName == params.name && current.isPlaying()) {
            return current
        }
        return actor.playAnimation(track, params.name, params.loop, false, params.timeScale, params.mixDuration).also { it.setReverse(params.reverse) }
    }

    /** Empties [track] over [mixDuration] seconds. */
    fun fadeOut(track: Int, mixDuration: Float) {
        actor.stopAnimation(track, mixDuration)
    }

    /** A clip that has not completed plays on [track]. */
    fun isBusy(track: Int): Boolean = actor.trackEntries[track]?.let { it.isPlaying() && !it.isComplete() } ?: false

    fun clear(track: Int, mixDuration: Float) = actor.stopAnimation(track, mixDuration)
}
