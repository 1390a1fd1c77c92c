/*
 * Calls listeners in the order they were added; dispatch walks a copy, so a listener added during
 * a dispatch waits for the next one.
 */
package rs.core.event

/**
 * A typed list of callbacks: dispatch calls each; addOnce ones are removed before their call.
 */
class Signal<T> {
    private val listeners = mutableListOf<(T) -> Unit>()
    private val once = mutableSetOf<(T) -> Unit>()

    fun add(listener: (T) -> Unit) {
        // The same function may be added twice and is then called twice; remove drops only its
        // first entry.
        listeners.add(listener)
    }

    fun addOnce(listener: (T) -> Unit) {
        listeners.add(listener)
        once.add(listener)
    }

    fun remove(listener: (T) -> Unit) {
        listeners.remove(listener)
        once.remove(listener)
    }

    fun has(listener: (T) -> Unit): Boolean = listener in listeners

    fun dispatch(value: T) {
        for (l in listeners.toList()) {
            if (l in once) remove(l)
            l(value)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun fire() {
        dispatch(null as T)
    }
}
