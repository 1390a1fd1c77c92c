/*
 * Gathers the village's shared state on the arena, so actors and scripts reach the board,
 * interactions, schedule, cat data, yard, events, weather, storage, sounds and triggers through
 * one object. All of these are built together with the arena. secondCat starts null, and canAbduct
 * needs the cat to be on stage, visible and not yet abducted.
 */
package app.winter.actions

import app.actor.Events
import app.demo.cat.Cat
import app.storage.GmtStorage
import app.village.Weather
import app.village.Yard
import landscape.Landscape
import rs.core.MpLogger
import script.ActivityBoard
import ufo.Ufo
import village.MilkBowl
import village.interactions.Interactions
import village.schedule.Schedule
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.arena.Arena

/**
 * The village's arena: besides its actors, the activities going on, the interaction under way, the
 * appointments, the visiting UFO, and the cats' world (milk bowl, stats, the second cat).
 */
class VillageArena(landscape: Landscape) : Arena(landscape) {
    private val activityBoard = ActivityBoard()
    private val interactions = Interactions()
    private val schedule = Schedule()
    private val milkBowl = MilkBowl()
    private val catStats = CatStats()
    var secondCat: Cat? = null
    /** The visiting UFO, of the cats and the dog alike. */
    var ufo = Ufo(this)

    /** When the cats last sat on the bench and drank milk (util.Clock ms). */
    class CatStats {
        // Both start at 0 and are plain mutable fields; the getters only read them back.
        var lastBench = 0L
        var lastMilk = 0L

        fun lastBenchTime(): Long = lastBench

        fun lastMilkTime(): Long = lastMilk
    }

    fun activityBoard(): ActivityBoard = activityBoard

    fun interactions(): Interactions = interactions

    fun schedule(): Schedule = schedule

    fun milkBowl(): MilkBowl = milkBowl

    fun catStats(): CatStats = catStats

    /**
     * Throws IllegalStateException while no second cat is set.
     */
    fun secondCat(): Cat = checkNotNull(secondCat) { "No second cat" }

    fun ufo(): Ufo = ufo

    /** [cat] is on stage, shown and not taken already. */
    fun canAbduct(cat: Cat): Boolean = cat.isOnStage() && cat.isVisible && !cat.abducted().get()

    /** [actor] is shown in the landscape view. */
    fun isOnStage(actor: LandscapeActor): Boolean = actor.parent != null && actor.isVisible

    fun isDebugMode(): Boolean = MpLogger.rd

    /** An animal's first behaviour update has run (that update places it). */
    var started = false

    fun isStarted(): Boolean = started

    // Grandpa's side: yard props, event bus, triggers, weather for activities, saved moments and
    // preloaded sounds; taps are ignored while not [enabled].
    var enabled = true
    private val yard = Yard(this)
    val events = Events()
    /**
     * The landscape's context weather is taken once here; Weather then reads it live on each
     * access.
     */
    val weather = Weather(landscape.context.weather)
    private val storage = GmtStorage()
    private val sounds = SoundCache()
    private val triggers = Triggers()

    fun soundCache(): SoundCache = sounds

    fun yard(): Yard = yard

    /**
     * getTreeArea and getSnowArea both return the same Yard as yard().
     */
    fun getTreeArea(): Yard = yard

    fun getSnowArea(): Yard = yard

    fun getStorage(): GmtStorage = storage

    fun triggers(): Triggers = triggers

    /** Named happenings waiting for an activity to take them up. */
    class Triggers {
        private val pending = HashSet<String>()

        fun add(name: String) {
            // A set, so adding a pending name again changes nothing, and a single consume clears
            // it.
            pending.add(name)
        }

        /** Takes [name] up; false if it was not pending. */
        fun consume(name: String): Boolean = pending.remove(name)
    }

    /** Sounds loaded ahead of play, by name. */
    class SoundCache {
        private val names = HashSet<String>()

        fun load(name: String) {
            // Only the name is recorded; isLoaded tells whether load was called for that name.
            names.add(name)
        }

        fun isLoaded(name: String): Boolean = name in names
    }
}
