/*
 * Gives each creature script its own posture holder, which starts standing and changes only
 * through queued tasks.
 */
package app.creature

import app.scripting.Script
import app.task.Task

/** The script type of creatures, which keep a posture. */
open class CreatureScript(name: String = "") : Script(name) {
    private val postureControl = PostureControl()

    fun postureControl(): PostureControl = postureControl

    class PostureControl {
        private var posture = Posture.STAND

        fun currentPosture(): Posture = posture

        /** A task that takes [value]. */
        fun changePosture(value: Posture): Task = object : Task() {
            override fun onStart() {
                // The posture changes when the task starts, not when it is created, so it follows
                // the order of the queue.
                posture = value
                finish()
            }

            override fun describe(): String = "posture($value)"
        }
    }
}
