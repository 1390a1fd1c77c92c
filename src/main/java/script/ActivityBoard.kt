package script

/**
 * The activities going on in a village (a human on the bench, music playing...): which are
 * active, and listeners told when one of them starts or ends.
 */
class ActivityBoard {
    interface EventListener<E> {
        fun onEvent(event: E)
    }

    /** An activity that started or ended. */
    class Event(private val id: String, val isActive: Boolean) {
        fun id(): String = id
    }

    private val active = HashSet<String>()
    private val listeners = HashMap<String, MutableList<EventListener<Event>>>()

    fun isActive(id: String): Boolean = id in active

    fun setActive(id: String, value: Boolean) {
        if (!(if (value) active.add(id) else active.remove(id))) return
        val event = Event(id, value)
        listeners[id]?.toList()?.forEach { it.onEvent(event) }
    }

    fun subscribe(id: String, listener: EventListener<Event>) {
        listeners.getOrPut(id) { ArrayList() }.add(listener)
    }

    fun unsubscribe(id: String, listener: EventListener<Event>) {
        listeners[id]?.remove(listener)
    }
}
