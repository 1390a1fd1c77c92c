/*
 * Applies a leading leg and a play scale to the actor, then finishes at once.
 */
package app.command

import app.motion.Side
import app.task.Task

/** Sets the leg that leads the next step and the walk clip's play scale. */
class LeadingLegTask : Task() {
    private var leg = 0
    private var playScale = 1f

    fun setLeg(value: Int) {
        leg = value
    }

    fun setPlayScale(value: Float) {
        playScale = value
    }

    override fun onStart() {
        val actor = actor()
        // An undefined leg leaves the current one in place; without a track 0 entry the scale is
        // dropped.
        if (Side.isDefined(leg)) actor.leadingLeg = leg
        actor.trackEntries[0]?.timeScale = playScale
        finish()
    }

    override fun describe(): String = "leadingLeg($leg, $playScale)"
}
