package app.winter.actions

import app.demo.cat.Cat
import app.demo.cat.CatSchedule
import landscape.Landscape
import script.ActivityBoard
import ufo.Ufo
import village.MilkBowl
import yo.lib.mp.gl.landscape.arena.Arena

/** The village arena: its activity board, the cats' world (milk bowl, schedule, stats, the second cat), the UFO and the interaction going on. */
class VillageArena(landscape: Landscape) : Arena(landscape) {
    private val activityBoard = ActivityBoard()
    private val milkBowl = MilkBowl()
    private val schedule = CatSchedule()
    private val catStats = CatStats()
    private val interactions = Interactions()
    var secondCat: Cat? = null
    var ufo: Ufo? = null

    /** When the cats last sat on the bench and drank milk (util.Clock ms). */
    class CatStats {
        var lastBench = 0L
        var lastMilk = 0L

        fun lastBenchTime(): Long = lastBench

        fun lastMilkTime(): Long = lastMilk
    }

    /** The interaction (between creatures) going on. */
    class Interactions {
        var current: Any? = null

        fun current(): Any = checkNotNull(current) { "No interaction" }
    }

    fun activityBoard(): ActivityBoard = activityBoard

    fun milkBowl(): MilkBowl = milkBowl

    fun schedule(): CatSchedule = schedule

    fun catStats(): CatStats = catStats

    fun interactions(): Interactions = interactions

    fun secondCat(): Cat = checkNotNull(secondCat) { "No second cat" }

    fun ufo(): Ufo = checkNotNull(ufo) { "No UFO" }

    /** A UFO is here and [cat] is on stage, shown and not taken already. */
    fun canAbduct(cat: Cat): Boolean = ufo != null && cat.isOnStage() && cat.isVisible && !cat.abducted().get()
}
