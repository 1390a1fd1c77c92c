/*
 * Looks up the actor by name at start and stores its answer; a missing actor, or one that is not a
 * SpineActor, counts as refused.
 */
package command

import spine.actor.SpineActor
import yo.lib.mp.gl.landscape.arena.Arena

/**
 * Asks the arena actor that [spec] names to take up its activity: the actor's handleRequest
 * answers whether it accepted.
 */
class ActorCommand(private val spec: Spec) {
    /** Which actor is asked for which activity. */
    interface Spec {
        val actorName: String
        val activityId: String
    }

    var isAccepted = false
        private set

    fun start(arena: Arena) {
        val actor = arena.getActors().firstOrNull { it.name == spec.actorName } as? SpineActor
        // Each start overwrites the previous answer.
        isAccepted = actor?.handleRequest(spec.activityId) ?: false
    }
}
