/*
 * Holds a value and callbacks that fire only when tracking is on and an unequal value is set;
 * there is no way to remove a callback.
 */
package rs.core.event

/** A named value; with change tracking on, setting a new value calls the onChange callbacks. */
class Property<T>(initial: T) {
    var name: String? = null
        private set
    private var trackChanges = false
    private val onChangeListeners = mutableListOf<(T) -> Unit>()

    var value: T = initial
        set(v) {
            // Equality uses ==, so an equal but distinct object neither replaces the stored one
            // nor notifies.
            if (field == v) return
            field = v
            if (trackChanges) for (l in onChangeListeners.toList()) l(v)
        }

    fun setName(name: String) {
        this.name = name
    }

    fun setTrackChanges(value: Boolean) {
        trackChanges = value
    }

    fun onChange(listener: (T) -> Unit) {
        onChangeListeners.add(listener)
    }
}
