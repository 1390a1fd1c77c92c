/*
 * A single queued clip, the shake-off.
 */
package village.dog

import app.creature.CreatureScript
import app.task.AnimTask

/** Shakes itself off after a walk to another spot. */
class RecoverScript : CreatureScript("recover") {
    override fun doStart() {
        tasks().add(AnimTask("idle/shakes_off"))
    }
}
