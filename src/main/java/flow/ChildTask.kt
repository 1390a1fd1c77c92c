/*
 * Starts the child under this task's owner and forwards updates; it finishes on the first check
 * that finds the child finished, even at start.
 */
package flow

import app.task.Task

/** Runs [task] as a step of the script that runs this one. */
class ChildTask(private val task: Task) : Task() {
    override fun onStart() {
        task.start(owner())
        if (task.isFinished) finish()
    }

    override fun onUpdate(dt: Float) {
        task.onUpdate(dt)
        if (task.isFinished) finish()
    }
}
