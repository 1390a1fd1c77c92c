/*
 * Holds the two override values; gait starts null.
 */
package spine.actor

import motion.Gait

/** Overrides of an actor's active gait and of its idle clips' prefix. */
class SpineActorManager(var animationPrefix: String) {
    var gait: Gait? = null
}
