/*
 * Maps the heading's degrees to a clip name and a side, sets the side, then plays the clip on
 * track 0.
 */
package app.village.human

import angles.DirectionAngles
import app.actor.Angle8
import app.core.ArenaActor
import rs.lib.mp.spine.SpineTrackEntry

/** Turns the body to an 8-way heading: faces its side and plays "rotation/<angle name>" if the skeleton has it. */
class Rotation(private val angle8: Angle8) {
    fun start(actor: ArenaActor): SpineTrackEntry? {
        val (name, direction) = DirectionAngles.getNameAndDirection(angle8.degrees)
        // A direction of 0 leaves the current facing unchanged.
        if (direction != 0) actor.direction = direction
        val clip = "rotation/$name"
        // A missing clip returns null, but the facing change above still holds.
        if (!actor.spineObject.state.hasAnimation(clip)) return null
        return actor.playAnimation(0, clip)
    }

    override fun toString(): String = "rotation($angle8)"
}
