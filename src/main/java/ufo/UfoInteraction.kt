/*
 * Coordinates one visit between the UFO and a cat: both scripts share a two-party barrier, each
 * reports its end through sequenceEnded, and the second report runs onFinish, which by default
 * clears the UFO's activity so the UFO can hide.
 */
package ufo

import spots.Spot
import app.demo.cat.Cat
import app.scripting.Script
import app.task.Task
import command.BarrierCommand

/**
 * A UFO visit to [actor]: [onStart] once, then the UFO's and the actor's sequences (kept in step by
 * barrier commands), and [onFinish] when both have ended.
 */
abstract class UfoInteraction(private val ufo: Ufo, private val actor: Cat) {
    val barrier = BarrierCommand.Barrier(2)
    private var ended = 0

    fun ufo(): Ufo = ufo

    /** Where the UFO goes with what it took. */
    fun abductionLevel(): Spot.Type = Spot.Type.ABDUCTION

    open fun onStart() {}

    open fun onFinish() {
        ufo.setActivity(null)
    }

    abstract fun playUfoSequence(s: Script)

    abstract fun playCatSequence(s: Script)

    /** One of the two sequences ended. */
    fun sequenceEnded() {
        // A third call only raises the count past 2, so onFinish runs once.
        if (++ended == 2) onFinish()
    }

    /** Moves the UFO to [level]. */
    class LevelCommand(private val name: String, private val level: Spot.Type) : Task() {
        override fun onStart() {
            (actor() as Ufo).setLevelId(level)
            finish()
        }

        override fun describe(): String = "level($name)"
    }
}
