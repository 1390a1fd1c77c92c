/*
 * A mutable event type with an untyped data slot.
 */
package rs.core.event

open class Event(var type: String) {
    var data: Any? = null
}
