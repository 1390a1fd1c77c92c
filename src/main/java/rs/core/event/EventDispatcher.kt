/*
 * Keeps listeners in an ordered list plus a set that marks one-shot ones. Every listener is stored
 * as EventListener<Any?>, so the dispatched value must match the type the listener expects.
 */
package rs.core.event

/**
 * A list of listeners; dispatch calls every listener with the value. A listener is removed by
 * the same instance that was added.
 */
open class EventDispatcher(val flag: Boolean = false) {
    private val listeners = mutableListOf<EventListener<Any?>>()
    private val once = mutableSetOf<EventListener<Any?>>()

    @Suppress("UNCHECKED_CAST")
    fun <T> addListener(listener: EventListener<T>) {
        val l = listener as EventListener<Any?>
        // A listener already present is not added twice, so it is called once for each dispatch.
        if (l !in listeners) listeners.add(l)
    }

    fun <T> add(listener: EventListener<T>) = addListener(listener)

    fun <T> remove(listener: EventListener<T>) = removeListener(listener)

    @Suppress("UNCHECKED_CAST")
    fun <T> addListenerOnce(listener: EventListener<T>) {
        addListener(listener)
        once.add(listener as EventListener<Any?>)
    }

    fun <T> removeListener(listener: EventListener<T>) {
        listeners.removeAll { it == listener }
        once.removeAll { it == listener }
    }

    /** Adds a function listener; removeListener with an equal function (e.g. `::f`) removes it. */
    fun <T> onEvent(listener: (T) -> Unit) = addListener(FunListener(listener))

    /**
     * This works because FunListener is a data class: a new wrapper equals the stored one when
     * their functions are equal.
     */
    fun <T> removeListener(listener: (T) -> Unit) = removeListener(FunListener(listener))

    private data class FunListener<T>(val f: (T) -> Unit) : EventListener<T> {
        override fun onEvent(value: T) = f(value)
    }

    fun hasListener(listener: EventListener<*>): Boolean = listener in listeners

    open fun dispatch(value: Any?) {
        // The loop walks a copy, so a listener removed by another listener during a dispatch is
        // still called in that pass, and one added during it waits for the next dispatch.
        for (l in listeners.toList()) {
            // A one-shot listener is removed before its call, so a dispatch it triggers does not
            // reach it again.
            if (l in once) removeListener(l)
            l.onEvent(value)
        }
    }

    operator fun invoke(value: Any?) {
        dispatch(value)
    }
}
