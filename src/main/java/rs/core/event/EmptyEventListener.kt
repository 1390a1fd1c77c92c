/*
 * Subclasses implement the no-argument onEvent; the typed one drops its value and calls it.
 */
package rs.core.event

/** A listener that does not look at the event's value. */
abstract class EmptyEventListener : EventListener<Any?> {
    abstract fun onEvent()

    override fun onEvent(value: Any?) {
        onEvent()
    }
}
