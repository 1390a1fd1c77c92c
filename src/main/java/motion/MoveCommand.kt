/*
 * Drives a Cat actor: onStart sets it moving, and without keepMoving the task stays until its
 * update deltas add up to one second, then stops the cat and finishes.
 */
package motion

import app.demo.cat.Cat
import app.task.Task

/** Sets the cat moving along its facing; with [setKeepMoving] it goes on after the command, otherwise for one second. */
class MoveCommand : Task() {
    private var keepMoving = false
    private var time = 0f

    fun setKeepMoving(value: Boolean) {
        keepMoving = value
    }

    override fun onStart() {
        (actor() as Cat).keepMoving()
        if (keepMoving) finish()
    }

    override fun onUpdate(dt: Float) {
        time += dt
        if (time < 1f) return
        (actor() as Cat).stopMoving()
        finish()
    }
}
