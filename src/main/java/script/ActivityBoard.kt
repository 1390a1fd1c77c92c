/*
 * Keeps three registries. The first is a set of active ids, whose per-id subscribers hear each
 * change. The second is a list of (id, listener) pairs: dispatch reaches them by id, and request
 * asks them in registration order. setActive notifies only on a real change. Both setActive and
 * dispatch loop over copies, so a listener may register or unregister while it is being told.
 */
package script

/**
 * The activities going on in a village (a human on the bench, music playing...) by id, and the
 * creatures listening for them: subscribers hear when an activity starts or ends; an event about an
 * id reaches the listeners registered for it; a request asks the listeners in turn until one
 * accepts or rejects it (PASS lets the next one answer).
 */
class ActivityBoard {
    interface EventListener<E> {
        fun onEvent(event: E)
    }

    interface Listener {
        fun onActivityRequested(activityId: String): ActivityResponse

        fun onEvent(o: Any)
    }

    /** An activity that started or ended, or an event about it. */
    class Event(private val id: String, val isActive: Boolean = true) {
        fun id(): String = id
    }

    /**
     * Keeps activation order. An id is either in the set or out of it, with no count.
     */
    private val active = LinkedHashSet<String>()
    private val subscribers = HashMap<String, MutableList<EventListener<Event>>>()
    private val listeners = ArrayList<Pair<String, Listener>>()

    fun isActive(id: String): Boolean = id in active

    fun setActive(id: String, value: Boolean) {
        // add and remove return false when nothing changes, so setting an active id active again
        // tells no one.
        if (!(if (value) active.add(id) else active.remove(id))) return
        val event = Event(id, value)
        // Only this id's subscribers hear it, and the event carries the new value.
        subscribers[id]?.toList()?.forEach { it.onEvent(event) }
    }

    fun subscribe(id: String, listener: EventListener<Event>) {
        // The same listener can be subscribed twice, and is then told twice.
        subscribers.getOrPut(id) { ArrayList() }.add(listener)
    }

    fun unsubscribe(id: String, listener: EventListener<Event>) {
        // Removes one registration of the listener. An unknown id does nothing.
        subscribers[id]?.remove(listener)
    }

    fun addListener(id: String, listener: Listener) {
        // A listener may be added under several ids, and each pair is kept.
        listeners.add(id to listener)
    }

    /** Drops every registration of [listener]. */
    fun removeListener(listener: Listener) {
        listeners.removeAll { it.second === listener }
    }

    fun dispatch(id: String) {
        val event = Event(id)
        // The event's isActive is left at its default of true.
        for ((key, l) in listeners.toList()) if (key == id) l.onEvent(event)
    }

    /** The first answer other than PASS, or PASS when every listener passes. */
    fun request(activityId: String): ActivityResponse {
        // distinct asks a listener registered under several ids only once, at the place of its
        // first registration. The requested id is not matched against the ids the listeners were
        // registered with.
        for (l in listeners.map { it.second }.distinct()) {
            val answer = l.onActivityRequested(activityId)
            // ACCEPT or REJECT ends the round, and later listeners are not asked.
            if (answer != ActivityResponse.PASS) return answer
        }
        return ActivityResponse.PASS
    }
}
