/*
 * Finishes on the first check that passes, even at start, without waiting a frame.
 */
package command

import app.task.Task

/** Holds the queue until [isDone] says so. */
class AwaitCommand(private val isDone: () -> Boolean) : Task() {
    override fun onStart() {
        if (isDone()) finish()
    }

    override fun onUpdate(dt: Float) {
        if (isDone()) finish()
    }
}
