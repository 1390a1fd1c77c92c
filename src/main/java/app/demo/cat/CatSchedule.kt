package app.demo.cat

import app.actor.LevelId
import app.task.Task
import script.Target

/** Appointments of the cats: where an actor is due next; an entry is done once its target's step runs. */
class CatSchedule {
    class Entry(val actorName: String, val levelId: LevelId, val x: Float)

    private val entries = ArrayList<Entry>()

    fun add(entry: Entry) {
        entries.add(entry)
    }

    fun pendingFor(name: String): Entry? = entries.firstOrNull { it.actorName == name }

    fun done(entry: Entry) {
        entries.remove(entry)
    }

    /** Walks [cat] to the appointment's spot and marks it done there. */
    class ScheduleTarget(private val cat: Cat, private val entry: Entry) : Target(entry.levelId) {
        init {
            setX(entry.x)
        }

        override fun createStep(): Task = object : Task() {
            override fun onStart() {
                (cat.arena as app.winter.actions.VillageArena).schedule().done(entry)
                finish()
            }
        }
    }
}
