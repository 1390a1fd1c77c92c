/*
 * Keeps running timers in a shared set in start order. start adds a timer with its first due time
 * and stop removes it. Each tickAll reads the clock once and lets every due timer fire, scheduling
 * the next tick from its last due time.
 */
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
    /**
     * Numbers timers from 1 in the order they are created.
     */
    val id = ++count
    private var running = false
    private var nextAt = 0L

    fun getDelay(): Long = delay

    fun setDelay(ms: Long) {
        delay = ms
        // A running timer counts the new delay from now; a stopped one takes it up at the next
        // start.
        if (running) nextAt = after(Clock.now())
    }

    fun isRunning(): Boolean = running

    fun start() {
        // Starting a running timer changes nothing, so its due time is not reset.
        if (running) return
        running = true
        nextAt = after(Clock.now())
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

    /** [delay] ms after [time]; a delay too large for a Long time (fps 0) is never due. */
    private fun after(time: Long) = if (time > Long.MAX_VALUE - delay) Long.MAX_VALUE else time + delay

    private fun tick(now: Long) {
        if (!running || now < nextAt) return
        // Steps by whole periods from the last due time: with delay 100, due 1100 and a frame at
        // 1150, the next tick is due at 1200.
        nextAt = after(nextAt)
        // A late frame skips ahead instead of firing repeatedly: due 1100 and a frame at 1350
        // gives 1200, which is not past 1350, so the next tick is due at 1450.
        if (nextAt <= now) nextAt = after(now)
        onTick.dispatch(this)
    }

    companion object {
        private var count = 0L
        private val timers = LinkedHashSet<Timer>()

        @JvmStatic
        fun tickAll() {
            val now = Clock.now()
            // Iterates a copy taken under the lock, so a handler may start or stop timers during
            // the loop.
            for (t in synchronized(timers) { timers.toList() }) t.tick(now)
        }
    }
}
