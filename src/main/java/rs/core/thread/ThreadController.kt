/*
 * Each controller joins a shared set when created and leaves it on dispose; runAll walks a copy of
 * that set and drains each controller's queue. Posted blocks sit in a locked list that runQueue
 * swaps out before running them, so blocks posted while it runs wait for the next call. Delayed
 * blocks live in timers kept in pending until they fire or dispose stops them.
 */
package rs.core.thread

import rs.core.event.EventListener
import time.Timer

/**
 * Runs blocks later on the frame thread: a post runs at the start of the next frame, a delayed
 * one when its timer fires after delayMs. dispose() drops the blocks not yet run.
 */
class ThreadController {
    private val queue = mutableListOf<() -> Unit>()
    private val pending = LinkedHashSet<Timer>()

    /** The thread running the current frame, null between frames. */
    @Volatile
    var thread: Thread? = null

    init {
        synchronized(controllers) { controllers.add(this) }
    }

    /** Throws when a frame runs on another thread than the caller's. */
    fun checkThread() {
        val t = thread
        // Between frames the thread is null and any caller passes.
        check(t == null || t === Thread.currentThread()) { "Not on the frame thread" }
    }

    fun post(block: () -> Unit) {
        synchronized(queue) { queue.add(block) }
    }

    fun postDelayed(block: () -> Unit, delayMs: Long) {
        val timer = Timer(delayMs)
        timer.onTick.addListener(EventListener<Timer> {
            // The timer is stopped and dropped from pending before the block runs, so a later tick
            // cannot run the block again and dispose no longer touches this timer.
            timer.stop()
            pending.remove(timer)
            block()
        })
        pending.add(timer)
        timer.start()
    }

    /** Runs [block] now when called within a frame, else posts it to the next frame. */
    fun execute(block: () -> Unit) {
        // On the frame thread the block runs inline, in order with the caller; from any other
        // thread, or between frames, it waits for the next runQueue.
        if (Thread.currentThread() === thread) block() else post(block)
    }

    /** Runs the posted blocks now. */
    fun runQueue() {
        val list = synchronized(queue) { queue.toList().also { queue.clear() } }
        for (b in list) b()
    }

    fun dispose() {
        synchronized(queue) { queue.clear() }
        for (timer in pending) timer.stop()
        pending.clear()
        synchronized(controllers) { controllers.remove(this) }
    }

    companion object {
        private val controllers = LinkedHashSet<ThreadController>()

        /** Runs every controller's posted blocks; the renderer calls it at the start of a frame. */
        @JvmStatic
        fun runAll() {
            for (c in synchronized(controllers) { controllers.toList() }) c.runQueue()
        }
    }
}
