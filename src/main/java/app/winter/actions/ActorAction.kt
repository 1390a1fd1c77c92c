/*
 * A script that keeps refilling its own task queue: doNextAction adds tasks, and refill rolls
 * against the weight each time the queue runs dry. The action repeats until a roll fails or
 * doNextAction adds no task, and the helper methods add to that same queue.
 */
package app.winter.actions

import app.scripting.Script
import app.task.Task
import flow.ScriptTask
import random.Randoms
import rs.lib.mp.spine.SpineTrackEntry

/**
 * An actor's action made of next actions: after [doStart], each time its queue runs empty it
 * goes on with [doNextAction] with probability [setWeight] (1 always, 0 never), else it ends.
 */
abstract class ActorAction @JvmOverloads constructor(name: String = "") : Script(name) {
    private var weight = 1f

    fun setWeight(value: Float) {
        weight = value
    }

    protected abstract fun doNextAction()

    /** Runs [action] on this actor, inside this action. */
    fun startSubAction(action: ActorAction) = addCommand(ScriptTask(action))

    /** Plays [name] once on the overlay track. */
    fun playTrack(name: String) = addCommand(TrackTask(name))

    fun runScript(task: Task) = addCommand(task)

    /** Puts the actor at location [location]. */
    fun placeActor(location: Int) = actor().setWorldPositionXZ(nodes().node(location).position())

    override fun refill(): Boolean {
        // nextFloat lies in [0, 1), so a weight of 1 always passes and 0 always stops; at 0.3,
        // about three refills in ten go on.
        if (Randoms.random.nextFloat() >= weight) return false
        doNextAction()
        return tasks().isNotEmpty()
    }

    private class TrackTask(private val name: String) : Task() {
        private var entry: SpineTrackEntry? = null

        override fun onStart() {
            entry = actor().playAnimation(1, name)
        }

        override fun onUpdate(dt: Float) {
            // A null entry ends the task at once, just as a completed one does.
            if (entry?.isComplete() != false) finish()
        }

        override fun describe(): String = "track($name)"
    }
}
