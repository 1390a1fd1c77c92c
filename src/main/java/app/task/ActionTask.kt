/*
 * Starts a body action on the actor and finishes when the returned clip ends.
 */
package app.task

import app.village.human.Rotation
import rs.lib.mp.spine.SpineTrackEntry

/** Runs a body action and finishes when its clip completes (at once if it plays none). */
class ActionTask(private val action: Rotation) : Task() {
    private var entry: SpineTrackEntry? = null

    override fun onStart() {
        entry = action.start(actor())
        // Finishing inside onStart lets the script start the next task in the same update.
        if (entry == null) finish()
    }

    override fun onUpdate(dt: Float) {
        if (entry?.isComplete() != false) finish()
    }

    override fun describe(): String = "action($action)"
}
