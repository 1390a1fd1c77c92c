/*
 * Owns one WorldUpdater for its lifetime; every call returns that same instance.
 */
package world

/** The simulation world's host: gives the updater that advances it. */
class WorldHost {
    private val updater = WorldUpdater()

    fun getWorldUpdater(): WorldUpdater = updater
}
