/*
 * Every Timer reads its time here: the held or wall time plus the offset, so with heldMs 1000 and
 * offsetMs 500, now() returns 1500.
 */
package util

/** Wall-clock milliseconds; tests may set [offsetMs] to move time on. */
object Clock {
    @JvmStatic
    var offsetMs = 0L

    /** Tests may hold the wall clock at this value, so that only [offsetMs] moves time; null lets it run. */
    @JvmStatic
    var heldMs: Long? = null

    @JvmStatic
    fun now(): Long = (heldMs ?: System.currentTimeMillis()) + offsetMs
}
