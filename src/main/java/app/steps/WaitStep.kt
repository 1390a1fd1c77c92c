/*
 * Counts elapsed time from update's dt only; nothing happens in onStart.
 */
package app.steps

import app.task.Task

/** Finishes after [ms] milliseconds. */
class WaitStep(private val ms: Long) : Task() {
    private var elapsed = 0f

    override fun onUpdate(dt: Float) {
        // dt is in seconds, so wait(500) at a dt of 0.016 finishes on the 32nd update.
        elapsed += dt * 1000f
        if (elapsed >= ms) finish()
    }

    override fun describe(): String = "wait($ms)"
}
