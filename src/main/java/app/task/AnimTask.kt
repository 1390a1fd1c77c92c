/*
 * Plays through the owning script's animation state rather than on the actor directly, so the
 * script's clipParams can shape the clip.
 */
package app.task

import app.math.Direction
import app.math.Vector2
import rs.lib.mp.spine.SpineTrackEntry
import spine.actor.AnimationParams

/** Plays one clip on track 0 through the script's animator (facing [setDestination]'s side if given) and finishes when it completes. */
open class AnimTask(private val name: String) : Task() {
    private var destination: Vector2? = null
    private var entry: SpineTrackEntry? = null

    fun setDestination(value: Vector2?) {
        destination = value
    }

    override fun onStart() {
        val actor = actor()
        // Faces by the x difference between the destination and the actor: a destination at x 10
        // with the actor at 4 calls Direction.fromX(6).
        destination?.let { actor.direction = Direction.fromX(it.values[0] - actor.worldX) }
        entry = owner().animationState().play(0, AnimationParams(name, alwaysSet = true))
    }

    override fun onUpdate(dt: Float) {
        val e = entry
        // A missing entry finishes the task as well as a completed one.
        if (e == null || e.isComplete()) finish()
    }

    override fun describe(): String = "anim($name)"
}
