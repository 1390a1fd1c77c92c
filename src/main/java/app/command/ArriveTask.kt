/*
 * Moves the actor in step with the stop clip's progress, then marks it standing and finishes.
 */
package app.command

import app.math.Vector2
import app.task.Task
import rs.lib.mp.spine.SpineTrackEntry

/**
 * Ends a walk with the gait's stop clip ("stop", else "end"), played until [ratio] of it, at the
 * play scale. An exact arrival carries the actor onto [destination] over the clip and lands it
 * there; without a stop clip it is placed there at once.
 */
class ArriveTask(private val exact: Boolean, private val destination: Vector2, private val ratio: Float) : Task() {
    constructor(exact: Boolean, destination: Vector2) : this(exact, destination, 1f)

    /** Stops where the actor stands. */
    constructor() : this(false, Vector2())

    private var playScale = 1f
    private var entry: SpineTrackEntry? = null
    /**
     * Where the actor stood when the task started; interpolation runs from here.
     */
    private var from = Vector2()

    fun setPlayScale(value: Float) {
        playScale = value
    }

    override fun onStart() {
        val actor = actor()
        from = actor.worldPositionXZ
        // "stop" is tried before "end", each through the gait's clip name, and the first one the
        // skeleton has wins.
        val clip = listOf("stop", "end").map { actor.toGaitAnimation(it) }.firstOrNull { actor.spineObject.state.hasAnimation(it) }
        if (clip != null) {
            entry = actor.playAnimation(0, clip, false, false, playScale)
        } else {
            arrive()
        }
    }

    override fun onUpdate(dt: Float) {
        val e = entry ?: return
        // Progress reaches 1 at the ratio share of the clip. A 1.0 s clip, ratio 0.8 and track
        // time 0.4 s give 0.5, halfway to the destination. A zero duration counts as done.
        val progress = if (e.trackDuration > 0f) e.trackTime / (e.trackDuration * ratio) else 1f
        if (exact) actor().setWorldPositionXZ(from.add(destination.sub(from).scaled(progress.coerceAtMost(1f))))
        if (progress >= 1f || e.isComplete()) arrive()
    }

    private fun arrive() {
        val actor = actor()
        if (exact) actor.setWorldPositionXZ(destination)
        actor.isStanding = true
        finish()
    }

    override fun describe(): String = "arrive($destination, exact=$exact)"
}
