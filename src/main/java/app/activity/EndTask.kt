/*
 * Finishes itself first, then the task's owner.
 */
package app.activity

import app.task.Task

/** Ends the activity that runs it. */
class EndTask : Task() {
    override fun onStart() {
        finish()
        owner().finish()
    }
}
