/*
 * invalidate queues the action at most once in a shared list guarded by its lock. runPending takes
 * and clears that list under the lock, then applies each action outside it, so an action may
 * invalidate itself again and be queued for the next run.
 */
package rs.core.thread

/**
 * Runs [action] once after any number of invalidate() calls, when the pending queue is run
 * (the renderer runs it each frame).
 */
class DeferredAction(private val action: () -> Unit, val name: String) {
    private var invalid = false

    fun invalidate() {
        if (invalid) return
        invalid = true
        synchronized(pending) { pending.add(this) }
    }

    fun apply() {
        if (!invalid) return
        invalid = false
        action()
    }

    companion object {
        private val pending = mutableListOf<DeferredAction>()

        @JvmStatic
        fun runPending() {
            val list = synchronized(pending) { pending.toList().also { pending.clear() } }
            for (a in list) a.apply()
        }
    }
}
