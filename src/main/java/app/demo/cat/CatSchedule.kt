/*
 * Holds the schedule target that makes a cat keep one schedule entry.
 */
package app.demo.cat

import app.task.Task
import script.Target
import village.schedule.Schedule

/** The cats' side of the village schedule. */
class CatSchedule {
    /** Walks [cat] to the appointment's spot and marks it done there. */
    class ScheduleTarget(private val cat: Cat, private val entry: Schedule.Entry) : Target(entry.levelId) {
        init {
            // The target sits at the entry's x on the entry's level.
            setX(entry.x)
        }

        /**
         * Its step marks the entry done in the arena schedule when it starts, and finishes at
         * once.
         */
        override fun createStep(): Task = object : Task() {
            override fun onStart() {
                (cat.arena as app.winter.actions.VillageArena).schedule().done(entry)
                finish()
            }
        }
    }
}
