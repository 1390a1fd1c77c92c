/*
 * A fun interface, so a lambda can be passed where a listener is expected.
 */
package rs.core.event

fun interface EventListener<T> {
    fun onEvent(value: T)
}
