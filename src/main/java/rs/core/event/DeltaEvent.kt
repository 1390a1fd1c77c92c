/*
 * The value is also copied into the base event's data at construction.
 */
package rs.core.event

/** An event carrying what changed, as [value] and as [data]. */
open class DeltaEvent(type: String, val value: Any?) : Event(type) {
    init {
        data = value
    }
}
