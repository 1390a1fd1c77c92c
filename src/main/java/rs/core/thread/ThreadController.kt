package rs.core.thread

import rs.core.event.EventListener
import time.Timer

/**
 * Runs blocks later on the frame thread: a post runs at the next frame, a delayed one after
 * delayMs. dispose() drops the blocks not yet run.
 */
class ThreadController {
    private val pending = LinkedHashSet<Timer>()

    fun post(block: () -> Unit) = postDelayed(block, 0L)

    fun postDelayed(block: () -> Unit, delayMs: Long) {
        val timer = Timer(delayMs)
        timer.onTick.addListener(EventListener<Timer> {
            timer.stop()
            pending.remove(timer)
            block()
        })
        pending.add(timer)
        timer.start()
    }

    fun dispose() {
        for (timer in pending) timer.stop()
        pending.clear()
    }
}
