/*
 * A synchronized counter: the first call gives "event1" and the next "event2".
 */
package rs.core.event

/** Makes event ids, one new id a call. */
object EventFactory {
    private var count = 0

    @Synchronized
    fun create(): String = "event" + ++count
}
