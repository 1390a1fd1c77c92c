/*
 * Plays a clip on the actor's track 0 and finishes by comparing track time with its duration.
 */
package app.steps

import app.task.Task
import rs.lib.mp.spine.SpineTrackEntry

/** Plays [name] on track 0 (looping if [loop]) and finishes after one run of it. */
class AnimationStep(private val name: String, private val loop: Boolean) : Task() {
    private var entry: SpineTrackEntry? = null

    override fun onStart() {
        entry = actor().playAnimation(0, name, loop)
    }

    override fun onUpdate(dt: Float) {
        // With no entry, the step finishes at once.
        val e = entry ?: return finish()
        // A looping clip also finishes when its first pass reaches the duration.
        if (e.trackTime >= e.trackDuration) finish()
    }

    override fun describe(): String = "animation($name)"
}
