/*
 * Each update replaces the frame id and adds the seconds, e.g. two updates of 0.016 give time
 * 0.032.
 */
package world

/** Advances the world once per frame: keeps the frame id and the world time. */
class WorldUpdater {
    var frameId = 0L
        private set
    /** Seconds of world time. */
    var time = 0f
        private set

    fun updateWorld(frameId: Long, seconds: Float) {
        this.frameId = frameId
        time += seconds
    }
}
