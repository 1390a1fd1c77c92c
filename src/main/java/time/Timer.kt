package time

import rs.core.event.EventDispatcher
import util.Clock

/**
 * Fires [onTick] with itself every delay ms while running, measured by util.Clock. Running timers
 * are advanced by [tickAll], which the renderer calls each frame: at most one tick per timer a
 * frame, and missed periods are skipped.
 */
class Timer(private var delay: Long) {
    val onTick = EventDispatcher()
    val id = ++count
    private var running = false
    private var nextAt = 0L

    fun getDelay(): Long = delay

    fun setDelay(ms: Long) {
        delay = ms
        if (running) nextAt = Clock.now() + delay
    }

    fun isRunning(): Boolean = running

    fun start() {
        if (running) return
        running = true
        nextAt = Clock.now() + delay
        synchronized(timers) { timers.add(this) }
    }

    /** Counts a whole delay again from now. */
    fun restart() {
        stop()
        start()
    }

    fun stop() {
        running = false
        synchronized(timers) { timers.remove(this) }
    }

    /** Paused is stopped; un-pausing starts it. */
    fun setPaused(paused: Boolean) {
        if (paused) stop() else start()
    }

    fun dispose() {
        stop()
    }

    private fun tick(now: Long) {
        if (!running || now < nextAt) return
        nextAt += delay
        if (nextAt <= now) nextAt = now + delay
        onTick.dispatch(this)
    }

    companion object {
        private var count = 0L
        private val timers = LinkedHashSet<Timer>()

        @JvmStatic
        fun tickAll() {
            val now = Clock.now()
            for (t in synchronized(timers) { timers.toList() }) t.tick(now)
        }
    }
}
