package script

/**
 * The activities going on in a landscape (by id) and the creatures listening for them: an event
 * about an id reaches the listeners registered for it; a request asks them in turn until one
 * accepts or rejects it (PASS lets the next one answer).
 */
class ActivityBoard {
    interface Listener {
        fun onActivityRequested(activityId: String): ActivityResponse

        fun onEvent(o: Any)
    }

    class Event(private val id: String) {
        fun id(): String = id
    }

    private val active = LinkedHashSet<String>()
    private val listeners = ArrayList<Pair<String, Listener>>()

    fun isActive(id: String): Boolean = id in active

    fun setActive(id: String, value: Boolean) {
        if (value) active.add(id) else active.remove(id)
    }

    fun addListener(id: String, listener: Listener) {
        listeners.add(id to listener)
    }

    /** Drops every registration of [listener]. */
    fun removeListener(listener: Listener) {
        listeners.removeAll { it.second === listener }
    }

    fun dispatch(id: String) {
        val event = Event(id)
        for ((key, l) in listeners.toList()) if (key == id) l.onEvent(event)
    }

    /** The first answer other than PASS, or PASS when every listener passes. */
    fun request(activityId: String): ActivityResponse {
        for (l in listeners.map { it.second }.distinct()) {
            val answer = l.onActivityRequested(activityId)
            if (answer != ActivityResponse.PASS) return answer
        }
        return ActivityResponse.PASS
    }
}
