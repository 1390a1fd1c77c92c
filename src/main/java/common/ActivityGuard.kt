/*
 * A single process-wide flag that only setBusy changes.
 */
package common

/** Set while a creature takes part in an exclusive activity (grandma's knitting). */
object ActivityGuard {
    var isBusy = false
        private set

    fun setBusy(value: Boolean) {
        isBusy = value
    }
}
