/*
 * Keeps a list of listeners without duplicates and calls each one with every dispatched event.
 */
package app.actor

/** The village's event bus: listeners hear each [Event] dispatched. */
class Events {
    private val listeners = ArrayList<EventListener>()

    fun interface EventListener {
        fun onEvent(e: Any)
    }

    /** An event of [type] from [source]; a persistent one stays meaningful after its dispatch. */
    class Event(val type: String, val source: Any, val persistent: Boolean = false)

    fun addListener(listener: EventListener) {
        if (listener !in listeners) listeners.add(listener)
    }

    fun removeListener(listener: EventListener) {
        listeners.remove(listener)
    }

    fun dispatch(event: Event) {
        // Iterates a copy, so a listener may add or remove listeners during a dispatch; those
        // changes apply from the next dispatch.
        for (l in listeners.toList()) l.onEvent(event)
    }
}
