package world

import rs.core.event.Signal

/** Advances the world once per frame: keeps the frame id and world time, then tells [onUpdate]. */
class WorldUpdater {
    var frameId = 0L
        private set
    /** Seconds of world time. */
    var time = 0f
        private set
    val onUpdate = Signal<Float>()

    fun updateWorld(frameId: Long, seconds: Float) {
        this.frameId = frameId
        time += seconds
        onUpdate.dispatch(seconds)
    }
}
