package app.winter.actions

import app.actor.Events
import app.storage.GmtStorage
import app.village.Weather
import app.village.Yard
import landscape.Landscape
import yo.lib.mp.gl.landscape.arena.Arena

/** The village's arena: its yard props, event bus, triggers, weather for activities, saved moments and preloaded sounds; taps are ignored while not [enabled]. */
class VillageArena(landscape: Landscape) : Arena(landscape) {
    var enabled = true
    private val yard = Yard(this)
    val events = Events()
    val weather = Weather()
    private val storage = GmtStorage()
    private val sounds = SoundCache()
    private val triggers = Triggers()

    fun spineCache(): SoundCache = sounds

    fun yard(): Yard = yard

    fun getTreeArea(): Yard = yard

    fun getSnowArea(): Yard = yard

    fun getStorage(): GmtStorage = storage

    fun triggers(): Triggers = triggers

    /** Named happenings waiting for an activity to take them up. */
    class Triggers {
        private val pending = HashSet<String>()

        fun add(name: String) {
            pending.add(name)
        }

        /** Takes [name] up; false if it was not pending. */
        fun consume(name: String): Boolean = pending.remove(name)
    }

    /** Sounds loaded ahead of play, by name. */
    class SoundCache {
        private val names = HashSet<String>()

        fun load(name: String) {
            names.add(name)
        }

        fun isLoaded(name: String): Boolean = name in names
    }
}
