/*
 * Thin wrapper over a scene's actor that pauses and resumes its play, checks its activity and
 * poses it.
 */
package app.winter.actions

import animal.AnimalActor
import animal.AnimalPose
import spine.actor.SpineActor

/** The actor a winter action scene plays: paused by [stop], resumed by [play]. */
class ActionTarget(val actor: SpineActor) {
    fun stop() = actor.setPlay(false)

    fun play() = actor.setPlay(true)

    /** The actor is in the activity [name]. */
    fun verify(name: String): Boolean = actor.isInActivity(name)

    /**
     * Actors that are not AnimalActor ignore the pose.
     */
    fun setPose(pose: AnimalPose) {
        (actor as? AnimalActor)?.setPose(pose)
    }
}
