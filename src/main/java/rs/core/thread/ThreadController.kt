package rs.core.thread

import rs.core.event.EventListener
import time.Timer

/** Runs blocks later on the frame thread: a post runs at the next frame, a delayed one after delayMs. */
class ThreadController {
    fun post(block: () -> Unit) = postDelayed(block, 0L)

    fun postDelayed(block: () -> Unit, delayMs: Long) {
        val timer = Timer(delayMs)
        timer.onTick.addListener(object : EventListener<Timer> {
            override fun onEvent(value: Timer) {
                timer.stop()
                timer.onTick.removeListener(this)
                block()
            }
        })
        timer.start()
    }
}
