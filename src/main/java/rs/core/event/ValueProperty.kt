/*
 * Setting a value equal by == to the current one is ignored and fires nothing.
 */
package rs.core.event

/** A value whose onChange signal fires when a different value is set. */
class ValueProperty<T>(initial: T) {
    val onChange = Signal<T>()

    var value: T = initial
        set(v) {
            if (field == v) return
            field = v
            onChange.dispatch(v)
        }
}
