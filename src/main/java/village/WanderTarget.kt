/*
 * Its only step is the default idle clip.
 */
package village

import app.task.AnimTask
import app.task.Task
import script.Target

/** A random spot on the creature's own level, where it stands a while. */
class WanderTarget : Target(null) {
    override fun createStep(): Task = AnimTask("idle/default")
}
