package world

import app.task.Task

/**
 * The world beyond the village, whose visits (a UFO) come now and then: [eventRate] scales how
 * often; one visit at a time is pending.
 */
class World {
    var eventRate = 0.1f
    private var goingActivity: String? = null

    fun eventRate(): Float = eventRate

    fun hasPendingActivity(): Boolean = goingActivity != null

    fun setGoingActivity(id: String?) {
        goingActivity = id
    }

    /** The visit's arrival: it lasts [ARRIVAL_S] seconds. */
    fun createTask(): Task = object : Task() {
        private var time = 0f

        override fun onUpdate(dt: Float) {
            time += dt
            if (time >= ARRIVAL_S) finish()
        }
    }

    companion object {
        const val ARRIVAL_S = 1f
    }
}
